// Part of the stand-in SDK: a minimal SMTP server for tests, on 127.0.0.1 only.
//   java SmtpServer.java <port> <maildir> [refuse]
// Accepts EHLO/HELO, AUTH PLAIN, MAIL, RCPT, DATA, RSET, NOOP, QUIT and writes each message to
// <maildir>/mail-<n>.eml, with Return-Path, Delivered-To and X-Authenticated-User headers added on
// top. With "refuse" it answers 535 to AUTH and 554 to MAIL. Prints "listening on <port>" when
// ready (port 0 picks a free port and prints it).

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SmtpServer {

    static Path maildir;
    static boolean refuse;
    static final AtomicInteger count = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java SmtpServer.java <port> <maildir> [refuse]");
            System.exit(2);
        }
        maildir = Files.createDirectories(Path.of(args[1]));
        refuse = args.length > 2 && args[2].equals("refuse");
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("listening on " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> session(socket)).start();
        }
    }

    static void session(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String from = null, authUser = null;
            List<String> rcpts = new ArrayList<>();
            reply(out, "220 127.0.0.1 stand-in SMTP ready");
            String line;
            while ((line = in.readLine()) != null) {
                String upper = line.toUpperCase();
                if (upper.startsWith("EHLO")) {
                    // EHLO here advertises only AUTH PLAIN, and any command the stub does not
                    // list, STARTTLS included, gets 502.
                    reply(out, "250-127.0.0.1\r\n250 AUTH PLAIN");
                } else if (upper.startsWith("HELO")) {
                    reply(out, "250 127.0.0.1");
                } else if (upper.startsWith("AUTH PLAIN")) {
                    String response = line.length() > 10 ? line.substring(10).trim() : "";
                    if (response.isEmpty()) {
                        reply(out, "334 ");
                        response = in.readLine();
                    }
                    String[] parts;
                    try {
                        parts = new String(Base64.getDecoder().decode(response == null ? "" : response), StandardCharsets.UTF_8).split("\0", -1);
                    } catch (IllegalArgumentException e) {
                        parts = new String[0];
                    }
                    // Any AUTH PLAIN response that decodes to three NUL-separated parts succeeds
                    // here, and its middle part becomes the user whatever the password is, whereas
                    // a real SMTP server checks the credentials.
                    if (refuse || parts.length != 3) {
                        reply(out, "535 5.7.8 Authentication credentials invalid");
                    } else {
                        authUser = parts[1];
                        reply(out, "235 2.7.0 Authentication successful");
                    }
                } else if (upper.startsWith("MAIL FROM:")) {
                    if (refuse) {
                        reply(out, "554 5.7.1 Sender refused");
                    } else {
                        from = line.substring(10).trim();
                        rcpts.clear();
                        reply(out, "250 OK");
                    }
                } else if (upper.startsWith("RCPT TO:")) {
                    if (from == null) {
                        reply(out, "503 MAIL first");
                    } else {
                        rcpts.add(line.substring(8).trim());
                        reply(out, "250 OK");
                    }
                } else if (upper.equals("DATA")) {
                    if (rcpts.isEmpty()) {
                        reply(out, "503 RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    data.append("Return-Path: ").append(from).append("\r\n");
                    for (String rcpt : rcpts) {
                        data.append("Delivered-To: ").append(rcpt).append("\r\n");
                    }
                    if (authUser != null) {
                        data.append("X-Authenticated-User: ").append(authUser).append("\r\n");
                    }
                    // A client that closes the connection in the middle of DATA still has its text
                    // stored as a message here, whereas an SMTP server drops a transaction that
                    // ends without the lone dot.
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    int n = count.incrementAndGet();
                    Path tmp = maildir.resolve("mail-" + n + ".tmp");
                    Files.writeString(tmp, data, StandardCharsets.UTF_8);
                    Files.move(tmp, maildir.resolve("mail-" + n + ".eml"), StandardCopyOption.ATOMIC_MOVE);
                    from = null;
                    rcpts.clear();
                    reply(out, "250 OK queued as " + n);
                } else if (upper.equals("RSET")) {
                    from = null;
                    rcpts.clear();
                    reply(out, "250 OK");
                } else if (upper.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (upper.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            System.err.println("session error: " + e.getMessage());
        }
    }

    static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
