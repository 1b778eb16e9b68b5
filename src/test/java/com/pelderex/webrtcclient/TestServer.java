package com.pelderex.webrtcclient;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server for the tests (one, fresh data each time) and points the app's server setting at it.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static StubServer start() {
        try {
            if (server != null) {
                server.stop();
            }
            server = StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(MyApplication.PREF_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(MyApplication.PREF_SERVER, server.address()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (replies from the server arrive on it), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
