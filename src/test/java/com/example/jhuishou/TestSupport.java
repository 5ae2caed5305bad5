package com.example.jhuishou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.example.jhuishou.server.BackendServer;
import com.example.jhuishou.tools.WorkManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in and waiting for its answers on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * The backend and WorkManager are singletons that outlive a test, so each test starts from
     * here.
     */
    static BackendServer server() {
        BackendServer server = BackendServer.start();
        server.reset();
        WorkManager.getInstance().setLogin(false);
        WorkManager.getInstance().setUserInfo(null);
        WorkManager.getInstance().setHasNewOrder(false);
        return server;
    }

    /** Runs the main looper until done holds (the app's HTTP answers arrive on it), at most 10 s. */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 1000 rounds of 10 ms: about 10 s.
            assertTrue("timed out", i < 1000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs what the app's HTTP threads posted during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in through LoginActivity by SMS code, as a user does; returns the finished screen. */
    static LoginActivity login(String phone) {
        BackendServer server = BackendServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement box must be ticked before the code is sent.
        login.findViewById(R.id.confirm_agreement).performClick();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> server.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.edit_yzm)).setText(server.lastCode(phone));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil(login::isFinishing);
        return login;
    }
}
