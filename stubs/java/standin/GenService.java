package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the online 3D-generation service, with its sign-in and billing. It runs on loopback
 * for the game and the tests; it is not the real service.
 */
public class GenService {
    private static final int COST = 20;
    private static final int EXPIRES_IN = 900;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern DEVICE_STATUS = Pattern.compile("GET /api/auth/device/([^/]+)/status");
    private static final Pattern TASK_STATUS = Pattern.compile("GET /api/status/([^/]+)");
    private static final Pattern MODEL = Pattern.compile("GET /models/([^/]+)\\.glb");
    private static final Set<String> SIGNED_IN = Set.of(
        "GET /api/credits/balance", "POST /api/generate", "POST /api/upload-image");

    /** Billing stand-in: email to credits, an absent email has 0. Only test code adds credits. */
    public final Map<String, Integer> credits = new ConcurrentHashMap<>();

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, Integer> tasks = new ConcurrentHashMap<>(); // task id to polls so far
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private HttpServer server;

    private static class Device {
        final String secret = id();
        final Instant expiresAt = Instant.now().plusSeconds(EXPIRES_IN);
        String token;
        String email;
    }

    public static GenService start(int port) throws IOException {
        GenService service = new GenService();
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.server.createContext("/", service::handle);
        service.server.setExecutor(service.executor);
        service.server.start();
        return service;
    }

