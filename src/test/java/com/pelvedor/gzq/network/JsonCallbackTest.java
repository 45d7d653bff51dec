/*
 * Starts a JDK HttpServer on a free local port and sets the gzq.host system property to its base
 * URL. For each JSON body it sends a real logout request through the secure ApiClient's Retrofit
 * and records which JsonCallback method ran. The static body is written by the test thread before
 * each enqueue and read on the server's thread, which is why it is volatile. The property is set
 * once before any call and cleared after all tests.
 */
package com.pelvedor.gzq.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.network.api.ApiService;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import retrofit2.Call;

/**
 * JsonCallback's state rules through a real call to a local server: "1" delivers, "0" shows the
 * message and fails, no state or any other state fails.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    private static HttpServer server;
    private static volatile String body;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request, whatever its path, gets the body the current step stored, and the
            // length passed to sendResponseHeaders matches the bytes written.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("gzq.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("gzq.host");
    }

    /** Sends one request with the server answering {@code json}; returns what the callback got. */
    private Object[] call(String json) throws InterruptedException {
        body = json;
        final Object[] result = new Object[3]; // [0] "ok" or "fail", [1] data or throwable, [2] code
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).logout()
                .enqueue(new JsonCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity data, int code, String message) {
                        result[0] = "ok";
                        result[1] = data;
                        result[2] = code;
                    }

                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable t) {
                        result[0] = "fail";
                        result[1] = t;
                    }
                });
        // Polls for up to about five seconds (500 rounds of 10 ms), idling the main looper each
        // round so that a callback queued on it can run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("callback landed", result[0]);
        return result;
    }

    @Test
    public void stateRules() throws Exception {
        Object[] ok = call("{\"state\":\"1\",\"message\":\"done\"}");
        assertEquals("ok", ok[0]);
        assertEquals("1", ((BaseEntity) ok[1]).getState());
        assertEquals(200, ok[2]);

        Object[] refused = call("{\"state\":\"0\",\"message\":\"wrong password\"}");
        assertEquals("fail", refused[0]);
        // A refused state reaches onResponseFail with a null throwable, while the server's message
        // shows up as the latest toast.
        assertNull(refused[1]);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());

        Object[] noState = call("{\"message\":\"no state\"}");
        assertEquals("fail", noState[0]);
        assertNotNull(noState[1]);
        // A missing state yields an instance of plain Throwable rather than a subclass, which
        // comparing the exact class checks.
        assertSame(Throwable.class, noState[1].getClass());

        Object[] otherState = call("{\"state\":\"2\",\"message\":\"other\"}");
        assertEquals("fail", otherState[0]);
        assertSame(Throwable.class, otherState[1].getClass());
    }
}
