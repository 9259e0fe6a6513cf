package lt.fennerel.tv;

import android.content.Context;

import app.log.Logger2;

import b2.p_2;

import c2.a_2;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Static helpers only. All public methods return "" rather than throwing when every attempt fails.
 */
public abstract class SafetyNetNonceClient {
    /**
     * Appended directly to hostUrl, so hostUrl must not end with a slash.
     */
    private final static String nonceIntegrityQuery = "/api/safetynet/nonceForPlayIntegrity";

    /**
     * The timeout is in seconds. A null response gives "".
     */
    private static String fetchToken(String serviceUrl, int timeout, Context context) throws InterruptedException, ExecutionException, TimeoutException {
        k2.h_2 task =
                l2.b_2.a(context).a(l2.d_2.a().b(serviceUrl).a());
        task.f(k2.h_2::h);

        l2.e_2 response = (l2.e_2) k2.k_2.a(task, timeout, TimeUnit.SECONDS);
        if (response == null) {
            return "";
        }
        return response.a();
    }

    /**
     * Each attempt is logged through the listener. Failures reaching the catch blocks below become
     * "".
     */
    public static String fetchTokenWithRetry(String serviceUrl, int timeout, Context context) {
        Callable<String> fetchTokenAttempt = () -> fetchTokenAttempt(serviceUrl, timeout, context);
        c2.g_2 listener = new c2.g_2() {
            @Override
            public void a(a_2 attempt) {
                Logger2.debug("Token attempt: #%s delay: %s ms, has exception: %s, has result: %s", attempt.c(), attempt.a(), attempt.d(), attempt.b());
                if (attempt.d()) {
                    Logger2.error("Exception for token attempt #%s: %s", attempt.c(), attempt.e().getLocalizedMessage());
                }
            }
        };
        c2.h_2 executor =
                c2.i_2.b()
                        .e(listener)
                        .d()
                        .c(InterruptedException.class)
                        .c(ExecutionException.class)
                        .c(TimeoutException.class)
                        .c(b2.l_2.class)
                        .c(ConnectException.class)
                        .g(
                                c2.l_2.a(1, TimeUnit.SECONDS, 1, TimeUnit.SECONDS)
                        )
                        .f(c2.j_2.b(2))
                        .a();
        try {
            return (String) executor.a(fetchTokenAttempt);
        } catch (ExecutionException e) {
            Logger2.error("ExecutionException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (c2.f_2 e) {
            Logger2.error("RetryException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends serial, mac and model as form parameters.
     */
    private static String requestNonce(String hostUrl, String serial, String deviceModel, String deviceMac) throws InterruptedException, ExecutionException, TimeoutException {
        String nonceForPlayIntegrityUrl = hostUrl + nonceIntegrityQuery;
        final RequestFuture<String> future = RequestFuture.newFuture();
        // 1 is a POST request
        StringRequest req = new StringRequest(1, nonceForPlayIntegrityUrl, future, future) {
            @Override
            protected p_2 parseNetworkResponse(b2.k_2 response) {
                // Anything other than a non-empty body with a == 200 becomes "" here instead of an
                // error.
                String responseString = (response != null && response.a == 200 && response.b != null && response.b.length > 0)
                        ? new String(response.b, StandardCharsets.UTF_8) : "";
                return p_2.c(responseString, null);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("serial", serial);
                params.put("mac", deviceMac);
                params.put("model", deviceModel);
                return params;
            }
        };
        AppConfig.getInstance().getRequestQueue().a(req);
        // Blocks the calling thread for up to 10 seconds per attempt. Past that it throws
        // TimeoutException.
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * Argument order differs from requestNonce: hostUrl comes last here.
     */
    public static String fetchNonceWithRetry(String serial, String deviceModel, String deviceMac, String hostUrl) {
        Callable<String> requestNonceAttempt = () -> requestNonceAttempt(hostUrl, serial, deviceModel, deviceMac);
        c2.g_2 listener = new c2.g_2() {
            @Override
            public void a(a_2 attempt) {
                Logger2.debug("Nonce attempt: #%s delay: %s ms, has exception: %s, has result: %s", attempt.c(), attempt.a(), attempt.d(), attempt.b());
                if (attempt.d()) {
                    Logger2.error("Exception for nonce attempt #%s: %s", attempt.c(), attempt.e().getLocalizedMessage());
                }
            }
        };
        c2.h_2 executor =
        c2.i_2.b()
                .e(listener)
                .c(InterruptedException.class)
                .c(ExecutionException.class)
                .c(TimeoutException.class)
                .c(b2.l_2.class)
                .c(ConnectException.class)
                .g(
                        c2.l_2.a(1, TimeUnit.SECONDS, 1, TimeUnit.SECONDS)
                )
                .f(c2.j_2.b(2))
                .a();
        try {
            return (String) executor.a(requestNonceAttempt);
        } catch (ExecutionException e) {
            Logger2.error("ExecutionException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (c2.f_2 e) {
            Logger2.error("RetryException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return "";
    }

    private static String fetchTokenAttempt(final String serviceUrl, final int timeout, final Context context) throws InterruptedException, ExecutionException, TimeoutException {
        return fetchToken(serviceUrl, timeout, context);
    }

    private static String requestNonceAttempt(String hostUrl, String serial, String model, String mac) throws InterruptedException, ExecutionException, TimeoutException {
        return requestNonce(hostUrl, serial, model, mac);
    }
}
