/*
 * Obtains a nonce from a backend over HTTP POST, and a Play Integrity token for a given nonce,
 * each through a blocking call wrapped in a retrying executor. Each public method makes at most
 * two attempts, one second apart. It returns an empty string instead of throwing when attempts run
 * out or a non-retried exception occurs. Both wait synchronously on a future or task, so they must
 * run off the main thread. The class is abstract and has only static members.
 */
package lt.fennerel.tv;

import android.content.Context;

import app.log.Logger2;

import com.android.volley.Request;
import com.android.volley.Response;

import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class SafetyNetNonceClient {
    /**
     * Appended to hostUrl as is, so a hostUrl ending in a slash produces a doubled slash.
     */
    private final static String nonceIntegrityQuery = "/api/safetynet/nonceForPlayIntegrity";

    /**
     * A fresh IntegrityManager is created per call; a failed task surfaces as ExecutionException
     * and a slow one as TimeoutException after timeout seconds.
     */
    private static String fetchToken(String nonce, int timeout, Context context) throws InterruptedException, ExecutionException, TimeoutException {
        Task<IntegrityTokenResponse> task =
                IntegrityManagerFactory.create(context).requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build());
        task.addOnCompleteListener(Task::isSuccessful);

        // Tasks.await throws IllegalStateException on the main thread, which the token retryer
        // treats as a retryable runtime exception.
        IntegrityTokenResponse response = Tasks.await(task, timeout, TimeUnit.SECONDS);
        // A null response yields an empty string, which counts as a result and is not retried.
        if (response == null) {
            return "";
        }
        return response.token();
    }

    public static String fetchTokenWithRetry(String nonce, int timeout, Context context) {
        Callable<String> fetchTokenAttempt = () -> fetchTokenAttempt(nonce, timeout, context);
        RetryListener listener = new RetryListener() {
            @Override
            public void onRetry(Attempt attempt) {
                // Called once per attempt, so the number and elapsed delay are logged for a
                // successful attempt too.
                Logger2.debug("Token attempt: #%s delay: %s ms, has exception: %s, has result: %s", attempt.getAttemptNumber(), attempt.getDelaySinceFirstAttempt(), attempt.hasException(), attempt.hasResult());
                if (attempt.hasException()) {
                    Logger2.error("Exception for token attempt #%s: %s", attempt.getAttemptNumber(), attempt.getExceptionCause().getLocalizedMessage());
                }
            }
        };
        // Runtime exceptions and the listed checked types are retried. With stopAfterAttempt(2)
        // and an incrementing wait starting at 1 s, the second attempt follows one second after
        // the first fails, so the worst case lasts about two timeouts plus one second.
        Retryer executor =
                RetryerBuilder.newBuilder()
                        .withRetryListener(listener)
                        .retryIfRuntimeException()
                        .retryIfExceptionOfType(InterruptedException.class)
                        .retryIfExceptionOfType(ExecutionException.class)
                        .retryIfExceptionOfType(TimeoutException.class)
                        .retryIfExceptionOfType(com.android.volley.VolleyError.class)
                        .retryIfExceptionOfType(ConnectException.class)
                        .withWaitStrategy(
                                WaitStrategies.incrementingWait(1, TimeUnit.SECONDS, 1, TimeUnit.SECONDS)
                        )
                        .withStopStrategy(StopStrategies.stopAfterAttempt(2))
                        .build();
        try {
            // Retryer.call throws RetryException when both attempts fail and ExecutionException
            // when an exception outside the retry rules occurs; both lead to the empty-string
            // return below.
            return (String) executor.call(fetchTokenAttempt);
        } catch (ExecutionException e) {
            Logger2.error("ExecutionException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (RetryException e) {
            Logger2.error("RetryException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts serial, mac and model as form parameters and blocks up to 10 seconds for the body.
     */
    private static String requestNonce(String hostUrl, String serial, String deviceModel, String deviceMac) throws InterruptedException, ExecutionException, TimeoutException {
        String nonceForPlayIntegrityUrl = hostUrl + nonceIntegrityQuery;
        final RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest req = new StringRequest(Request.Method.POST, nonceForPlayIntegrityUrl, future, future) {
            @Override
            protected Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Only a 200 with a non-empty body yields text; any other response Volley passes
                // here becomes "" as a success, so it is returned rather than retried.
                String responseString = (response != null && response.statusCode == 200 && response.data != null && response.data.length > 0)
                        ? new String(response.data, StandardCharsets.UTF_8) : "";
                // A null cache entry keeps Volley from caching the response.
                return Response.success(responseString, null);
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
        AppConfig.getInstance().getRequestQueue().add(req);
        // A Volley error is rethrown by RequestFuture.get wrapped in ExecutionException; no answer
        // within 10 seconds raises TimeoutException.
        return future.get(10, TimeUnit.SECONDS);
    }

    public static String fetchNonceWithRetry(String serial, String deviceModel, String deviceMac, String hostUrl) {
        Callable<String> requestNonceAttempt = () -> requestNonceAttempt(hostUrl, serial, deviceModel, deviceMac);
        RetryListener listener = new RetryListener() {
            @Override
            public void onRetry(Attempt attempt) {
                Logger2.debug("Nonce attempt: #%s delay: %s ms, has exception: %s, has result: %s", attempt.getAttemptNumber(), attempt.getDelaySinceFirstAttempt(), attempt.hasException(), attempt.hasResult());
                if (attempt.hasException()) {
                    Logger2.error("Exception for nonce attempt #%s: %s", attempt.getAttemptNumber(), attempt.getExceptionCause().getLocalizedMessage());
                }
            }
        };
        // Same limits as the token retryer, but runtime exceptions are not retried here, so one
        // ends the call at once with an empty result.
        Retryer executor =
        RetryerBuilder.newBuilder()
                .withRetryListener(listener)
                .retryIfExceptionOfType(InterruptedException.class)
                .retryIfExceptionOfType(ExecutionException.class)
                .retryIfExceptionOfType(TimeoutException.class)
                .retryIfExceptionOfType(com.android.volley.VolleyError.class)
                .retryIfExceptionOfType(ConnectException.class)
                .withWaitStrategy(
                        WaitStrategies.incrementingWait(1, TimeUnit.SECONDS, 1, TimeUnit.SECONDS)
                )
                .withStopStrategy(StopStrategies.stopAfterAttempt(2))
                .build();
        try {
            return (String) executor.call(requestNonceAttempt);
        } catch (ExecutionException e) {
            Logger2.error("ExecutionException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (RetryException e) {
            Logger2.error("RetryException: %s", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return "";
    }

    private static String fetchTokenAttempt(final String nonce, final int timeout, final Context context) throws InterruptedException, ExecutionException, TimeoutException {
        return fetchToken(nonce, timeout, context);
    }

    /**
     * Takes hostUrl first while fetchNonceWithRetry takes it last, so argument order differs
     * between the two layers.
     */
    private static String requestNonceAttempt(String hostUrl, String serial, String model, String mac) throws InterruptedException, ExecutionException, TimeoutException {
        return requestNonce(hostUrl, serial, model, mac);
    }
}
