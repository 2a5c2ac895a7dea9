/*
 * Stand-in for the game's score server, which can't be had here. It keeps the entries in memory,
 * from an empty start, and answers the game's one request as GameCanvas reads the reply:
 *   GET /backend/globalhighscore1.asp?game=..&name=..&email=..[&score=..]
 * Start it with: java stubs/ScoreServer.java [port] (8080 by default; it listens on localhost).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** One player's best score, found by name and e-mail. */
    static class Entry {
        final String name;
        final String email;
        int score;

        Entry(String name, String email, int score) {
            this.name = name;
            this.email = email;
            this.score = score;
        }
    }

    /** Best score first; a later entry with an equal score stands below. */
    private static final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/backend/globalhighscore1.asp", ScoreServer::answer);
        server.start();
        System.out.println("Score server stand-in listening on localhost:" + port);
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        // The reply separates entries with "~~" and a name from its score with '-'.
        String name = query.getOrDefault("name", "").replace("-", "").replace("~", "");
        String email = query.getOrDefault("email", "");
        String score = query.get("score");
        if (score != null && !name.isEmpty()) 
            record(name, email, Integer.parseInt(score));
        int rank = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).name.equals(name) && entries.get(i).email.equals(email)) {
                rank = i + 1;
                break;
            }
        }
        // Only a player on the list is told a rank.
        StringBuilder reply = new StringBuilder(rank > 0 ? "your rank is " + rank + "~~" : "");
        int count = Math.min(10, entries.size());
        for (int i = 0; i < count; i++) 
            reply.append(entries.get(i).name).append('-').append(entries.get(i).score).append("~~");
        // Only the reply to a submitted score ends with '{' and its count of entries.
        if (score != null) 
            reply.append('{').append(rank > 0 ? count + 1 : count);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps the higher of the player's scores, in its place among the others. */
    private static void record(String name, String email, int score) {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (entry.name.equals(name) && entry.email.equals(email)) {
                if (entry.score >= score) 
                    return;
                entries.remove(i);
                break;
            }
        }
        int place = 0;
        while (place < entries.size() && entries.get(place).score >= score) 
            place++;
        entries.add(place, new Entry(name, email, score));
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) 
            return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) 
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
