// Part of the stand-in SDK: a minimal SMTP client that mails a plug-in zip for certification.
// Run by plugin-common.xml's submitForCertification as
//   java SendMail.java <server> <user> <from> <zipfile> <subject>   (password in env SMTP_PASSWORD)
// <server> is "host" (port 25) or "host:port". AUTH PLAIN is sent when <user> is not empty.
// Any reply that is not 2xx/3xx prints it on stderr and exits with 1.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class SendMail {

    static final String CERTIFICATION_ADDRESS = "certification@example.com";

    static BufferedReader in;
    static OutputStream out;

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: SendMail <host[:port]> <user> <from> <zipfile> <subject>");
            System.exit(2);
        }
        String server = args[0].trim(), user = args[1], from = args[2].trim(), subject = args[4];
        Path zip = Path.of(args[3]);
        String password = System.getenv().getOrDefault("SMTP_PASSWORD", "");
        String host = server;
        int port = 25;
        int colon = server.lastIndexOf(':');
        if (colon > 0) {
            host = server.substring(0, colon);
            port = Integer.parseInt(server.substring(colon + 1).trim());
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(30000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            out = socket.getOutputStream();
            reply();
            command("EHLO localhost");
            if (!user.isEmpty()) {
                byte[] plain = ("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8);
                command("AUTH PLAIN " + Base64.getEncoder().encodeToString(plain));
            }
            command("MAIL FROM:<" + from + ">");
            command("RCPT TO:<" + CERTIFICATION_ADDRESS + ">");
            command("DATA");
            send(message(from, subject, zip));
            command(".");
            command("QUIT");
        } catch (IOException e) {
            fail("cannot talk to SMTP server " + server + ": " + e.getMessage());
        }
        System.out.println("Sent " + zip.getFileName() + " to " + CERTIFICATION_ADDRESS + " through " + server);
    }

    static String message(String from, String subject, Path zip) throws IOException {
        String name = zip.getFileName().toString();
        String boundary = "----=_stand-in-sdk-boundary";
        StringBuilder m = new StringBuilder();
        m.append("From: <").append(from).append(">\r\n");
        m.append("To: <").append(CERTIFICATION_ADDRESS).append(">\r\n");
        m.append("Subject: Certification request: ").append(subject).append("\r\n");
        m.append("MIME-Version: 1.0\r\n");
        m.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        m.append("--").append(boundary).append("\r\n");
        m.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        m.append("Plug-in ").append(subject).append(" is submitted for certification.\r\n");
        m.append("--").append(boundary).append("\r\n");
        m.append("Content-Type: application/zip; name=\"").append(name).append("\"\r\n");
        m.append("Content-Transfer-Encoding: base64\r\n");
        m.append("Content-Disposition: attachment; filename=\"").append(name).append("\"\r\n\r\n");
        m.append(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(zip))).append("\r\n");
        m.append("--").append(boundary).append("--\r\n");
        // Dot-stuffing: a line starting with "." gets one more.
        return m.toString().replace("\r\n.", "\r\n..");
    }

    static void command(String line) throws IOException {
        send(line + "\r\n");
        reply();
    }

    static void send(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // Reads one reply (continuation lines are "NNN-...") and fails unless it is 2xx or 3xx.
    static void reply() throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                fail("SMTP server closed the connection");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (!(line.startsWith("2") || line.startsWith("3"))) {
            fail("SMTP server replied: " + line);
        }
    }

    static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
