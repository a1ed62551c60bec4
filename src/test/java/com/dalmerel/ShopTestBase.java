package com.dalmerel;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import shopstub.ShopServer;

/** Starts the shop stand-in for each test; its proxy setting points the app's requests at it. */
public abstract class ShopTestBase {
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs this user in, as xj_LoginActivity leaves it in the preferences both halves read. */
    public static void login(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("FrontUser", 0).edit().putString("FrontId", id).commit();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The intent starts this screen. */
    public static void assertOpens(Class<?> screen, Intent it) {
        assertNotNull("nothing started", it);
        assertEquals(screen.getName(), it.getComponent().getClassName());
    }

    /** Idles the main looper for ms: replies still on their way arrive. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleMainUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    /** Runs the main looper until done holds: worker threads post their results there. */
    public static void idleMainUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
