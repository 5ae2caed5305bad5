package com.example.jhuishou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.jhuishou.server.BackendServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in and waiting for its answers on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    static BackendServer server() {
        BackendServer server = BackendServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper until done holds (the app's HTTP answers arrive on it), at most 10 s. */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
