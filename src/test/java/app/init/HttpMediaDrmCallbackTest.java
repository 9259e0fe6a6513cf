/*
 * Tests HttpMediaDrmCallback against an in-process HttpServer on the loopback address. The server
 * records every request and answers by path: a chain of 307 and 308 redirects leads down to
 * /hop/0, which returns a JSON licence with an expiration date, and /fail answers 500. The tests
 * check that the licence POST follows up to five redirects and wraps the key request in Base64
 * JSON with the PortalId. They also check that the content type follows the DRM scheme and that
 * the licence is stored in DrmLicenseStorage. A sixth redirect, a server error or an empty URL
 * must each end in MediaDrmCallbackException.
 */
package app.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application: these jobs need none of the app's start-up (DrmLicenseStorage is set up here).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpMediaDrmCallbackTest {
    private HttpServer server;
    private String base;
    private DrmLicenseStorage storage;
    /** Each request the server saw: path, content type, SOAPAction, PortalId header, body. */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        storage = DrmTestSupport.freshStorage(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and base is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path goes to answer, which chooses the reply from the path alone.
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** /hop/N answers 307 or 308 to /hop/N-1 until /hop/0, which gives a licence; /fail gives 500. */
    private void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Each request is recorded before the reply, so redirecting hops are logged too.
        requests.add(new String[] {path, exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestHeaders().getFirst("SOAPAction"),
                exchange.getRequestHeaders().getFirst("PortalId"), new String(body, StandardCharsets.UTF_8)});
        int code = 200;
        // The default reply is a licence whose Base64 content is the bytes of KEYS, with an
        // expiration date far in the future.
        byte[] reply = ("{\"license\":\"" + Base64.encodeToString("KEYS".getBytes(), Base64.NO_WRAP)
                + "\",\"expirationDate\":\"2099-01-01T00:00Z[UTC]\"}").getBytes(StandardCharsets.UTF_8);
        if (path.equals("/fail")) {
            code = 500;
            reply = "boom".getBytes(StandardCharsets.UTF_8);
        } else if (!path.equals("/hop/0")) {
            int left = Integer.parseInt(path.substring("/hop/".length()));
            // Odd counts answer 307 and even ones 308, so a chain exercises both: /hop/5 gives
            // 307, 308, 307, 308, 307 and then the licence.
            code = left % 2 == 1 ? 307 : 308;
            exchange.getResponseHeaders().add("Location", base + "/hop/" + (left - 1));
            reply = new byte[0];
        }
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked one.
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private byte[] request(UUID scheme, String path, byte[] keyRequest) throws MediaDrmCallbackException {
        HttpMediaDrmCallback callback = new HttpMediaDrmCallback(base + path, false, new DefaultHttpDataSource.Factory());
        // PortalId goes out as a header and is also repeated inside the request body, as the first
        // test checks.
        callback.setKeyRequestProperty("PortalId", "portal-7");
        return callback.executeKeyRequest(scheme, new ExoMediaDrm.KeyRequest(keyRequest, ""));
    }

    @Test
    public void licencePostFollowsRedirectsAndStoresEntry() throws Exception {
        UUID keyId = UUID.randomUUID();
        // The key request is text holding the key id, so the callback can find the UUID and store
        // the licence under it.
        byte[] keyRequest = ("<kid>" + keyId + "</kid>").getBytes(StandardCharsets.US_ASCII);

        assertArrayEquals("KEYS".getBytes(), request(C.WIDEVINE_UUID, "/hop/5", keyRequest));
        // Five redirects plus the final hop make six requests.
        assertEquals(6, requests.size());
        String[] last = requests.get(5);
        assertEquals("/hop/0", last[0]);
        // A WIDEVINE_UUID request is sent as octet-stream, and its body is Base64 of a JSON
        // object.
        assertEquals("application/octet-stream", last[1]);
        assertEquals("portal-7", last[3]);
        // The decoded body is JSON whose Payload is the Base64 key request and whose registration
        // object repeats PortalId.
        JSONObject sent = new JSONObject(new String(Base64.decode(last[4], Base64.DEFAULT), StandardCharsets.UTF_8));
        assertArrayEquals(keyRequest, Base64.decode(sent.getString("Payload"), Base64.DEFAULT));
        assertEquals("portal-7", sent.getJSONObject("LatensRegistration").getString("PortalId"));
        // The licence id is the UUID text of the key request; expirationDate makes it persistent.
        CachedLicense stored = storage.readLicense(keyId.toString());
        assertTrue(stored.isPersistent());
        assertEquals("2099-01-01T00:00Z[UTC]", stored.getExpirationDate());
        // A binary request has no key id text: its licence is still granted and kept under null.
        assertArrayEquals("KEYS".getBytes(), request(C.WIDEVINE_UUID, "/hop/0", new byte[] {8, 1, (byte) 0xff}));
        assertTrue(storage.readLicense(null).isPersistent());

        requests.clear();
        // A PLAYREADY_UUID request goes as text/xml with a SOAPAction header, and a CLEARKEY_UUID
        // request as application/json.
        request(C.PLAYREADY_UUID, "/hop/0", keyRequest);
        request(C.CLEARKEY_UUID, "/hop/0", keyRequest);
        assertEquals("text/xml", requests.get(0)[1]);
        assertEquals("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense", requests.get(0)[2]);
        assertEquals("application/json", requests.get(1)[1]);
    }

    @Test
    public void sixthRedirectAndServerErrorFail() throws Exception {
        byte[] keyRequest = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);
        try {
            // /hop/6 would need six redirects; the callback stops after six requests, /hop/6 down
            // to /hop/1.
            request(C.WIDEVINE_UUID, "/hop/6", keyRequest);
            fail();
        } catch (MediaDrmCallbackException e) {
            assertEquals(6, requests.size());
            // The last hop reached, /hop/1, is odd and so answered 307, and that code surfaces as
            // the cause.
            assertEquals(307, rootCause(e).responseCode);
        }

        requests.clear();
        try {
            request(C.WIDEVINE_UUID, "/fail", keyRequest);
            fail();
        } catch (MediaDrmCallbackException e) {
            // A 500 is not retried; its body is kept in the failed request's spec.
            assertEquals(1, requests.size());
            assertEquals(500, rootCause(e).responseCode);
            assertEquals("boom", e.dataSpec.customData);
        }

        // No licence URL at all: nothing is sent.
        requests.clear();
        try {
            new HttpMediaDrmCallback("", false, new DefaultHttpDataSource.Factory()).executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(keyRequest, ""));
            fail();
        } catch (MediaDrmCallbackException e) {
            assertTrue(requests.isEmpty());
        }
    }

    private static InvalidResponseCodeException rootCause(Throwable e) {
        // Walks the cause chain to the InvalidResponseCodeException; the tests call it only on
        // failures that carry one.
        while (!(e instanceof InvalidResponseCodeException)) {
            e = e.getCause();
        }
        return (InvalidResponseCodeException) e;
    }
}