    /**
     * The start: the service on loopback (its port the setting genservice.port, any free port by
     * default), the game's run/config/voxelgen.json pointed at it, then the game.
     */
    public static void main(String[] args) throws IOException {
        GenService service = start(Integer.getInteger("genservice.port", 0));
        service.pointConfig(Path.of("run", "config"));
        System.out.println("Generation service stand-in at " + service.baseUrl());
        Game.main(args);
        service.stop();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void pointConfig(Path configDir) throws IOException {
        Path file = configDir.resolve("voxelgen.json");
        JsonElement old = Files.exists(file) ? JsonParser.parseString(Files.readString(file)) : null;
        JsonObject config = old != null && old.isJsonObject() ? old.getAsJsonObject() : new JsonObject();
        config.addProperty("apiBaseUrl", baseUrl());
        Files.createDirectories(configDir);
        Files.writeString(file, GSON.newBuilder().setPrettyPrinting().create().toJson(config));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String email = account(ex);
            Matcher m;
            if (route.equals("POST /api/auth/device")) {
                newDevice(ex);
            } else if ((m = DEVICE_STATUS.matcher(route)).matches()) {
                deviceStatus(ex, m.group(1));
            } else if (route.equals("GET /verify")) {
                verify(ex);
            } else if ((m = TASK_STATUS.matcher(route)).matches() && tasks.containsKey(m.group(1))) {
                if (tasks.merge(m.group(1), 1, Integer::sum) == 1) {
                    json(ex, 200, "status", "processing", "progress", 50);
                } else {
                    String modelUrl = baseUrl() + "/models/" + m.group(1) + ".glb";
                    json(ex, 200, "status", "complete", "progress", 100, "modelUrl", modelUrl);
                }
            } else if ((m = MODEL.matcher(route)).matches() && tasks.containsKey(m.group(1))) {
                send(ex, 200, "model/gltf-binary", boxModel());
            } else if (!SIGNED_IN.contains(route)) {
                json(ex, 404, "error", "Not found");
            } else if (email == null) {
                json(ex, 401, "error", "Invalid or expired token");
            } else if (route.equals("GET /api/credits/balance")) {
                json(ex, 200, "credits", credits.getOrDefault(email, 0));
            } else if (route.equals("POST /api/generate")) {
                generate(ex, email);
            } else {
                uploadImage(ex);
            }
        } catch (RuntimeException e) {
            json(ex, 400, "error", "Bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void newDevice(HttpExchange ex) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(ThreadLocalRandom.current().nextInt(36)));
        }
        Device device = new Device();
        devices.put(code.toString(), device);
        json(ex, 200, "code", code.toString(), "deviceSecret", device.secret, "expiresAt", device.expiresAt.toString(),
            "expiresIn", EXPIRES_IN, "verifyUrl", baseUrl() + "/verify?code=" + code);
    }

    private void deviceStatus(HttpExchange ex, String code) throws IOException {
        Device device = devices.get(code);
        if (device == null) {
            json(ex, 404, "error", "Unknown code");
        } else if (!device.secret.equals(param(ex, "secret"))) {
            json(ex, 403, "error", "Invalid secret");
        } else if (Instant.now().isAfter(device.expiresAt)) {
            json(ex, 200, "status", "expired");
        } else if (device.token == null) {
            json(ex, 200, "status", "pending");
        } else {
            json(ex, 200, "status", "verified", "token", device.token, "email", device.email);
        }
    }

    private synchronized void verify(HttpExchange ex) throws IOException {
        String code = param(ex, "code");
        String email = param(ex, "email");
        Device device = code == null ? null : devices.get(code);
        int status = 200;
        String page;
        if (device == null || Instant.now().isAfter(device.expiresAt)) {
            status = 404;
            page = "<p>Unknown or expired code.</p>";
        } else if (email == null || email.isBlank()) {
            page = "<form method=\"get\" action=\"/verify\"><input name=\"code\" value=\"" + code
                + "\"> Email: <input name=\"email\"> <button>Link</button></form>";
        } else {
            if (device.token == null) {
                device.email = email;
                device.token = id();
                tokens.put(device.token, email);
            }
            page = "<p>Device " + code + " is linked to " + device.email.replace("<", "&lt;") + ".</p>";
        }
        page = "<!DOCTYPE html><html><body>" + page + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private synchronized void generate(HttpExchange ex, String email) throws IOException {
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
        JsonElement image = req.get("imageToken");
        JsonElement prompt = req.get("prompt");
        if (image != null ? !images.containsKey(image.getAsString()) : prompt == null || prompt.getAsString().isBlank()) {
            json(ex, 400, "error", image != null ? "Unknown image token" : "Missing prompt");
            return;
        }
        int available = credits.getOrDefault(email, 0);
        if (available < COST) {
            json(ex, 402, "required", COST, "available", available);
            return;
        }
        credits.put(email, available - COST);
        String taskId = id();
        tasks.put(taskId, 0);
        json(ex, 200, "generationId", id(), "taskId", taskId);
    }

    private void uploadImage(HttpExchange ex) throws IOException {
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the round trip.
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        // The file part's headers name it "file"; its data runs from the blank line to the next boundary.
        Matcher file = boundary.find() ? Pattern.compile("(?is)content-disposition:[^\r\n]*[;\\s]name=\"file\""
            + ".*?\r\n\r\n(.*?)\r\n--" + Pattern.quote(boundary.group(1))).matcher(body) : null;
        if (file != null && file.find()) {
            String imageToken = id();
            images.put(imageToken, file.group(1).getBytes(ISO_8859_1));
            json(ex, 200, "imageToken", imageToken);
        } else {
            json(ex, 400, "error", "No file part");
        }
    }

    /** A box 1 wide, 2 tall and 1 deep, as a binary glTF 2.0 file. */
    static byte[] boxModel() {
        ByteBuffer bin = ByteBuffer.allocate(168).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8; i++) {
            bin.putFloat((i & 1) == 0 ? -0.5f : 0.5f).putFloat((i & 2) == 0 ? 0 : 2).putFloat((i & 4) == 0 ? -0.5f : 0.5f);
        }
        for (int index : new int[] {0, 4, 6, 0, 6, 2, 1, 3, 7, 1, 7, 5, 0, 1, 5, 0, 5, 4,
                2, 6, 7, 2, 7, 3, 0, 2, 3, 0, 3, 1, 4, 5, 7, 4, 7, 6}) {
            bin.putShort((short) index);
        }
        return glb("""
            {"asset":{"version":"2.0"},"scene":0,"scenes":[{"nodes":[0]}],"nodes":[{"mesh":0}],
            "meshes":[{"primitives":[{"attributes":{"POSITION":0},"indices":1,"mode":4}]}],
            "buffers":[{"byteLength":168}],"bufferViews":[{"buffer":0,"byteOffset":0,"byteLength":96},
            {"buffer":0,"byteOffset":96,"byteLength":72}],"accessors":[{"bufferView":0,"byteOffset":0,
            "componentType":5126,"count":8,"type":"VEC3","min":[-0.5,0,-0.5],"max":[0.5,2,0.5]},
            {"bufferView":1,"byteOffset":0,"componentType":5123,"count":36,"type":"SCALAR"}]}""", bin.array());
    }

    public static byte[] glb(String json, byte[] bin) {
        byte[] text = json.getBytes(UTF_8);
        int jsonLength = (text.length + 3) & ~3;
        int binLength = (bin.length + 3) & ~3;
        // A new buffer is all zeros, so the BIN chunk's padding needs no writing.
        ByteBuffer out = ByteBuffer.allocate(28 + jsonLength + binLength).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(0x46546C67).putInt(2).putInt(out.capacity());
        out.putInt(jsonLength).putInt(0x4E4F534A).put(text);
        while (out.position() < 20 + jsonLength) {
            out.put((byte) ' ');
        }
        out.putInt(binLength).putInt(0x004E4942).put(bin);
        return out.array();
    }

    private String account(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    private static String id() {
        return UUID.randomUUID().toString();
    }

    private static String param(HttpExchange ex, String name) {
        String query = Objects.toString(ex.getRequestURI().getRawQuery(), "");
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
        return m.find() ? URLDecoder.decode(m.group(1), UTF_8) : null;
    }

    private static void json(HttpExchange ex, int status, Object... keysAndValues) throws IOException {
        Map<Object, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
