/*
 * Checks each step of the launch path from a fresh install. Setup opens first, and registering
 * moves on to sign-in. A valid sign-in lands on MainActivity with the account in its header. A
 * wrong password leaves the sign-in screen open with an alert.
 */
package com.solrinix.genonlineorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.SetupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

    @Test
    public void unregisteredLaunchOpensSetup() {
        SplashActivity splash = launch();
        // Nothing is registered yet, so the first screen asked for is setup.
        assertEquals(SetupActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void registeringLeadsToSignIn() {
        SplashActivity splash = launch();
        register(splash);
        // Peek reads the next started activity without consuming it.
        assertEquals(AuthActivity.class.getName(), shadowOf(splash).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void signingInReachesMain() {
        MainActivity main = signedIn("ACC001", "pass1");
        String header = ((TextView) main.findViewById(R.id.txtHeader)).getText().toString();
        // Printed so a failing run shows where the app landed.
        System.out.println("Landed on " + main.getClass().getSimpleName() + ": " + header);
        assertTrue(header.contains("ACC001"));
    }

    @Test
    public void wrongPasswordStaysWithTheMessage() {
        SplashActivity splash = launch();
        register(splash);
        AuthActivity auth = signIn(splash, "ACC001", "wrong");
        // The sign-in check runs in the background, so the alert appears only after the looper has
        // run.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Invalid Account Or Password"));
        // The sign-in screen stays open for another try.
        assertFalse(auth.isFinishing());
    }
}
