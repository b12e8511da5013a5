/*
 * Stand-in for the servers that the app calls and that cannot be had here: the fleet REST API
 * (ParamsNetwork.URL_DEV: auth, mobile-apps-versions, units, history), the reverse geocoders
 * (reverse.php on any host) and the avatar host. It works from fleet-data.json: each unit drives
 * round its route at its speed, stopping stop_minutes at each point, so its position, heading and
 * speed follow from the clock.
 *
 * The app reaches it as its HTTP and HTTPS proxy (http.proxyHost/https.proxyHost): requests come
 * with their full URL, and an https host is answered after CONNECT with a certificate for that
 * host from the key store given, made with keytool when missing; the app trusts that store.
 *
 * Each request is logged on the standard output, with its body. Run with Gson on the class path:
 *   java -cp gson.jar stubs/server/FleetServer.java <port> <data.json> <keystore.p12>
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FleetServer {
    static final String STORE_PASSWORD = "changeit";
    static final String API = "/api/v1/";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final int SAMPLE_SECONDS = 60;

    // Codes of the app's MessageErrorWS_ texts.
    static final int UNKNOWN = 1001, BAD_API_KEY = 1002, BAD_CREDENTIALS = 1003, MISSING_CREDENTIALS = 1004,
            BAD_TOKEN = 1005, UNKNOWN_UNIT = 1006, BAD_DATE = 1007, NOT_YOUR_UNIT = 1008;

    final Path dir;
    final JsonObject data;
    final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    final SSLContext tls;
    final Gson gson = new Gson();

    /**
     * The arguments are the port, the data file and the key store, in that order.
     */
    public static void main(String[] args) throws Exception {
        new FleetServer(Paths.get(args[1]), Paths.get(args[2])).serve(Integer.parseInt(args[0]));
    }

    FleetServer(Path dataFile, Path keyStore) throws Exception {
        dir = dataFile.toAbsolutePath().getParent();
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        tls = tlsContext(keyStore);
    }

    /** A key store with one certificate for every https host that the app calls. */
    static SSLContext tlsContext(Path keyStore) throws Exception {
        if (!Files.exists(keyStore)) {
            Files.createDirectories(keyStore.toAbsolutePath().getParent());
            // One self-signed certificate covers every host that the app calls over https, so a
            // single key store serves all tunnels.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=fleet-portal.example", "-ext", "SAN=dns:fleet-portal.example,dns:ra.geo-lookup.example",
                    "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    void serve(int port) throws IOException {
        ExecutorService workers = Executors.newCachedThreadPool();
        // Binds only to the loopback address, with a backlog of 50, so only connections from this
        // machine reach it.
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("fleet server stand-in on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                workers.execute(() -> {
                    try (Socket s = socket) {
                        handle(s, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /** Answers one request (none when the peer closes first); tunnelHost is the host of a CONNECT tunnel that the socket carries. */
    void handle(Socket socket, String tunnelHost) throws Exception {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String first = readLine(in);
        if (first == null) {
            return;
        }
        String[] requestLine = first.split(" ");
        Map<String, String> headers = new HashMap<>();
        // Header names are lower-cased so that lookups ignore case; a repeated header keeps only
        // its last value, whereas HTTP combines repeated headers.
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        // The body is read only by Content-Length; a request sent with chunked transfer coding,
        // which HTTP/1.1 allows, is read here as having no body.
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String method = requestLine[0];
        System.out.println(method + " " + requestLine[1] + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        if (method.equals("CONNECT")) {
            // A real proxy would relay the tunnel to the named host; this one answers 200 and then
            // ends the TLS itself with its own certificate, so the client talks to this server
            // under the host name it asked for.
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket secure = tls.getSocketFactory().createSocket(socket, null, true);
            // The tunnelled request is handled by a recursive call that keeps the CONNECT host,
            // because requests inside a tunnel carry only the path and the full URL is built from
            // that host.
            handle(secure, requestLine[1].split(":")[0]);
            return;
        }
        URI uri = requestLine[1].startsWith("/") ? URI.create("https://" + tunnelHost + requestLine[1]) : URI.create(requestLine[1]);
        Response response;
        try {
            response = route(method, uri, headers, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = error(500, UNKNOWN);
        }
        OutputStream out = socket.getOutputStream();
        // Answers one request per connection: the reply says Connection: close and the socket
        // closes when handle returns, whereas HTTP/1.1 keeps connections open by default. The
        // reason phrase is OK below 300 and Error for every other status.
        out.write(("HTTP/1.1 " + response.status + " " + (response.status < 300 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.type + "\r\nContent-Length: " + response.body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(response.body);
        out.flush();
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // A line ends at LF with any CR dropped, and bytes map one to one to characters through
        // ISO-8859-1.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    Response route(String method, URI uri, Map<String, String> headers, byte[] body) throws IOException {
        String path = uri.getPath();
        if (path.endsWith("/reverse.php")) {
            Map<String, String> query = query(uri);
            return geocode(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        }
        if (!path.startsWith(API)) {
            return avatar(path.substring(1));
        }
        String call = path.substring(API.length());
        if (call.equals("mobile-apps-versions") && method.equals("GET")) {
            JsonObject version = new JsonObject();
            version.add("android", data.get("android_version"));
            return json(200, version);
        }
        if (!data.get("api_key").getAsString().equals(headers.get("x-api-key"))) {
            return error(403, BAD_API_KEY);
        }
        if (call.equals("auth") && method.equals("POST")) {
            return auth(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        JsonObject user = sessions.get(headers.getOrDefault("x-auth-token", ""));
        if (user == null) {
            return error(401, BAD_TOKEN);
        }
        if (call.equals("units") && method.equals("GET")) {
            return units(user);
        }
        String[] history = call.split("/");
        if (history.length == 6 && history[0].equals("history") && method.equals("GET")) {
            return history(user, history[1], history[2], history[3], history[4], history[5]);
        }
        return error(404, UNKNOWN);
    }

    Response auth(JsonObject connection) {
        String login = string(connection, "user_name");
        String password = string(connection, "password");
        if (login.trim().isEmpty() || password.isEmpty()) {
            return error(400, MISSING_CREDENTIALS);
        }
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (string(user, "login").equalsIgnoreCase(login.trim()) && string(user, "password").equals(password)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                JsonObject info = new JsonObject();
                info.addProperty("display_name", string(user, "display_name"));
                info.addProperty("plan", string(user, "plan"));
                info.addProperty("user_name", string(user, "login").toUpperCase(Locale.ROOT));
                info.addProperty("avatar", string(user, "avatar"));
                info.addProperty("api_token", token);
                info.add("settings", user.get("settings"));
                return json(200, info);
            }
        }
        return error(401, BAD_CREDENTIALS);
    }

    Response units(JsonObject user) {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("units")) {
            JsonObject unit = unit(id.getAsInt());
            Position position = position(unit, now / 1000.0);
            JsonObject out = new JsonObject();
            out.addProperty("id", unit.get("id").getAsInt());
            out.addProperty("uid", string(unit, "uid"));
            out.addProperty("l", string(unit, "label"));
            out.addProperty("pl", string(unit, "plate"));
            out.addProperty("ic", string(unit, "ic"));
            out.addProperty("icm", string(unit, "icm"));
            out.addProperty("la", String.valueOf(position.lat));
            out.addProperty("lo", String.valueOf(position.lon));
            out.addProperty("s", Math.round(position.speed));
            out.addProperty("h", Math.round(position.heading));
            out.addProperty("ig", position.speed > 0);
            out.addProperty("ts", now);
            out.addProperty("a", unit.get("altitude").getAsString());
            out.addProperty("odo", unit.get("odo").getAsLong() + Math.round(position.odometer));
            out.add("bv", unit.get("bv"));
            out.add("gsmsig", unit.get("gsmsig"));
            out.add("gpsage", unit.get("gpsage"));
            if (unit.get("driver").isJsonArray()) {
                out.add("drlast_name", unit.getAsJsonArray("driver").get(0));
                out.add("drfirst_name", unit.getAsJsonArray("driver").get(1));
            }
            if (unit.get("extra").isJsonObject()) {
                out.addProperty("extra", unit.get("extra").toString());
            }
            out.add("profile", unit.get("profile"));
            list.add(out);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", list.size());
        answer.add("units", list);
        return json(200, answer);
    }

    /**
     * The unit's points from start to end of the day given, one a minute up to now. Each route
     * row: date text, longitude, latitude, status, speed, altitude, heading, and at [7] the flag
     * that HistoryFragment grades: "true" while the unit moves, "false" while it stands still.
     */
    Response history(JsonObject user, String date, String start, String end, String unitId, String offset) {
        JsonObject unit;
        try {
            unit = unit(Integer.parseInt(unitId));
        } catch (RuntimeException e) {
            return error(404, UNKNOWN_UNIT);
        }
        if (!user.getAsJsonArray("units").contains(unit.get("id"))) {
            return error(403, NOT_YOUR_UNIT);
        }
        ZonedDateTime from;
        ZonedDateTime to;
        try {
            LocalDate day = LocalDate.parse(date, DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT));
            ZoneOffset zone = ZoneOffset.of(offset);
            from = day.atTime(LocalTime.parse(start)).atZone(zone);
            to = day.atTime(LocalTime.parse(end)).atZone(zone);
        } catch (RuntimeException e) {
            return error(400, BAD_DATE);
        }
        long last = Math.min(to.toEpochSecond(), System.currentTimeMillis() / 1000);
        JsonArray route = new JsonArray();
        double distance = 0;
        double speeds = 0;
        int moving = 0;
        double top = 0;
        Position previous = null;
        for (long t = from.toEpochSecond(); t <= last; t += SAMPLE_SECONDS) {
            Position p = position(unit, t);
            if (previous != null) {
                distance += metres(previous.lat, previous.lon, p.lat, p.lon);
            }
            previous = p;
            if (p.speed > 0) {
                speeds += p.speed;
                moving++;
            }
            top = Math.max(top, p.speed);
            JsonArray row = new JsonArray();
            row.add(DATE_TIME.format(Instant.ofEpochSecond(t).atZone(from.getZone())));
            row.add(String.valueOf(p.lon));
            row.add(String.valueOf(p.lat));
            row.add(p.speed > 0 ? "move" : "stop");
            row.add(String.valueOf(Math.round(p.speed)));
            row.add(unit.get("altitude").getAsString());
            row.add(String.valueOf(Math.round(p.heading)));
            row.add(String.valueOf(p.speed > 0));
            route.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("label", string(unit, "label"));
        answer.addProperty("plate", string(unit, "plate"));
        answer.addProperty("marker", string(unit, "ic"));
        answer.addProperty("marker_color", string(unit, "icm"));
        answer.addProperty("dtf", DATE_TIME.format(from));
        answer.addProperty("dtt", DATE_TIME.format(to));
        answer.addProperty("avg_speed", String.valueOf(moving == 0 ? 0 : speeds / moving));
        answer.addProperty("top_speed", String.valueOf(top));
        answer.addProperty("total_distance", String.valueOf(Math.round(distance)));
        answer.add("route", route);
        return json(200, answer);
    }

    /** The nearest named place of the data. */
    Response geocode(double lat, double lon) {
        JsonObject nearest = null;
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (nearest == null || metres(lat, lon, place.get("lat").getAsDouble(), place.get("lon").getAsDouble())
                    < metres(lat, lon, nearest.get("lat").getAsDouble(), nearest.get("lon").getAsDouble())) {
                nearest = place;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("display_name", nearest.get("name"));
        return json(200, answer);
    }

    Response avatar(String path) throws IOException {
        for (JsonElement element : data.getAsJsonArray("users")) {
            String avatar = string(element.getAsJsonObject(), "avatar");
            if (!avatar.isEmpty() && avatar.equals(path)) {
                return new Response(200, "image/png", Files.readAllBytes(dir.resolve(avatar)));
            }
        }
        return error(404, UNKNOWN);
    }

    JsonObject unit(int id) {
        for (JsonElement element : data.getAsJsonArray("units")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no unit " + id);
    }

    static final class Position {
        double lat, lon, speed, heading, odometer;
    }

    /**
     * Where the unit is at the given time: round after round of its route (back to the first
     * point), each round starting at the epoch, with a stop at each point before it leaves it.
     */
    static Position position(JsonObject unit, double epochSeconds) {
        JsonArray route = unit.getAsJsonArray("route");
        double speed = unit.get("speed").getAsDouble();
        double stop = unit.get("stop_minutes").getAsDouble() * 60;
        int n = route.size();
        double[] legs = new double[n];
        double round = 0;
        for (int i = 0; i < n; i++) {
            legs[i] = metres(lat(route, i), lon(route, i), lat(route, (i + 1) % n), lon(route, (i + 1) % n));
            round += stop + (speed > 0 ? legs[i] / (speed / 3.6) : 0);
        }
        Position p = new Position();
        p.lat = lat(route, 0);
        p.lon = lon(route, 0);
        if (round == 0 || speed == 0) {
            return p;
        }
        double t = epochSeconds % round;
        for (int i = 0; i < n; i++) {
            int next = (i + 1) % n;
            p.lat = lat(route, i);
            p.lon = lon(route, i);
            p.heading = bearing(p.lat, p.lon, lat(route, next), lon(route, next));
            if (t < stop) {
                return p;
            }
            t -= stop;
            double legTime = legs[i] / (speed / 3.6);
            if (t < legTime) {
                double f = t / legTime;
                p.lat += (lat(route, next) - p.lat) * f;
                p.lon += (lon(route, next) - p.lon) * f;
                p.speed = speed;
                p.odometer += legs[i] * f;
                return p;
            }
            t -= legTime;
            p.odometer += legs[i];
        }
        return p;
    }

    static double lat(JsonArray route, int i) {
        return route.get(i).getAsJsonArray().get(0).getAsDouble();
    }

    static double lon(JsonArray route, int i) {
        return route.get(i).getAsJsonArray().get(1).getAsDouble();
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return query;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    Response json(int status, JsonElement body) {
        return new Response(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    Response error(int status, int code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        return json(status, body);
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
