package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the story service, which can't be had here: an HTTP server on loopback answering
 * StoryFetcher's calls from stubs/people.json and serving stubs/media/.
 */
public class StoryServer {
    final JSONArray people;
    final HashMap<String, JSONObject> sessions = new HashMap<>();
    final HttpServer server;

    public StoryServer() throws Exception {
        people = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/people.json")), "UTF-8")).getJSONArray("people");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = {};
        try {
            body = path[1].equals("media") ? Files.readAllBytes(Paths.get("stubs/media", path[2])) : answer(path).toString().getBytes("UTF-8");
        } catch (Exception refused) {
        }
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 403, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String[] path) throws Exception {
        JSONObject me = sessions.get(path[path.length - 1]);
        JSONArray found = new JSONArray();
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.getJSONObject(i);
            String id = person.getString("id");
            JSONObject user = new JSONObject(person, new String[] {"id", "username", "picture"});
            if (path[1].equals("login") && user.getString("username").equals(path[2]) && person.getString("password").equals(path[3])) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, person);
                return new JSONObject().put("id", id).put("session", session);
            } else if (path[1].equals("profile") && id.equals(path[2])) {
                return user;
            } else if (path[1].equals("stories") && me != null && id.equals(path[2])) {
                return new JSONObject().put("stories", person.getJSONArray("stories"));
            } else if (path[1].equals("following") && me != null && person.getJSONArray("stories").length() > 0
                    && String.valueOf(me.opt("follows")).contains('"' + id + '"')
                    || path[1].equals("search") && user.getString("username").contains(path[2].toLowerCase())) {
                found.put(user);
            }
        }
        return path[1].equals("following") && me != null || path[1].equals("search") ? new JSONObject().put("users", found) : null;
    }
}
