/*
 * Exercises MyDetailsActivity for the signed-in ACC001: its debtor fields are filled from the
 * server, its security section changes the password, and its cloud icon follows network_status
 * broadcasts. myDetails opens the screen through MainActivity and waits for the account field. The
 * password tests then check the outcome on screen through the latest alert dialog, and on the
 * server by signing in again through AuthActivity or GLOBAL_SESSION.connection.
 * cloudIconFollowsTheServer stops the shared server field and puts a newly started one back at its
 * end, so the tests after it still have a server running.
 */
package com.solrinix.genonlineorders.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.MainActivity;
import com.solrinix.genonlineorders.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

public class MyDetailsTest extends AppTest {

    /** Signs ACC001 in, taps My Details and waits until the debtor is loaded. */
    private MyDetailsActivity myDetails() {
        MainActivity main = signedIn("ACC001", "pass1");
        main.findViewById(R.id.btnMyDetails).performClick();
        // Robolectric only records the started intent on a click, so the activity is built from
        // that intent and taken through setup here.
        Intent next = shadowOf(main).getNextStartedActivity();
        MyDetailsActivity details = Robolectric.buildActivity(MyDetailsActivity.class, next).setup().get();
        // The account field shows that the debtor has been loaded; the other fields are read only
        // after it is filled.
        waitFor(() -> text(details, R.id.edtAccount).equals("ACC001"));
        return details;
    }

    private static String text(MyDetailsActivity details, int id) {
        return ((EditText) details.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // Waits until any alert dialog exists, then returns the text of its message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void showsTheSignedInDebtor() {
        MyDetailsActivity details = myDetails();
        assertEquals("Acme Stores", text(details, R.id.edtName));
        assertEquals("8001015009087", text(details, R.id.edtIDNo));
        assertEquals("John Smith", text(details, R.id.edtContact));
        assertEquals("0821234567", text(details, R.id.edtCellPhone));
        assertEquals("orders@acme.test", text(details, R.id.edtEmail));
        assertEquals("1 Main Road", text(details, R.id.edtAddress1));
        assertEquals("Industria", text(details, R.id.edtAddress2));
        assertEquals("Johannesburg", text(details, R.id.edtAddress3));
        assertEquals("2000", text(details, R.id.edtAddress4));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        MyDetailsActivity details = myDetails();
        type(details, R.id.edtOldPass, "pass1");
        type(details, R.id.edtNewPass, "secret9");
        type(details, R.id.edtConfirmPass, "secret9");
        details.findViewById(R.id.btnOk_Security).performClick();
        assertTrue(dialogMessage().contains("Password Changed"));
        // On success the old password field is emptied.
        assertEquals("", text(details, R.id.edtOldPass));

        // A new AuthActivity checks the change on the server: pass1 is refused with Invalid
        // Account Or Password, and secret9 signs in, which finishes the activity.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth, R.id.edtAccount, "ACC001");
        type(auth, R.id.edtPassword, "pass1");
        auth.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Invalid Account Or Password"));
        type(auth, R.id.edtPassword, "secret9");
        auth.findViewById(R.id.btnSignIn).performClick();
        waitFor(auth::isFinishing);
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() {
        MyDetailsActivity details = myDetails();
        type(details, R.id.edtOldPass, "nope");
        type(details, R.id.edtNewPass, "secret9");
        type(details, R.id.edtConfirmPass, "secret9");
        details.findViewById(R.id.btnOk_Security).performClick();
        assertTrue(dialogMessage().contains("Old Password Is Incorrect"));
        // On failure the typed old password stays in its field.
        assertEquals("nope", text(details, R.id.edtOldPass));
    }

    @Test
    public void emptyConfirmIsMarkedAndNothingIsSent() throws Exception {
        MyDetailsActivity details = myDetails();
        type(details, R.id.edtOldPass, "pass1");
        type(details, R.id.edtNewPass, "secret9");
        details.findViewById(R.id.btnOk_Security).performClick();
        // The empty confirm field is marked with this error by the screen's own check, before any
        // request is made.
        assertEquals("Please Enter Something...", String.valueOf(((EditText) details.findViewById(R.id.edtConfirmPass)).getError()));
        // The sleep and the looper idle give a background request time to post a dialog. None may
        // appear, and pass1 must still sign in, which shows the password was left unchanged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(GLOBAL_SESSION.connection.DebtorLogin("ACC001", "pass1"));
    }

    /**
     * The screen starts NetworkCheckService on resume; its broadcasts of the stand-in's
     * reachability swap the cloud icon.
     */
    @Test
    public void cloudIconFollowsTheServer() {
        MyDetailsActivity details = myDetails();
        ImageView logo = details.findViewById(R.id.imgLogo);
        // Resuming the screen starts NetworkCheckService; the service is built from that same
        // intent so that its broadcasts reach this screen.
        Intent service = shadowOf(details).getNextStartedService();
        assertEquals(NetworkCheckService.class.getName(), service.getComponent().getClassName());

        details.sendBroadcast(new Intent("network_status"));
        waitFor(() -> icon(logo) == R.drawable.cloud_cross);

        // While the server runs, the first start command leads to a reachable broadcast and the
        // cloud icon.
        ServiceController<NetworkCheckService> checks = Robolectric.buildService(NetworkCheckService.class, service).create().startCommand(0, 1);
        waitFor(() -> icon(logo) == R.drawable.cloud);

        // With the server stopped, the next start command reports it unreachable and cloud_cross
        // returns. The service is then destroyed, and a newly started server is put into the field
        // for the tests that follow.
        server.stop();
        checks.startCommand(0, 2);
        waitFor(() -> icon(logo) == R.drawable.cloud_cross);
        checks.destroy();
        server = StandInServer.start(0);
    }

    static int icon(ImageView view) {
        // Icons are compared by the drawable resource id that Robolectric records for the
        // ImageView's current drawable.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
