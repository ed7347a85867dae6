/*
 * Stand-in for the account API server that the app talks to, which can't be had here: a small
 * HTTP/1.1 server on this machine, on a plain server socket so that its headers keep their case
 * ("Set-Cookie", as the app reads it). Its users come from users.properties beside it
 * ("<login>.password" and "<login>.customer_service", the JSON that the customer-service page
 * shows). The tests and the start run it in-process; alone:
 *     java stubs/server/carshare/server/ApiServer.java [port] [users file]
 */
package carshare.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    public static final String USERS = "stubs/server/users.properties";
    private static final Pattern TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"");

    private final Properties users = new Properties();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    private final ServerSocket server;

    /** One request: its method, path, headers (names in lower case) and body. */
    private static final class Request {
        String method;
        String path;
        final Map<String, List<String>> headers = new HashMap<>();
        String body = "";
    }

    /** One answer: its status, extra header lines and body. */
    private static final class Response {
        final int status;
        final String body;
        final List<String> headers = new ArrayList<>();

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private ApiServer(int port, Path usersFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(usersFile, StandardCharsets.UTF_8)) {
            users.load(reader);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "api-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the server on localhost at the port, with the users of the file. */
    public static ApiServer start(int port, Path usersFile) throws IOException {
        return new ApiServer(port, usersFile);
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The push tokens that the user has sent and not deleted. */
    public synchronized Set<String> pushTokens(String login) {
        return new HashSet<>(pushTokens.getOrDefault(login, new HashSet<>()));
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                Request request = read(in);
                if (request != null) {
                    write(socket.getOutputStream(), handle(request));
                }
            } catch (IOException closed) {
                // the server was stopped, or the client went away
            }
        }
    }

    private synchronized Response handle(Request request) throws IOException {
        if (request.path.equals("/api/login")) {
            return request.method.equals("POST") ? login(request) : new Response(405, "");
        }
        String login = sessionUser(request);
        if (request.path.equals("/api/users/current")) {
            return login == null ? new Response(401, "")
                    : new Response(200, users.getProperty(login + ".customer_service", "{}"));
        }
        if (request.path.startsWith("/api/push-token")) {
            return login == null ? new Response(401, "") : pushToken(request, login);
        }
        return new Response(404, "");
    }

    private Response login(Request request) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        String login = form.get("login");
        String password = users.getProperty(login + ".password");
        if (login == null || password == null || !password.equals(form.get("password"))) {
            return new Response(401, "{\"error\":\"bad credentials\"}");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, login);
        Response response = new Response(200, "{}");
        response.headers.add("Set-Cookie: PHPSESSID=" + session + "; path=/");
        return response;
    }

    private Response pushToken(Request request, String login) {
        Set<String> tokens = pushTokens.computeIfAbsent(login, key -> new HashSet<>());
        if (request.method.equals("POST") && request.path.equals("/api/push-token")) {
            Matcher token = TOKEN.matcher(request.body);
            if (!token.find()) {
                return new Response(400, "");
            }
            tokens.add(token.group(1));
            return new Response(200, "{}");
        }
        if (request.method.equals("DELETE") && request.path.startsWith("/api/push-token/")) {
            boolean held = tokens.remove(request.path.substring("/api/push-token/".length()));
            return new Response(held ? 200 : 404, "");
        }
        return new Response(405, "");
    }

    /** The login of the session that the PHPSESSID cookie names, or null. */
    private String sessionUser(Request request) {
        for (String header : request.headers.getOrDefault("cookie", new ArrayList<>())) {
            for (String cookie : header.split(";")) {
                String[] parts = cookie.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals("PHPSESSID") && sessions.containsKey(parts[1])) {
                    return sessions.get(parts[1]);
                }
            }
        }
        return null;
    }

    private static Request read(InputStream in) throws IOException {
        String[] requestLine = line(in).split(" ");
        if (requestLine.length < 3) {
            return null;
        }
        Request request = new Request();
        request.method = requestLine[0];
        request.path = requestLine[1].split("\\?")[0];
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                request.headers.computeIfAbsent(header.substring(0, colon).trim().toLowerCase(), key -> new ArrayList<>())
                        .add(header.substring(colon + 1).trim());
            }
        }
        int length = Integer.parseInt(request.headers.getOrDefault("content-length", List.of("0")).get(0));
        request.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        return request;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Response response) throws IOException {
        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " Status\r\n");
        for (String header : response.headers) {
            head.append(header).append("\r\n");
        }
        head.append("Content-Type: application/json\r\nContent-Length: ").append(body.length)
                .append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18642;
        start(port, Paths.get(args.length > 1 ? args[1] : USERS));
        System.out.println("API server on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }
}
