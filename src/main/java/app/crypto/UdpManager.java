package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import app.log.Logger2;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.UnsupportedJwtException;
import io.jsonwebtoken.security.SignatureException;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.Key;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKey;

import lt.fennerel.tv.DeviceUtils;
import lt.fennerel.tv.AppConstants;
import lt.fennerel.tv.udpmessenger.events.AcknowledgementEventInfo;
import lt.fennerel.tv.udpmessenger.events.BaseEventInfo;
import lt.fennerel.tv.udpmessenger.events.CommandEvent;
import lt.fennerel.tv.udpmessenger.events.CommandWithBodyEvent;
import lt.fennerel.tv.udpmessenger.events.DefaultEvent;
import lt.fennerel.tv.udpmessenger.events.DeviceIdEvent;
import lt.fennerel.tv.udpmessenger.events.RegistrationEvent;
import lt.fennerel.tv.udpmessenger.events.RegistrationEventInfo;
import lt.fennerel.tv.udpmessenger.events.SwitchHttpLoggingEvent;
import lt.fennerel.tv.udpmessenger.events.SymmetricKeyEvent;

import io.github.bucket4j.BandwidthBuilder;
import io.github.bucket4j.Bucket;

/**
 * Implements the preference listener so onSharedPreferenceChanged can refresh the cached identity
 * and server fields; all delayed work runs on three Handlers created in the constructor.
 */
