// Part of the stand-in SDK: stand-in for the Sentinel server and its database in tests.
//   java SentinelServer.java <port> [<port>...]
// Listens on 127.0.0.1 on each port, accepts connections and closes them at once. Prints one line
// "listening on <port>" per port once all ports are bound (port 0 picks a free port).

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SentinelServer {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java SentinelServer.java <port> [<port>...]");
            System.exit(2);
        }
        List<ServerSocket> servers = new ArrayList<>();
        for (String arg : args) {
            servers.add(new ServerSocket(Integer.parseInt(arg), 50, InetAddress.getByName("127.0.0.1")));
        }
        for (ServerSocket server : servers) {
            System.out.println("listening on " + server.getLocalPort());
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        // accepted and closed
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
        }
        System.out.flush();
    }
}
