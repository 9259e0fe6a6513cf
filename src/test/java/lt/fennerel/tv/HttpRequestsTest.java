/*
 * Runs the app's Volley requests against a local HttpServer under Robolectric. The server records
 * each request as method, URI and body. It answers paths under /down with 500 and every other path
 * with 200 and the body nonce-1, and it sends a Token header of abc each time. Tests keep idling
 * the main looper until the answer arrives.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
	private HttpServer server;
	private String base;
	/**
	 * Filled from the server's own threads rather than the test thread, hence the synchronized
	 * add.
	 */
	private final List<String> requests = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			}
			boolean failing = exchange.getRequestURI().getPath().startsWith("/down");
			byte[] reply = (failing ? "no" : "nonce-1").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Token", "abc");
			exchange.sendResponseHeaders(failing ? 500 : 200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Initialises AppConfig with the application; its request queue is what the first test
		// uses.
		AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// Runs the call off the main thread while the main looper delivers Volley's answers.
	private static <T> T offMainThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		// Idling the main looper every 5 ms lets Volley's callbacks run while the worker thread
		// waits on them. task.get then returns the result, or throws if the call threw.
		while (!task.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return task.get();
	}

	@Test
	public void headersJsonRequestDeliversHeaders() throws Exception {
		JSONObject[] result = new JSONObject[1];
		AppConfig.getInstance().getRequestQueue().add(new HeadersJsonRequest(0, base + "/h", null,
				response -> result[0] = (JSONObject) response, error -> result[0] = new JSONObject()));
		// At most 1000 rounds of 5 ms, about five seconds, before the assertions run.
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// The delivered object holds only a headers object, whose Token is the server's abc.
		assertEquals(1, result[0].length());
		assertEquals("abc", result[0].getJSONObject("headers").getString("Token"));
	}

	@Test
	public void fetchNonceWithRetryReturnsBodyOrEmpty() throws Exception {
		assertEquals("nonce-1", offMainThread(() ->
				SafetyNetNonceClient.fetchNonceWithRetry("S1", "M1", "aa:bb", base)));
		assertEquals(1, requests.size());
		String request = requests.get(0);
		assertTrue(request, request.startsWith("POST /api/safetynet/nonceForPlayIntegrity "));
		// The form body encodes each colon of the MAC as %3A.
		assertTrue(request, request.contains("serial=S1") && request.contains("model=M1") && request.contains("mac=aa%3Abb"));

		requests.clear();
		assertEquals("", offMainThread(() ->
				SafetyNetNonceClient.fetchNonceWithRetry("S1", "M1", "aa:bb", base + "/down")));
		// The failing endpoint is requested twice before the empty string comes back.
		assertEquals(2, requests.size());
	}
}
