/*
 * Stand-in for the two servers the app reaches and that can't be had here: the news feed
 * (http://www.conference-feed.example/or2015/getnews/, plain HTTP on port 80) and the schedule
 * host (https://csv-host.example/files/schedule_android.csv, HTTPS on port 443). Both names are
 * pointed at 127.0.0.1 by the hosts file that the test JVM is given (src/test/resources/hosts).
 *
 * It serves the files it is given, read anew for each request, with an "ETag" computed from their
 * bytes; another path, or a file that can't be read, answers 404. It prints "ready" once both
 * ports listen, then a line for each request it has answered ("GET /or2015/getnews/ 200"), and
 * ends when its standard input closes.
 *
 * java -cp target/classes server.StandInServer NEWS_JSON SCHEDULE_CSV KEYSTORE_P12 PASSWORD
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static void main(String[] args) throws Exception {
        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[2]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        serve(new ServerSocket(), 80, "/or2015/getnews/", Paths.get(args[0]), "application/json");
        serve(tls.getServerSocketFactory().createServerSocket(), 443, "/files/schedule_android.csv",
                Paths.get(args[1]), "text/csv");
        System.out.println("ready");
        System.out.flush();
        while (System.in.read() != -1) {
            // runs until the caller closes standard input
        }
        System.exit(0);
    }

    private static void serve(final ServerSocket server, int port, final String path, final Path file,
            final String type) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket, path, file, type);
                } catch (IOException e) {
                    System.err.println("stand-in: " + e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers one request, GET or HEAD, and closes the connection. */
    private static void answer(Socket socket, String path, Path file, String type) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // the request's headers are not needed
        }
        byte[] body = null;
        if (request.length > 1 && request[1].equals(path)) {
            try {
                body = Files.readAllBytes(file);
            } catch (IOException e) {
                body = null;
            }
        }
        String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                        + "\r\nETag: \"" + etag(body) + "\"\r\n";
        OutputStream out = socket.getOutputStream();
        out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (body != null && !"HEAD".equals(request[0])) {
            out.write(body);
        }
        out.flush();
        System.out.println(request[0] + " " + (request.length > 1 ? request[1] : "") + " " + (body == null ? 404 : 200));
        System.out.flush();
    }

    private static String etag(byte[] body) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(body)).toString(16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