public class UdpManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Context context;
    /**
     * Does the symmetric encrypt/decrypt and the public-key wrap of the session key; each outbound
     * path checks the ciphertext and IV it returns for null before sending.
     */
    private final CryptoHelper cryptor;
    /**
     * Source of the current and previous symmetric keys, the current and previous HMAC keys and
     * the public key; renewKey may rotate it, so each send reads its keys fresh instead of caching
     * them.
     */
    private final SecretKeyManager keyStore;

    /**
     * Null until startUdpClient and again after stopClient; volatile so a reference set on one
     * thread is seen by others, and most methods return early or reschedule while it is null or
     * not running.
     */
    private volatile UdpClient client;
    /**
     * Kept so the handlers given to the current client stay referenced from here; stopClient
     * clears both.
     */
    private Handler clientHandler;
    private Handler stateHandler;
    /**
     * Posts startRunnable for the delayed start retries chosen in onStateChanged.
     */
    private final Handler startHandler;
    private final Handler registerHandler;
    private final Handler renewHandler;
    /**
     * Stored as fields so removeCallbacks receives the same instance that was posted; a fresh
     * method reference each time would not match, and the pending call would survive.
     */
    private final Runnable startRunnable = this::startClient;
    private final Runnable registerRunnable = this::register;
    private final Runnable renewKeyRunnable = this::renewKey;

    /**
     * May be null: evaluateScript then does nothing, and registration and app-state reports carry
     * an empty session id.
     */
    WebViewBridge bridge;
    /**
     * Sent in each registration and app-state report.
     */
    private final String version;
    private String mac;
    private String clientId;
    private String clientNr;
    private String udpServerIp;
    private String udpServerPort;
    /**
     * I/O state code from DeviceUtils; refreshed in register and on var.io.state changes, and sent
     * as the app state when the client reports Started.
     */
    private int connectionType;
    private String serialNumber;
    private String branch;
    private String productName;


    /**
     * evaluate runs the script assembled by evaluateScript; getSessionId supplies the session
     * field of registration and app-state reports.
     */
    public interface WebViewBridge {
        void evaluate(String script);
        String getSessionId();
    }

    /**
     * Must run on a thread with a Looper, because the no-argument Handler constructor binds each
     * handler to the current thread's Looper. Identity and server settings are read once here and
     * later follow onSharedPreferenceChanged; the client itself is only created by startUdpClient.
     */
    public UdpManager(Context context, CryptoHelper cryptor, SecretKeyManager keyStore, WebViewBridge bridge) {
        this.bridge = bridge;
        this.context = context;
        this.cryptor = cryptor;

        this.mac = DeviceUtils.getSetting(context, "const.ip.eth0.mac");
        this.serialNumber = DeviceUtils.getSetting(context, "const.hw.serialnumber");
        this.branch = DeviceUtils.getSetting(context, "const.sw.branch");
        this.version = "1.0.115";
        this.productName = DeviceUtils.getSetting(context, "const.hw.productname");
        this.clientNr = DeviceUtils.getSetting(context, "CLIENT_NR");
        this.clientId = DeviceUtils.getSetting(context,"CLIENT_ID");
        this.connectionType = DeviceUtils.getIoStateCode(context);
        this.udpServerIp = DeviceUtils.getSetting(context, "config.udp_wd.udp_server_ip");
        this.udpServerPort = DeviceUtils.getSetting(context, "config.udp_wd.udp_server_port");
        this.startHandler = new Handler();
        this.registerHandler = new Handler();
        this.renewHandler = new Handler();

        // Only this one preferences file is watched, so changes stored elsewhere do not reach the
        // cached fields.
        context.getSharedPreferences("lt.fennerel.tv.toiinformationservice", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        this.keyStore = keyStore;
    }


    /**
     * Receives client state reports in the UDP_STATE bundle entry and forwards StartStatus values
     * to onStateChanged, ignoring any other value; the manager is held weakly, so once it is
     * collected pending reports are dropped.
     */
    public static class StateHandler extends Handler {
        private final WeakReference owner;

        public StateHandler(UdpManager owner) {
            this.owner = new WeakReference(owner);
        }

        @Override
        public void handleMessage(Message message) {
            Serializable object = message.getData().getSerializable("UDP_STATE");
            if(object instanceof AppConstants.StartStatus) {
                AppConstants.StartStatus status = (AppConstants.StartStatus) object;
                UdpManager manager = (UdpManager) owner.get();
                if (manager != null) {
                    manager.onStateChanged(status);
                }
            }
        }
    }


    /**
     * Entry point for received datagrams: applies a rate limit, decodes the Base64 IV from
     * UDP_MSG_IV and hands the UDP_MSG text to onUdpMessage.
     */
    public static class MessageHandler extends Handler {
        private final WeakReference owner;
        private final Bucket rateLimiter;

        public MessageHandler(UdpManager owner) {
            this.owner = new WeakReference(owner);
            // Token bucket of 10 tokens refilled by 10 at once every minute; for example 12
            // messages arriving from a full bucket within one refill interval give 10 processed
            // and 2 dropped with an error log.
            this.rateLimiter = Bucket.builder()
                    .addLimit(MessageHandler::createRateConfig)
                    .build();
        }

        private static BandwidthBuilder.BandwidthBuilderBuildStage createRateConfig(BandwidthBuilder.BandwidthBuilderCapacityStage builder) {
            return builder.capacity(10L).refillIntervally(10L, Duration.ofMinutes(1L));
        }

        @Override
        public void handleMessage(Message message) {
            // The token is taken before any decoding, so malformed messages also use up the
            // budget.
            if (!rateLimiter.tryConsume(1L)) {
                Logger2.error("Message threshold limit reached!");
                return;
            }

            BaseBundle data = message.getData();
            String iv = data.getString("UDP_MSG_IV");
            String msg = data.getString("UDP_MSG");

            byte[] ivBytes;
            try {
                // NO_WRAP matches the encoding used for outgoing IVs; a malformed IV drops the
                // message after a log.
                ivBytes = Base64.decode(iv, Base64.NO_WRAP);
            } catch (IllegalArgumentException ex) {
                Logger2.error("Could not decode message iv: " + ex.getLocalizedMessage());
                return;
            }
            // A collected manager or missing message text ends handling silently.
            if(owner.get() == null || msg == null) {
                return;
            }

            ((UdpManager)owner.get()).onUdpMessage(msg, ivBytes);
        }
    }


    /**
     * Sends a report built like a registration, but with appState in the slot register fills with
     * the connection type: setStandby passes 0 or 1 and the Started state passes the connection
     * type. Unlike register it never reschedules on missing data or failure; it just logs and
     * returns.
     */
    private void updateAppState(int appState) {
        if(client == null) {
            return;
        }

        String devId =  DeviceUtils.getEncryptedSetting(context, "DEVICE_ID");
        if(devId == null || devId.isEmpty()) {
            Logger2.debug("Device guid is empty. Cannot update app state.");
            return;
        } else if(this.clientNr == null || this.clientNr.isEmpty() || this.clientId == null || this.clientId.isEmpty()) {
            Logger2.debug("Client number or id is empty. Cannot update app state.");
            return;
        } else if(this.mac == null || this.mac.isEmpty() || this.serialNumber == null || this.serialNumber.isEmpty()) {
            Logger2.debug("Error: mac address or serial number is empty. Cannot update app state.");
            return;
        }

        // clientNr and clientId must be base-10 integer text here; parseInt throws
        // NumberFormatException otherwise, and nothing in this method catches it.
        int clientNr = Integer.parseInt(this.clientNr, 10);
        int clientId = Integer.parseInt(this.clientId, 10);
        long ts = Instant.now().toEpochMilli();

        String session = null;
        // A null bridge gives an empty session id rather than null in the report.
        if (this.bridge != null) {
            session = this.bridge.getSessionId();
        } else {
            session = "";
        }

        RegistrationEventInfo registrationInfo = new RegistrationEventInfo(this.mac, this.serialNumber, clientNr, clientId,
                ts, appState, session, this.branch, this.version, this.productName);

        // Encrypts with the key returned by getOrCreateKey; a null ciphertext or IV means
        // encryption failed, and nothing is sent.
        EncryptedPayload ciphertextInfo = this.cryptor.encrypt(registrationInfo.getJson(), this.keyStore.getOrCreateKey());
        if(ciphertextInfo.getCiphertext() == null || ciphertextInfo.getIv() == null) {
            Logger2.error("Failed to update app state.");
            return;
        }

        RegistrationEvent registrationEvent = new RegistrationEvent(devId, ciphertextInfo.getCiphertextBase64());

        SecretKey hmac = this.keyStore.getHmacKey();
        // The payload is the event JSON set verbatim and signed with the HMAC key; the kid header
        // is a new random UUID for each message.
        String jwt = Jwts.builder()
                .setHeaderParam("typ", "JWT")
                .setHeaderParam("alg", "HS256")
                .setHeaderParam("kid", newKeyId())
                .setPayload(registrationEvent.getJson())
                .signWith(hmac)
                .compact();

        // IV and token are joined with no separator; for example a 12-byte IV gives 16 Base64
        // characters that directly precede the token's header part.
        String appStateMessage =  ciphertextInfo.getIvBase64() + jwt;

        // Checked again right before sending; if the client stopped meanwhile, the report is
        // dropped without a retry.
        if(this.client.isRunning()) {
            this.client.send(appStateMessage);
        }
    }

    /**
     * Tries the current symmetric key and, when that yields null or empty text, the previous key,
     * so text encrypted under the previous key can still be read. The info log is written before
     * the second attempt whatever its outcome, and the result may still be null.
     */
    private String decrypt(byte[] ciphertext, byte[] iv) {
        SecretKey currentKey = this.keyStore.getOrCreateKey();
        SecretKey previousKey = this.keyStore.getPreviousKey();

        String plaintext = this.cryptor.decrypt(ciphertext, iv, currentKey);

        if(plaintext == null || plaintext.isEmpty()) {
            // Try with previous key
            Logger2.info("Decrypted using previous key");
            plaintext = this.cryptor.decrypt(ciphertext, iv, previousKey);
        }

        return plaintext;
    }

    /**
     * Random UUID used as the JWT kid header; each call gives a different value.
     */
    private String newKeyId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Turns any value into a quoted, escaped JavaScript string literal through Gson's JSON string
     * encoding, e.g. He said "hi" becomes "He said \"hi\"", and a null value becomes the quoted
     * text "null", not a JS null.
     */
    private static String toJsString(Object value) {
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * Verifies the signature with the given key and parses the claims; unsupported, malformed,
     * badly signed or illegal input returns null after logging, while other JWT exceptions, such
     * as for an expired token, reach the caller.
     */
    private Jws parseJwt(String jwt, SecretKey key) {
        try {
            return Jwts.parserBuilder().setSigningKey(key).build()
                    .parseClaimsJws(jwt);
        } catch (UnsupportedJwtException ex) {
            Logger2.error("UnsupportedJwtException during jwt validation: " + ex.getLocalizedMessage());
            ex.printStackTrace();
            return null;
        } catch (MalformedJwtException ex) {
            Logger2.error("MalformedJwtException during jwt validation: " + ex.getLocalizedMessage());
            ex.printStackTrace();
            return null;
        } catch (SignatureException ex) {
            Logger2.error("SignatureException during jwt validation: " + ex.getLocalizedMessage());
            ex.printStackTrace();
            return null;
        } catch (IllegalArgumentException ex) {
            Logger2.error("IllegalArgumentException during jwt validation: " + ex.getLocalizedMessage());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs from startRunnable for delayed retries as well as from startUdpClient; it reuses the
     * existing client with the current IP and port, so a retry picks up changed settings, and does
     * nothing once stopClient has cleared the client.
     */
    private void startClient() {
        if (this.client != null) {
            client.setIp(udpServerIp);
            client.setPort(udpServerPort);
            Logger2.info("Starting client");
            this.client.start();
        }
    }

    /**
     * Cancels pending register and renewKey runs so they do not act on a stopped client; start
     * retries already posted on startHandler stay queued and then find a null client.
     */
    public void stopClient() {
        if (this.client == null) {
            return;
        }

        this.client.stop();
        this.renewHandler.removeCallbacks(this.renewKeyRunnable);
        this.registerHandler.removeCallbacks(this.registerRunnable);
        this.clientHandler = null;
        this.stateHandler = null;
        this.client = null;
    }

    /**
     * Accepts a decrypted command only if sn and mac match this device case-insensitively and ts
     * lies within 30 seconds of the device clock, in either direction.
     */
    public boolean isValidSignedMessage(JsonObject element) {

        if (!element.has("tag")) {
            return false;
        }

        if (!element.has("sn")) {
            return false;
        }

        if (!element.has("mac")) {
            return false;
        }

        if (!element.has("ts")) {
            return false;
        }

        // getAsString expects primitive values; presence of all four keys was checked above.
        String serial = element.get("sn").getAsString();
        String macAddress = element.get("mac").getAsString();
        String serverTimestamp = element.get("ts").getAsString();

        if (serial.isEmpty() || macAddress.isEmpty() || serverTimestamp.isEmpty()) {
            return false;
        }

        // An empty cached MAC or serial rejects every message, so such a device accepts no signed
        // commands.
        if (this.mac == null || this.mac.isEmpty() || this.mac.toLowerCase().compareTo(macAddress.toLowerCase())  != 0) {
            return false;
        }

        if (this.serialNumber == null || this.serialNumber.isEmpty() || this.serialNumber.toLowerCase().compareTo(serial.toLowerCase()) != 0) {
            return false;
        }

        long deviceTimestamp = Instant.now().toEpochMilli();
        long serverTsMillis = Long.MAX_VALUE;

        // A ts that is not a number leaves serverTsMillis at Long.MAX_VALUE, so the difference
        // below is enormous and the message is rejected.
        try {
            serverTsMillis = Long.parseLong(serverTimestamp);
        } catch (Exception ex) {
            Logger2.error("Could not parse server timestamp: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }

        // Division truncates toward zero before abs, so a gap of 30,999 ms counts as 30 s and
        // passes, while 31,000 ms counts as 31 s and fails.
        long deltaSec = Math.abs((deviceTimestamp - serverTsMillis) / 1000L);
        if (deltaSec > 30L) {
            Logger2.error("Received message is too old or too new. deviceTs: " + deviceTimestamp + ", serverTs: " + serverTsMillis);
            return false;
        }

        return true;
    }

    /**
     * Returns null for empty input, text that is not Base64, failed decryption or invalid JSON.
     * The message text is Base64 ciphertext.
     */
    public JsonElement decryptMessage(String msg, byte[] ivBytes) {

        if (msg == null || msg.isEmpty()) {
            Logger2.error("Cannot decrypt empty message!");
            return null;
        }

        byte[] ciphertext;
        try {
            ciphertext = Base64.decode(msg, Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            Logger2.error("Could not decode received message: " + ex.getLocalizedMessage());
            return null;
        }
        String plainText = this.decrypt(ciphertext, ivBytes);

        if (plainText == null || plainText.isEmpty()) {
            Logger2.error("Could not decrypt received message!");
            return null;
        }

        JsonElement messageObject;
        try {
            // Any JSON value is returned, not only objects; callers then call getAsJsonObject on
            // it.
            messageObject = JsonParser.parseString(plainText);
        } catch (JsonParseException ex) {
            Logger2.error("JsonParseException during json deserialization: " + ex.getLocalizedMessage());
            ex.printStackTrace();
            return null;
        }

        return messageObject;
    }

    /**
     * Verifies with the current HMAC key, then with the previous one if that failed and a previous
     * key exists; returns the body claims of the first key that verifies, or null.
     */
    public Claims getJwtClaims(String msg) {
        SecretKey currentKey = this.keyStore.getHmacKey();
        SecretKey previousKey = this.keyStore.getPreviousHmacKey();

        Jws jws = this.parseJwt(msg, currentKey);
        if (jws == null && previousKey != null) {
            // Try with previous key.
            Logger2.info("Getting claims with previous jwt key");
            jws = this.parseJwt(msg, previousKey);
        }

        if (jws != null) {
            return (Claims)jws.getBody();
        }
        return null;
    }

    public boolean isClientRunning() {
        return client != null && client.isRunning();
    }

    /**
     * Standby on is reported as app state 0 and off as 1; no report goes out if the client is null
     * or identity data is missing.
     */
    public void setStandby(boolean isOn) {
        int appState = isOn ? 0 : 1;
        this.updateAppState(appState);
    }


    /**
     * Acks the command, then passes title, body and sender to the page as escaped strings;
     * maxDelay is inserted as raw text, and date takes the page's current time when the script
     * runs.
     */
    public void handleDefault(DefaultEvent event) {
        String commandJs = "tag: " + "\"DEFAULT\"" + ", " +
                           "\"maxDelay\": " + event.getMaxDelay() + ", " +
                           "title: " + toJsString(event.getTitle()) + ", " +
                           "body: " + toJsString(event.getBody()) + ", " +
                           "sender: " + toJsString(event.getSender()) + ", " +
                           "date: new Date()";

        this.sendAckAndNotify(event.getCommandId(), commandJs);
    }


    /**
     * Stores the id encrypted and schedules register after the retry timeout, by which time
     * register finds the stored id and can send; if storing throws, it is logged and no
     * registration is scheduled.
     */
    public void handleDeviceId(DeviceIdEvent event) {
        try {
            DeviceUtils.putEncryptedSetting(this.context, "DEVICE_ID", event.getId());
            this.registerHandler.postDelayed(registerRunnable, AppConstants.UDP_CLIENT_REGISTRATION_RETRY_TIMEOUT_SECONDS * 1000L);
        } catch(Exception ex) {
            Logger2.error("Exception when updating device id: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Acknowledges the command without notifying the page.
     */
    public void handleIgnore(CommandEvent event) {
        this.sendAck(event.getCommandId());
    }

    /**
     * Used for CHANUPDATE_WITH_RESWITCH and REMOTE_COMMAND; the page gets the message's own tag,
     * escaped, with its body.
     */
    public void handleCommandWithBody(CommandWithBodyEvent event) {
        String script = "tag: " + toJsString(event.getTag()) + ", " +
                        "body: " + toJsString(event.getBody());

        this.sendAckAndNotify(event.getCommandId(), script);
    }

    /**
     * Acks first, then tells the page a reboot is due, passing maxDelay as reboot_after; this
     * method performs no reboot itself.
     */
    public void handleReboot(CommandEvent event) {
        this.sendAck(event.getCommandId());
        this.evaluateScript("tag: " + "\"REBOOT_ALERT\"" + ", " +
                            "reboot_after: " + event.getMaxDelay());
    }

    /**
     * Fallback for every tag not handled elsewhere, including tags absent from the name table; the
     * page gets the escaped tag and maxDelay.
     */
    public void handleCommand(CommandEvent event) {
        String script = "tag: " + toJsString(event.getTag()) + ", " +
                        "maxDelay: " + event.getMaxDelay();

        this.sendAckAndNotify(event.getCommandId(), script);
    }

    /**
     * The page gets the action and body as escaped strings next to the fixed SWITCHHTTPLOGGING
     * tag.
     */
    public void handleSwitchHttpLogging(SwitchHttpLoggingEvent event) {
        String script = "tag: " + "\"SWITCHHTTPLOGGING\"" + ", " +
                        "maxDelay: " + event.getMaxDelay() + ", " +
                        "action: " + toJsString(event.getAction()) + ", " +
                        "body: " + toJsString(event.getBody());

        this.sendAckAndNotify(event.getCommandId(), script);
    }


     @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null || key == null || key.isEmpty()) {
            return;
        }
        boolean ipOrPortChanged = false;
        switch (key) {
            case "CLIENT_NR":
                this.clientNr = "";
                if(sharedPreferences.contains(key)) {
                    this.clientNr = sharedPreferences.getString(key, null);
                }
                break;
            case "CLIENT_ID":
                this.clientId = "";
                if(sharedPreferences.contains(key)) {
                    this.clientId = sharedPreferences.getString(key, "");
                }
                break;
            case "const.ip.eth0.mac":
                this.mac = "";
                if(sharedPreferences.contains(key)) {
                    this.mac = sharedPreferences.getString(key, "");
                }
                break;
            case "const.sw.branch":
                if(sharedPreferences.contains(key)) {
                    this.branch = sharedPreferences.getString(key, "");
                }
                break;
            case "const.hw.productname":
                if(sharedPreferences.contains(key)) {
                    this.productName = sharedPreferences.getString(key, "");
                }
                break;
            case "const.hw.serialnumber":
                this.serialNumber = "";
                if(sharedPreferences.contains(key)) {
                    this.serialNumber = sharedPreferences.getString(key, "");
                }
                break;
            case "var.io.state":
                if(sharedPreferences.contains(key)) {
                    // The new code is read through DeviceUtils, not from this preference value.
                    this.connectionType = DeviceUtils.getIoStateCode(this.context);
                }
                break;
            case "config.udp_wd.udp_server_ip":
                if(sharedPreferences.contains(key)) {
                    String ipStr = sharedPreferences.getString(key, "");
                    Logger2.debug("Updating server to new value: " + ipStr);
                    // Compared case-insensitively, so changing only letter case, e.g. ABC to abc,
                    // does not restart the client; a null cached value counts as changed.
                    if (this.udpServerIp == null || this.udpServerIp.toUpperCase().compareTo(ipStr.toUpperCase()) != 0) {
                        this.udpServerIp = ipStr;
                        ipOrPortChanged = true;
                    }
                }
                break;
            case "config.udp_wd.udp_server_port":
                if(sharedPreferences.contains(key)) {
                    String portStr = sharedPreferences.getString(key, "");
                    Logger2.debug("Updating port to new value: " + portStr);
                    if (this.udpServerPort == null || this.udpServerPort.toUpperCase().compareTo(portStr.toUpperCase()) != 0) {
                        this.udpServerPort = portStr;
                        ipOrPortChanged = true;
                    }
                }
                break;
        }

        // A fresh client is created for the new address instead of reconfiguring the old one.
        if (ipOrPortChanged) {
            this.stopClient();
            this.startUdpClient();
            // stopClient removed the pending registration; once a device id is stored it goes on
            // with the new client.
            if (DeviceUtils.getEncryptedSetting(this.context, "DEVICE_ID") != null) {
                this.registerHandler.postDelayed(this.registerRunnable, AppConstants.UDP_CLIENT_REGISTRATION_RETRY_TIMEOUT_SECONDS * 1000L);
            }
        }
    }

    /**
     * Handles the inner command after onUdpMessage has verified the token and device id: decrypt
     * with the same IV, require a tag, run isValidSignedMessage, then dispatch on the upper-cased
     * tag.
     */
    public void processMessage(String msg, byte[] ivBytes) {
        JsonElement messageObject = this.decryptMessage(msg, ivBytes);
        if (messageObject == null) {
            Logger2.error("Element is null. Ignoring.");
            return;
        }

        JsonObject jsonObject = messageObject.getAsJsonObject();
        if (!jsonObject.has("tag")) {
            Logger2.error("Unexpected command received. Ignoring.");
            return;
        }

        if (!this.isValidSignedMessage(jsonObject)) {
            Logger2.error("Received invalid command.");
            return;
        }

        Gson gson = new Gson();
        // Maps tags to readable names for the log line only; dispatch below does not use it, and
        // unknown tags are logged as they arrive.
        Map<String, String> commandNames = new HashMap() {
            {
                put("IGNORE", "ignore");
                put("UPDATE_CLIENT_MESSAGES", "update client messages");
                put("UPDATE_MENU", "update menu");
                put("UNREGISTER", "unregister");
                put("CHANSELECT", "channel select");
                put("TVMETERSUPDATE", "tv meters update");
                put("CHANUPDATE_WITH_RESWITCH", "channels update with reswitch");
                put("CHANUPDATE", "channels update");
                put("REMOTE_COMMAND", "remote command");
                put("REAUTH", "reauthorization");
                put("STANDBY", "standby");
                put("REBOOT", "reboot");
                put("RELOAD", "reload");
                put("DEFAULT", "default");
                put("SWITCHHTTPLOGGING", "http logging");
            }
        };

        try {
            String tag = jsonObject.get("tag").getAsString().toUpperCase();
            String commandName = commandNames.get(tag);

            Logger2.info("Received " + (commandName == null ? tag : commandName) + ".");
            if (tag.equalsIgnoreCase("DEVICE_ID")) {
                DeviceIdEvent event = gson.fromJson(messageObject, DeviceIdEvent.class);
                this.handleDeviceId(event);
            } else if (tag.equalsIgnoreCase("DEFAULT")) {
                DefaultEvent event = gson.fromJson(messageObject, DefaultEvent.class);
                this.handleDefault(event);
            } else if (tag.equalsIgnoreCase("SWITCHHTTPLOGGING")) {
                SwitchHttpLoggingEvent event = gson.fromJson(messageObject, SwitchHttpLoggingEvent.class);
                this.handleSwitchHttpLogging(event);
            } else if (tag.equalsIgnoreCase("CHANUPDATE_WITH_RESWITCH")) {
                CommandWithBodyEvent event = gson.fromJson(messageObject, CommandWithBodyEvent.class);
                this.handleCommandWithBody(event);
            } else if (tag.equalsIgnoreCase("REMOTE_COMMAND")) {
                CommandWithBodyEvent event = gson.fromJson(messageObject, CommandWithBodyEvent.class);
                this.handleCommandWithBody(event);
            } else {

                // Remaining tags are read as a plain CommandEvent; STANDBY is only logged and gets
                // no ack, while any other unlisted tag goes to handleCommand.
                CommandEvent event = gson.fromJson(messageObject, CommandEvent.class);
                if (tag.equalsIgnoreCase("IGNORE")) {
                    this.handleIgnore(event);
                } else if (tag.equalsIgnoreCase("REBOOT")) {
                    this.handleReboot(event);
                } else if (tag.equalsIgnoreCase("STANDBY")) {
                    Logger2.debug("Ignoring standby message");
                } else {
                    this.handleCommand(event);
                }
            }
        } catch (JsonSyntaxException ex) {
            // Field types that do not fit the chosen event class end here; the command is then
            // neither acked nor shown.
            Logger2.error("Exception during json deserialization: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Path for single-part, unsigned messages: after decryption it acts only on the DEVICE_ID tag
     * and ignores others without a log, and it does not run isValidSignedMessage, so sn, mac and
     * ts go unchecked here.
     */
    public void processDeviceIdMessage(String msg, byte[] ivBytes) {
        JsonElement messageObject = this.decryptMessage(msg, ivBytes);
        if (messageObject == null) {
            Logger2.error("Element is null. Ignoring.");
            return;
        }
        JsonObject jsonObject = messageObject.getAsJsonObject();
        if (!jsonObject.has("tag")) {
            Logger2.error("Unexpected command received. Ignoring.");
            return;
        }

        Gson gson = new Gson();
        try {
            String tag = jsonObject.get("tag").getAsString().toUpperCase();

            if (tag.equalsIgnoreCase("DEVICE_ID")) {
                Logger2.info("Received device id.");
                DeviceIdEvent event = gson.fromJson(messageObject, DeviceIdEvent.class);
                this.handleDeviceId(event);
            }
        } catch (JsonSyntaxException ex) {
            Logger2.error("Exception during json deserialization: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Routes by the count of dot-separated parts: "abc" gives 1 and goes to
     * processDeviceIdMessage, "h.p.s" gives 3 and is treated as a signed token, and 2 or 4 parts
     * are dropped. split discards trailing empty parts, so "a.b." counts as 2.
     */
    public void onUdpMessage(String msg, byte[] ivBytes) {
        String[] dotSplitArr = msg.split("\\.");
        boolean containsJwt = dotSplitArr.length == 3;
        boolean shouldBeDeviceId = dotSplitArr.length == 1;

        if (shouldBeDeviceId) {
            this.processDeviceIdMessage(msg, ivBytes);
            return;
        } else if (!containsJwt) {
            return;
        }

        // We are dealing with signed message.
        Claims claims = this.getJwtClaims(msg);
        if (claims == null) {
            Logger2.error("No JWT claims found.");
            return;
        } else if (!claims.containsKey("info") || !claims.containsKey("id")) {
            Logger2.error("Received message was incomplete.");
            return;
        }

        // The info claim carries the Base64 ciphertext of the command and id the addressed device;
        // both are turned into text with toString.
        Object msgContent = claims.get("info");
        Object devIdContent = claims.get("id");
        if (msgContent == null || devIdContent == null) {
            Logger2.error("Received message was incomplete.");
            return;
        }

        String encMsg = msgContent.toString();
        String deviceId = devIdContent.toString();

        // Make sure device id is matching.
        String currentDeviceId = DeviceUtils.getEncryptedSetting(this.context, "DEVICE_ID");
        // Exact, case-sensitive match against the stored id, so until a device id is stored no
        // signed message is accepted.
        if (currentDeviceId == null || currentDeviceId.compareTo(deviceId) != 0) {
            Logger2.error("Received message was intended for different device.");
            return;
        }

        // All looks good.
        this.processMessage(encMsg, ivBytes);
    }

    /**
     * Drives the client's life cycle from StateHandler reports: Started sends an app-state report
     * carrying the connection type and schedules the first key renewal, while the two failure
     * states stop the client and post startRunnable after a short or long delay.
     */
    public void onStateChanged(AppConstants.StartStatus status) {
        switch(status) {
            case Started:
                this.updateAppState(this.connectionType);
                int renewDelaySeconds = 60;
                Logger2.info("Will renew key in %s seconds.", renewDelaySeconds);
                // If two Started reports post this twice, the first renewKey run removes the other
                // pending one.
                this.renewHandler.postDelayed(this.renewKeyRunnable, renewDelaySeconds * 1000L);
                break;
            case NotStarted:
                if(this.client != null) {
                    this.client.stop();
                }
                // Every 10 sec
                Logger2.info("Could not start client. Will retry again after %s seconds.", AppConstants.UDP_CLIENT_START_RETRY_TIMEOUT_SECONDS);
                this.startHandler.postDelayed(this.startRunnable, AppConstants.UDP_CLIENT_START_RETRY_TIMEOUT_SECONDS * 1000L);
                break;
            case NeedsRestart:
                if(this.client != null) {
                    this.client.stop();
                }
                // Every 10 min
                Logger2.info("Could not start client. Will retry again after %s min.", AppConstants.UDP_CLIENT_RESTART_RETRY_TIMEOUT_MINUTES);
                // Computed in int milliseconds; a value of 10 gives 600,000 ms.
                int reconnectTimeoutMillis = AppConstants.UDP_CLIENT_RESTART_RETRY_TIMEOUT_MINUTES * 60 * 1000;
                this.startHandler.postDelayed(this.startRunnable, reconnectTimeoutMillis);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the encrypted, signed registration and reschedules itself: after the registration
     * timeout on success, after the retry timeout when the client is down, data is missing or
     * encryption fails, and after a fixed 20,000 ms when MAC or serial is empty.
     */
    public void register() {
        // Removing its own pending callback first keeps at most one registration queued from this
        // Handler's runnable.
        this.registerHandler.removeCallbacks(this.registerRunnable);
        if (this.client == null || !this.client.isRunning()) {
            this.registerHandler.postDelayed(this.registerRunnable, AppConstants.UDP_CLIENT_REGISTRATION_RETRY_TIMEOUT_SECONDS * 1000L);
            return;
        }

        String devId =  DeviceUtils.getEncryptedSetting(this.context, "DEVICE_ID");
        if(devId == null || devId.isEmpty()) {
            Logger2.debug("Device guid is empty. Delaying registration by 20 seconds.");
            this.registerHandler.postDelayed(this.registerRunnable, AppConstants.UDP_CLIENT_REGISTRATION_RETRY_TIMEOUT_SECONDS * 1000L);
            return;
        } else if(this.clientNr == null || this.clientNr.isEmpty() || this.clientId == null || this.clientId.isEmpty()) {
            Logger2.debug("Client number or id is empty. Delaying registration by 20 seconds.");
            this.registerHandler.postDelayed(this.registerRunnable, AppConstants.UDP_CLIENT_REGISTRATION_RETRY_TIMEOUT_SECONDS * 1000L);
            return;
        } else if(this.mac == null || this.mac.isEmpty() || this.serialNumber == null || this.serialNumber.isEmpty()) {
            Logger2.debug("Error: mac address or serial number is empty. Will try to register in 20 seconds.");
            // Every 20 sec
            int twentySec = 20000;
            this.registerHandler.postDelayed(this.registerRunnable, twentySec);
            return;
        }

        // Same base-10 precondition as in updateAppState: non-numeric text throws here uncaught,
        // and no retry is then scheduled.
        int clientNr = Integer.parseInt(this.clientNr, 10);
        int clientId = Integer.parseInt(this.clientId, 10);
        long ts = Instant.now().toEpochMilli();

        String session = null;
        if (this.bridge != null) {
            session = this.bridge.getSessionId();
        } else {
            session = "";
        }

        // Re-read so each registration carries the current I/O state, and later Started reports
        // reuse it.
        this.connectionType = DeviceUtils.getIoStateCode(this.context);
        RegistrationEventInfo registrationInfo = new RegistrationEventInfo(this.mac, this.serialNumber, clientNr, clientId,
                ts, this.connectionType, session, this.branch, this.version, this.productName);

        EncryptedPayload ciphertextInfo = this.cryptor.encrypt(registrationInfo.getJson(), this.keyStore.getOrCreateKey());
        if(ciphertextInfo.getCiphertext() == null || ciphertextInfo.getIv() == null) {
            Logger2.error("Failed to encrypt registration info!");
            this.registerHandler.postDelayed(this.registerRunnable, AppConstants.UDP_CLIENT_REGISTRATION_RETRY_TIMEOUT_SECONDS * 1000L);
            return;
        }

        RegistrationEvent registrationEvent = new RegistrationEvent(devId, ciphertextInfo.getCiphertextBase64());

        SecretKey hmac = this.keyStore.getHmacKey();
        String jwt = Jwts.builder()
                .setHeaderParam("typ", "JWT")
                .setHeaderParam("alg", "HS256")
                .setHeaderParam("kid", newKeyId())
                .setPayload(registrationEvent.getJson())
                .signWith(hmac)
                .compact();

        String registrationMsg = ciphertextInfo.getIvBase64() + jwt;

        // If the client stopped after the check at the top, nothing is sent but the next run is
        // still scheduled below.
        if(this.client.isRunning()) {
            this.client.send(registrationMsg);
        }

        // Periodic re-registration; the long literal makes the product long, so a value of 5 gives
        // 300,000 ms.
        this.registerHandler.postDelayed(this.registerRunnable, AppConstants.UDP_CLIENT_REGISTRATION_TIMEOUT_MINUTES * 60 * 1000L);
    }

    /**
     * Sends the symmetric key encrypted with the key store's public key, together with device info
     * encrypted under that same symmetric key, then reschedules after the renewal timeout; failed
     * checks or encryption reschedule after the retry timeout. Unlike register it needs no stored
     * device id.
     */
    public void renewKey() {
        this.renewHandler.removeCallbacks(this.renewKeyRunnable);
        if (this.client == null || !this.client.isRunning()) {
            Logger2.error("Error: udp is not running ");
            this.renewHandler.postDelayed(this.renewKeyRunnable, AppConstants.UDP_CLIENT_RENEWAL_RETRY_TIMEOUT_SECONDS * 1000L);
            return;
        } else if(this.clientNr == null || this.clientNr.isEmpty() || this.clientId == null || this.clientId.isEmpty()) {
            Logger2.debug("Error: client number or id is empty. Will try to renew key in 60 seconds.");
            this.renewHandler.postDelayed(this.renewKeyRunnable, AppConstants.UDP_CLIENT_RENEWAL_RETRY_TIMEOUT_SECONDS * 1000L);
            return;
        } else if(this.mac == null || this.mac.isEmpty() || this.serialNumber == null || this.serialNumber.isEmpty()) {
            Logger2.debug("Error: mac address or serial number is empty. Will try to renew key in 60 seconds.");
            this.renewHandler.postDelayed(this.renewKeyRunnable, AppConstants.UDP_CLIENT_RENEWAL_RETRY_TIMEOUT_SECONDS * 1000L);
            return;
        }

        int clientNr = Integer.parseInt(this.clientNr, 10);
        int clientId = Integer.parseInt(this.clientId, 10);
        long ts = Instant.now().toEpochMilli();

        // Rotation happens before the key is read, so the key wrapped below and the key encrypting
        // the info are both the rotated one.
        if (!this.keyStore.isKeyValid()) {
            Logger2.debug("Current key is invalid. Renewing key.");
            this.keyStore.rotateKey();
        }

        Key currentKey = this.keyStore.getOrCreateKey();
        // The raw encoded bytes of the symmetric key are what the public key encrypts.
        byte[] ciphertextKey = this.cryptor.encryptWithPublicKey(currentKey.getEncoded(), this.keyStore.loadPublicKey());
        String ciphertextKeyBase64 = Base64.encodeToString(ciphertextKey, Base64.NO_WRAP);

        BaseEventInfo eventInfo = new BaseEventInfo(this.mac, this.serialNumber, clientNr, clientId,
                ts, this.branch, this.version, this.productName);

        EncryptedPayload ciphertextInfo = this.cryptor.encrypt(eventInfo.getJson(), currentKey);
        if(ciphertextInfo.getCiphertext() == null || ciphertextInfo.getIv() == null) {
            this.renewHandler.postDelayed(this.renewKeyRunnable, AppConstants.UDP_CLIENT_RENEWAL_RETRY_TIMEOUT_SECONDS * 1000L);
            Logger2.error("Failed to encrypt key info!");
            return;
        }

        SymmetricKeyEvent symmetricKeyEvent = new SymmetricKeyEvent(ciphertextKeyBase64, ciphertextInfo.getCiphertextBase64());

        SecretKey hmac = this.keyStore.getHmacKey();
        String jwt = Jwts.builder()
                .setHeaderParam("typ", "JWT")
                .setHeaderParam("alg", "HS256")
                .setHeaderParam("kid", newKeyId())
                .setPayload(symmetricKeyEvent.getJson())
                .signWith(hmac)
                .compact();

        String encMsg =  ciphertextInfo.getIvBase64() + jwt;

        if(this.client.isRunning()) {
            this.client.send(encMsg);
        }

        // Periodic renewal; the long literal keeps the millisecond product from overflowing int.
        this.renewHandler.postDelayed(this.renewKeyRunnable, AppConstants.UDP_CLIENT_RENEWAL_TIMEOUT_MINUTES * 60 * 1000L);
    }

    /**
     * Confirms a command by id: the ack JSON with MAC, command id and time is encrypted and
     * wrapped in the registration envelope keyed by the stored device id. Only a client, device id
     * and MAC are required, not client numbers or serial, and failures are logged without a retry.
     */
    public void sendAck(String commandId) {
        if(this.client == null) {
            return;
        }

        String devId =  DeviceUtils.getEncryptedSetting(this.context, "DEVICE_ID");
        if(devId == null || devId.isEmpty()) {
            Logger2.error("Aborting command confirmation.");
            return;
        } else if(this.mac == null || this.mac.isEmpty()) {
            Logger2.error("Aborting confirmation.");
            return;
        }

        long ts = Instant.now().toEpochMilli();

        AcknowledgementEventInfo ackEvent = new AcknowledgementEventInfo(this.mac, commandId, ts);

        EncryptedPayload ciphertextAck = this.cryptor.encrypt(ackEvent.getJson(), this.keyStore.getOrCreateKey());
        if(ciphertextAck.getCiphertext() == null || ciphertextAck.getIv() == null) {
            Logger2.error("Failed to encrypt command confirmation!");
            return;
        }

        RegistrationEvent ackConfirmation = new RegistrationEvent(devId, ciphertextAck.getCiphertextBase64());

        SecretKey hmac = this.keyStore.getHmacKey();
        String jwt = Jwts.builder()
                .setHeaderParam("typ", "JWT")
                .setHeaderParam("alg", "HS256")
                .setHeaderParam("kid", newKeyId())
                .setPayload(ackConfirmation.getJson())
                .signWith(hmac)
                .compact();

        String ackConfirmationMsg = ciphertextAck.getIvBase64() + jwt;

        if(this.client.isRunning()) {
            this.client.send(ackConfirmationMsg);
        }
    }

    public void sendAckAndNotify(String commandId, String commandJs) {
        // A skipped ack does not stop the page notification that follows.
        this.sendAck(commandId);
        this.evaluateScript(commandJs);
    }

    /**
     * Wraps commandJs as the body of an object literal and hands it to the page's Messenger
     * consumer; e.g. tag: "RELOAD", maxDelay: 5 becomes var msgContent = {tag: "RELOAD", maxDelay:
     * 5 }; before OnMessage is called. Nothing runs when the bridge is null.
     */
    public void evaluateScript(String commandJs) {
         if (this.bridge != null) {
            String script = "var msgContent = {" + commandJs + " }; " +
                    "var msg = new Messenger.Message(msgContent); " +
                    "var consumer = new Messenger.XhrConsumer(); " +
                    "consumer.OnMessage.call(consumer, msg);";
            this.bridge.evaluate(script);
        }
    }

    /**
     * Creates a fresh client with new message and state handlers bound to this manager and starts
     * it; returns at once if a client is already running, and replaces one that exists but is not
     * running.
     */
    public void startUdpClient() {
        if(this.client != null && this.client.isRunning()) {
            return;
        }

        this.clientHandler = new MessageHandler(this);
        StateHandler stateListener = new StateHandler(this);
        this.stateHandler = stateListener;
        this.client = new UdpClient(this.clientHandler, stateListener, this.context);
        this.startClient();
    }
}
