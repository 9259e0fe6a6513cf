// Stands in for the app's backend servers, for this machine only (binds 127.0.0.1): the HTTP log
// receiver, the Play Integrity nonce service, a DRM licence server that always refuses, and the UDP
// management server's side of app.crypto.UdpManager's protocol. It prints what it receives.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start with {@link #start(int, int)} (0 = any free port) or run {@link #main(String[])} with
 * "[httpPort] [udpPort] [privateKeyFile]". Commands typed on standard input, one a line:
 * {@code TAG [name=value | name="value with spaces"] ...} sends a signed command to every device
 * that has sent its key; tag, guid, sn, mac and ts are filled unless given. {@code quit} stops.
 */
public class StandInBackend {
    private static final Path DEFAULT_PRIVATE_KEY = Paths.get("stubs", "backend", "private_key");
    private static final int IV_BASE64_LENGTH = 24;
    private static final Pattern FIELD = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|(\\S*))");

    /** What the backend knows of a device: learnt from its key renewal. */
    private static final class Device {
        String serial;
        String mac;
        String id;
        byte[] key;
        SocketAddress address;
    }

    private final HttpServer http;
    private final DatagramSocket udp;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();

    private StandInBackend(int httpPort, int udpPort, Path privateKeyFile) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(privateKeyFile));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/api/logs", this::onLogs);
        http.createContext("/api/safetynet/nonceForPlayIntegrity", this::onNonce);
        http.createContext("/api/drm/license", this::onLicence);
        http.start();
        Thread receiver = new Thread(this::receiveUdp, "StandInBackend-udp");
        receiver.setDaemon(true);
        receiver.start();
    }

    public static StandInBackend start(int httpPort, int udpPort) throws Exception {
        return start(httpPort, udpPort, DEFAULT_PRIVATE_KEY);
    }

    public static StandInBackend start(int httpPort, int udpPort, Path privateKeyFile) throws Exception {
        StandInBackend backend = new StandInBackend(httpPort, udpPort, privateKeyFile);
        backend.print("listening on 127.0.0.1, http " + backend.httpPort() + ", udp " + backend.udpPort());
        return backend;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    /**
     * What was received so far of one kind: "log" (appId, text), "nonce" (serial, mac, model,
     * nonce), "licence" (size), "key", "registration" and "ack" (the decrypted info).
     */
    public List<JsonObject> received(String kind) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
        }
    }

    private void record(String kind, JsonObject body) {
        synchronized (received) {
            received.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
        }
        String text = body.toString();
        print(kind + ": " + (text.length() > 4000 ? text.substring(0, 4000) + "... (" + text.length() + " chars)" : text));
    }

    private synchronized void print(String text) {
        System.out.println("[backend] " + text);
    }

    // ---- HTTP ----

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            result.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void onLogs(HttpExchange exchange) throws IOException {
        String text = readBody(exchange);
        JsonObject body = new JsonObject();
        body.addProperty("appId", parseForm(exchange.getRequestURI().getRawQuery()).get("appId"));
        body.addProperty("text", text);
        record("log", body);
        reply(exchange, 200, "");
    }

    private void onNonce(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readBody(exchange));
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        JsonObject body = new JsonObject();
        body.addProperty("serial", form.get("serial"));
        body.addProperty("mac", form.get("mac"));
        body.addProperty("model", form.get("model"));
        body.addProperty("nonce", nonce);
        record("nonce", body);
        reply(exchange, 200, nonce);
    }

    private void onLicence(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("size", exchange.getRequestBody().readAllBytes().length);
        record("licence", body);
        reply(exchange, 403, "");
    }

    // ---- UDP ----

    private void receiveUdp() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8).trim();
                onDatagram(text, packet.getSocketAddress());
            } catch (Exception ex) {
                if (!udp.isClosed()) {
                    print("dropped a datagram: " + ex);
                }
            }
        }
    }

    /** A datagram is the Base64 IV of the info followed by an HS256 token. */
    private void onDatagram(String text, SocketAddress from) throws Exception {
        byte[] iv = Base64.getDecoder().decode(text.substring(0, IV_BASE64_LENGTH));
        String jwt = text.substring(IV_BASE64_LENGTH);
        String[] parts = jwt.split("\\.");
        JsonObject payload = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (payload.has("ad")) {
            // Key renewal: the AES key, sealed with our public key, also keys the token's HMAC.
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-512", "MGF1",
                    MGF1ParameterSpec.SHA512, PSource.PSpecified.DEFAULT));
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(payload.get("ad").getAsString()));
            JsonObject info = verifyAndDecrypt(jwt, key, iv);
            String serial = info.has("serialNumber") ? info.get("serialNumber").getAsString() : info.get("sn").getAsString();
            Device device = devices.computeIfAbsent(serial, s -> new Device());
            synchronized (device) {
                if (device.id == null) {
                    device.id = UUID.randomUUID().toString();
                }
                device.serial = serial;
                device.mac = info.get("mac").getAsString();
                device.key = key;
                device.address = from;
            }
            record("key", info);
            sendDeviceId(device);
            return;
        }
        String id = payload.get("id").getAsString();
        Device device = devices.values().stream().filter(d -> id.equals(d.id)).findFirst().orElse(null);
        if (device == null) {
            print("message from unknown device id " + id);
            return;
        }
        JsonObject info = verifyAndDecrypt(jwt, device.key, iv);
        device.address = from;
        boolean ack = info.has("$type") && info.get("$type").getAsString().contains("Acknowledgement");
        record(ack ? "ack" : "registration", info);
    }

    private JsonObject verifyAndDecrypt(String jwt, byte[] key, byte[] iv) throws Exception {
        Object info = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(key)).build()
                .parseClaimsJws(jwt).getBody().get("info");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = aes.doFinal(Base64.getDecoder().decode(String.valueOf(info)));
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Returns the Base64 IV followed by the Base64 ciphertext of the text under the key. */
    private String[] encrypt(String text, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] ciphertext = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return new String[] {Base64.getEncoder().encodeToString(iv), Base64.getEncoder().encodeToString(ciphertext)};
    }

    private void send(Device device, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(bytes, bytes.length, device.address));
    }

    /** The device id goes out as a bare ciphertext (no token), IV first. */
    private void sendDeviceId(Device device) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("tag", "DEVICE_ID");
        message.addProperty("id", device.id);
        String[] sealed = encrypt(message.toString(), device.key);
        send(device, sealed[0] + sealed[1]);
        print("sent device id " + device.id + " to " + device.serial);
    }

    /** Sends a typed command, signed with each device's key; returns its guid. */
    public String command(String line) throws Exception {
        return command(line, null);
    }

    /** As {@link #command(String)}, but the token is signed with the given key instead. */
    public String command(String line, byte[] signingKey) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String guid = UUID.randomUUID().toString();
        if (devices.isEmpty()) {
            print("no device has sent its key yet");
        }
        for (Device device : devices.values()) {
            JsonObject command = new JsonObject();
            command.addProperty("tag", words[0]);
            command.addProperty("guid", guid);
            command.addProperty("sn", device.serial);
            command.addProperty("mac", device.mac);
            command.addProperty("ts", System.currentTimeMillis());
            Matcher field = FIELD.matcher(words.length > 1 ? words[1] : "");
            while (field.find()) {
                command.addProperty(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
            }
            String[] sealed = encrypt(command.toString(), device.key);
            String jwt = Jwts.builder()
                    .setHeaderParam("typ", "JWT")
                    .claim("id", device.id)
                    .claim("info", sealed[1])
                    .signWith(Keys.hmacShaKeyFor(signingKey != null ? signingKey : device.key))
                    .compact();
            send(device, sealed[0] + jwt);
            print("sent " + command + " to " + device.serial);
        }
        return guid;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Path key = args.length > 2 ? Paths.get(args[2]) : DEFAULT_PRIVATE_KEY;
        StandInBackend backend = start(httpPort, udpPort, key);
        backend.print("type: TAG [name=value ...]   (e.g. DEFAULT title=Hi body=\"Hello there\" sender=Ops maxDelay=5), or quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equalsIgnoreCase("quit")) {
                backend.stop();
                return;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                backend.command(line);
            } catch (Exception ex) {
                backend.print("could not send: " + ex);
            }
        }
        // Standard input closed: keep serving until the process is ended.
        Thread.currentThread().join();
    }
}
