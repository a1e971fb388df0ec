package com.android.mobo;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.vemoji.sticker.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The config server for a test: on this machine, at the port of the app's server_url, serving
 * stubs/server/www and any body a test puts in {@link #bodies}, an empty one as 404; it records
 * each path asked for.
 */
public class TestServer implements AutoCloseable {
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = bodies.get(path);
            File file = new File("stubs/server/www" + path);
            if (body == null && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(body == null || body.length == 0 ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * The billing stand-in's store of purchases, which only a test fills.
     */
    public static List<Purchase> billingStore() {
        return ReflectionHelpers.<List<Purchase>>getStaticField(BillingClient.class, "sPurchases");
    }

    /**
     * Runs the main looper, its clock 50 ms a step, in real time until the condition holds or
     * 15 s pass; answers the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }
}
