package com.solrinix.genonlineorders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.SetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Base of the tests: a stand-in server per test, started in-process on 127.0.0.1, and the launch
 * path driven as Android drives it (SplashActivity, SetupActivity, AuthActivity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher and grants the permissions it asks for, which starts its routing. */
    protected static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.INTERNET},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return splash;
    }

    /** The activity the caller started for a result, created and resumed. */
    protected static <T extends Activity> ActivityController<T> started(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue("expected " + type.getSimpleName(), next != null && next.intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next.intent).setup();
    }

    /** Hands a finished child's result back to its caller. */
    protected static void returnResult(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void register(SplashActivity splash) {
        SetupActivity setup = started(splash, SetupActivity.class).get();
        type(setup, R.id.edtHost, "127.0.0.1:" + server.port());
        type(setup, R.id.edtClient, "DEMO");
        setup.findViewById(R.id.btnRegister).performClick();
        waitFor(setup::isFinishing);
        returnResult(splash, setup);
    }

    protected static AuthActivity signIn(SplashActivity splash, String account, String password) {
        AuthActivity auth = started(splash, AuthActivity.class).get();
        type(auth, R.id.edtAccount, account);
        type(auth, R.id.edtPassword, password);
        auth.findViewById(R.id.btnSignIn).performClick();
        return auth;
    }

    /** Registers against the stand-in and signs the account in: the app ends on MainActivity. */
    protected MainActivity signedIn(String account, String password) {
        SplashActivity splash = launch();
        register(splash);
        AuthActivity auth = signIn(splash, account, password);
        waitFor(auth::isFinishing);
        returnResult(splash, auth);
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
