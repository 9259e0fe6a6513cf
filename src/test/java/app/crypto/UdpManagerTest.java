/*
 * End-to-end Robolectric tests of UdpManager against a StandInBackend on the loopback address.
 * setUp writes the device identity and the server address into settings. Each test then starts the
 * client, drives the main looper by hand and inspects what the backend received: idle runs due
 * work, and idleFor jumps over the 60 s key-renewal and 20 s registration timers. Commands reach
 * the page through the WebViewBridge, whose evaluate calls are collected in scripts, and the
 * backend's acks show that a command was handled. Further cases cover dropped messages, the
 * signed-message rules and a client restart when the server address changes.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import backend.StandInBackend;

import com.google.gson.JsonObject;

import io.jsonwebtoken.Jwts;

import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lt.fennerel.tv.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UdpManager's remote management over a real UdpClient and the stand-in backend on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UdpManagerTest {
    /**
     * Serial and mac are the identity that incoming commands are checked against.
     */
    private static final String SERIAL = "SN-UDP-1";
    private static final String MAC = "AA:BB:CC:00:11:22";

    /**
     * Every script UdpManager hands to the web view, in order; tests compare its size before and
     * after a command to see whether one was produced.
     */
    private final List<String> scripts = new ArrayList<>();
    private final UdpManager.WebViewBridge bridge = new UdpManager.WebViewBridge() {
        @Override
        public void evaluate(String script) {
            scripts.add(script);
        }

        @Override
        public String getSessionId() {
            // Sent as the registration's currentUrl, as the first test checks.
            return "http://portal/session";
        }
    };
    private Context context;
    private StandInBackend backend;
    private UdpManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The backend's actual UDP port is read back with udpPort() and stored below as the server
        // port.
        backend = StandInBackend.start(0, 0);
        String[][] settings = {{"const.ip.eth0.mac", MAC}, {"const.hw.serialnumber", SERIAL},
                {"const.sw.branch", "test"}, {"const.hw.productname", "box"}, {"CLIENT_NR", "7"},
                {"CLIENT_ID", "42"}, {"var.io.state", "normal"}, {"config.udp_wd.udp_server_ip", "127.0.0.1"},
                {"config.udp_wd.udp_server_port", String.valueOf(backend.udpPort())}};
        for (String[] setting : settings) {
            // Type 1 writes to shared preferences only, per StartupSetting's types.
            DeviceUtils.putSetting(context, setting[0], setting[1], 1);
        }
    }

    @After
    public void tearDown() {
        // A test that fails before building the manager leaves it null.
        if (manager != null) {
            manager.stopClient();
        }
        backend.stop();
    }

    /** Runs the main looper's due work until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms. Each pass runs the looper so that work posted from the client's
        // thread is handled, and the assertion fails the test once 10 s have gone by.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void advance(int seconds) {
        // Moves the looper clock forward and runs every message that falls due in that span, such
        // as the renewal and registration timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean acked(StandInBackend server, String guid) {
        // Matches on the commandId field of each ack the backend logged.
        return server.received("ack").stream().anyMatch(a -> guid.equals(a.get("commandId").getAsString()));
    }

    /** Starts the client; its first key renewal (60 s later) brings the device id back. */
    private void startAndReceiveDeviceId() throws InterruptedException {
        manager = new UdpManager(context, new CryptoHelper(), new SecretKeyManager(context), bridge);
        manager.startUdpClient();
        shadowOf(Looper.getMainLooper()).idle();
        // Jumping 60 s fires the first key renewal, whose reply ends with DEVICE_ID being stored.
        advance(60);
        waitFor(() -> DeviceUtils.getEncryptedSetting(context, "DEVICE_ID") != null);
    }

    @Test
    public void deviceGetsItsIdRegistersAndRunsEachCommand() throws Exception {
        startAndReceiveDeviceId();
        // The key request carries the serial number set in setUp.
        assertEquals(SERIAL, backend.received("key").get(0).get("serialNumber").getAsString());

        // Registration follows 20 s after the device id arrives.
        advance(20);
        waitFor(() -> !backend.received("registration").isEmpty());
        JsonObject registration = backend.received("registration").get(0);
        assertEquals(MAC, registration.get("mac").getAsString());
        assertEquals("http://portal/session", registration.get("currentUrl").getAsString());

        // Each row pairs the text the backend sends with the start of the msgContent object the
        // page should receive; null means the command produces no script. REBOOT is the odd one:
        // it becomes tag REBOOT_ALERT, with maxDelay carried as reboot_after.
        String[][] commands = {
                {"DEFAULT title=Hi body=\"Hello there\" sender=Ops maxDelay=5",
                        "tag: \"DEFAULT\", \"maxDelay\": 5, title: \"Hi\", body: \"Hello there\", sender: \"Ops\", date: new Date()"},
                {"REBOOT maxDelay=30", "tag: \"REBOOT_ALERT\", reboot_after: 30"},
                {"SWITCHHTTPLOGGING action=on body=all maxDelay=1",
                        "tag: \"SWITCHHTTPLOGGING\", maxDelay: 1, action: \"on\", body: \"all\""},
                {"REMOTE_COMMAND body=reload", "tag: \"REMOTE_COMMAND\", body: \"reload\""},
                {"IGNORE", null},
                {"CHANUPDATE maxDelay=3", "tag: \"CHANUPDATE\", maxDelay: 3"}};
        for (String[] command : commands) {
            // The count is taken first so that only this command's script is checked.
            int before = scripts.size();
            String guid = backend.command(command[0]);
            // The test relies on the ack arriving after the command's script was evaluated, so the
            // count is settled here.
            waitFor(() -> acked(backend, guid));
            if (command[1] == null) {
                assertEquals(before, scripts.size());
            } else {
                assertEquals(before + 1, scripts.size());
                assertTrue(scripts.get(before), scripts.get(before).startsWith("var msgContent = {" + command[1] + " }; "));
            }
        }
    }

    @Test
    public void commandsWithWrongSerialMacStaleTsOrForeignKeyAreDropped() throws Exception {
        startAndReceiveDeviceId();
        // Each of the next four commands breaks one rule: a foreign serial, a foreign mac, a ts a
        // minute old, or encryption under a random key the device does not hold.
        byte[] foreignKey = new byte[32];
        new SecureRandom().nextBytes(foreignKey);
        backend.command("DEFAULT sn=SN-OTHER");
        backend.command("DEFAULT mac=00:00:00:00:00:01");
        backend.command("DEFAULT ts=" + (System.currentTimeMillis() - 60_000));
        backend.command("DEFAULT", foreignKey);
        // Datagrams are handled in order, so once this one is acknowledged the others were seen.
        String guid = backend.command("IGNORE");
        waitFor(() -> acked(backend, guid));
        // Only IGNORE was acknowledged, so the four before it were dropped without an ack.
        assertEquals(1, backend.received("ack").size());
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void changedServerPortRestartsTheClient() throws Exception {
        // A second backend that the client must switch to.
        StandInBackend other = StandInBackend.start(0, 0);
        try {
            manager = new UdpManager(context, new CryptoHelper(), new SecretKeyManager(context), bridge);
            manager.startUdpClient();
            shadowOf(Looper.getMainLooper()).idle();
            // Changing the port setting while the client runs makes UdpManager restart it toward
            // the new port.
            DeviceUtils.putSetting(context, "config.udp_wd.udp_server_port", String.valueOf(other.udpPort()), 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(manager.isClientRunning());
            advance(60);
            waitFor(() -> !other.received("key").isEmpty());
            // The key request went only to the new backend; the old one heard nothing.
            assertTrue(backend.received("key").isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void registrationGoesOnAfterTheServerAddressChanges() throws Exception {
        startAndReceiveDeviceId();
        // The same backend under another name: the restarted client reports its state at once,
        // and its registration follows 20 s later.
        DeviceUtils.putSetting(context, "config.udp_wd.udp_server_ip", "localhost", 1);
        waitFor(() -> backend.received("registration").size() == 1);
        advance(20);
        waitFor(() -> backend.received("registration").size() == 2);
    }

    @Test
    public void messagesNotBase64OrSignedBeforeAnyDeviceIdAreDropped() {
        SecretKeyManager keys = new SecretKeyManager(context);
        UdpManager udp = new UdpManager(context, new CryptoHelper(), keys, bridge);
        // A message that is not Base64 gives no script.
        udp.onUdpMessage("not*base64", new byte[16]);
        Message datagram = new Message();
        // An IV that is not Base64 is rejected inside the handler.
        datagram.getData().putString("UDP_MSG_IV", "not*base64*iv");
        datagram.getData().putString("UDP_MSG", "x");
        new UdpManager.MessageHandler(udp).handleMessage(datagram);
        // A JWT signed with the device's own HMAC key still gives no script while no DEVICE_ID is
        // stored.
        udp.onUdpMessage(Jwts.builder().claim("id", "device-1").claim("info", "x").signWith(keys.getHmacKey()).compact(),
                new byte[16]);
        assertTrue(scripts.isEmpty());
    }

    /**
     * Adds only the fields that are given, so a null leaves the field out and the absent-field
     * cases can be tested.
     */
    private static JsonObject message(String tag, String sn, String mac, String ts) {
        JsonObject message = new JsonObject();
        String[][] fields = {{"tag", tag}, {"sn", sn}, {"mac", mac}, {"ts", ts}};
        for (String[] field : fields) {
            if (field[1] != null) {
                message.addProperty(field[0], field[1]);
            }
        }
        return message;
    }

    @Test
    public void isValidSignedMessageRules() {
        UdpManager udp = new UdpManager(context, new CryptoHelper(), new SecretKeyManager(context), null);
        long now = System.currentTimeMillis();
        // Serial and mac match case-insensitively; ts may be up to 30 s away.
        assertTrue(udp.isValidSignedMessage(message("REBOOT", SERIAL.toLowerCase(), MAC.toLowerCase(), String.valueOf(now - 29_000))));
        assertTrue(udp.isValidSignedMessage(message("REBOOT", SERIAL, MAC, String.valueOf(now + 29_000))));
        // 32 s away is outside the 30 s window in either direction, while 29 s is inside it.
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL, MAC, String.valueOf(now - 32_000))));
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL, MAC, String.valueOf(now + 32_000))));
        // A ts that is not a number is rejected.
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL, MAC, "soon")));
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL + "X", MAC, String.valueOf(now))));
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL, "AA:BB:CC:00:11:23", String.valueOf(now))));
        // An empty serial does not match the device's serial.
        assertFalse(udp.isValidSignedMessage(message("REBOOT", "", MAC, String.valueOf(now))));
        // A missing tag, mac or ts makes the message invalid.
        assertFalse(udp.isValidSignedMessage(message(null, SERIAL, MAC, String.valueOf(now))));
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL, null, String.valueOf(now))));
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL, MAC, null)));
        // A device that knows no mac rejects everything.
        DeviceUtils.putSetting(context, "const.ip.eth0.mac", "", 1);
        assertFalse(udp.isValidSignedMessage(message("REBOOT", SERIAL, MAC, String.valueOf(now))));
    }
}
