/*
 * Stands in for the call-log server, which can't be had here. Run it with
 * `java stubs/CallLogServer.java [port]` from the project's folder: it listens on 127.0.0.1 (port
 * 9090 by default) and answers POST /get_logs from the call logs in stubs/call_logs.tsv, read again
 * on each request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallLogServer {
    private static final Path DATA = Path.of("stubs", "call_logs.tsv");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/get_logs", CallLogServer::getLogs);
        server.start();
        System.out.println("Call-log server stand-in on http://127.0.0.1:" + port + ", logs from " + DATA);
    }

    private static void getLogs(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = field(body, "user_id");
        String mode = field(body, "mode");
        String offset = field(body, "next_number");
        List<String> entries = new ArrayList<>();
        if (user != null && mode != null) {
            int skip = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
            // Each line: user, mode, date, number, key pressed, status, separated by tabs.
            for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
                String[] log = line.split("\t", -1);
                if (log.length == 6 && log[0].equals(user) && log[1].equals(mode) && skip-- <= 0) {
                    entries.add("{\"crate_date\":" + quote(log[2]) + ",\"mobile_number\":" + quote(log[3])
                            + ",\"press_key\":" + quote(log[4]) + ",\"call_status\":" + quote(log[5]) + "}");
                }
            }
        }
        String status = user != null && mode != null ? "success" : "fail";
        byte[] reply = ("{\"status\":\"" + status + "\",\"data\":[" + String.join(",", entries) + "]}")
                .getBytes(StandardCharsets.UTF_8);
        System.out.println(body + " -> " + entries.size() + " logs");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The text or number that the request's JSON gives for a key, or null without one. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
