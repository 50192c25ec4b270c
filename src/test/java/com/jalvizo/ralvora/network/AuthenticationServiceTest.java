/*
 * Drives AuthenticationService end to end against the ApiServer that TestSupport starts. Each test
 * calls a static trigger method, takes the started-service intent from the Robolectric application
 * shadow, runs onHandleIntent itself, then checks the toast, the ralvora_sdk shared preferences
 * and the login-state broadcasts. Robolectric records started services without running them, so
 * runStartedIntent must follow every trigger in order, or a later step would pick up the wrong
 * intent. The settings-screen tests check that the rows and the login dialog follow the login
 * state, and that the dialog checks its input before any service is started. Random addresses keep
 * each test's accounts apart on the shared server.
 */
package com.jalvizo.ralvora.network;

import static com.jalvizo.ralvora.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.TestSupport;
import com.jalvizo.ralvora.Utils;
import com.jalvizo.ralvora.settings.SettingsActivity;

import io.ralvora.stub.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {

    private Application app;
    private ApiServer server;
    /**
     * The same preferences file that TestSupport.accessToken reads; the tests read it directly to
     * see what login and logout store and remove.
     */
    private SharedPreferences credentials;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called before every test so the SDK is initialised with the URL, client id and token
        // from resources; the server itself is started only on the first call.
        server = TestSupport.server();
        credentials = app.getSharedPreferences("ralvora_sdk", Context.MODE_PRIVATE);
    }

    /** Runs the intent that the last trigger started, and waits for its toast. */
    private void runStartedIntent(int toast) {
        // Takes the oldest started-service intent not yet consumed; the assert fails if the
        // trigger started none.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Clearing the toasts first means the wait below stops only on a toast from this intent,
        // not on one left by an earlier step.
        ShadowToast.reset();
        // onHandleIntent is called directly on the test thread; waitFor then idles the main looper
        // until a toast shows, and that toast's text must match the expected resource.
        Robolectric.setupService(AuthenticationService.class).onHandleIntent(intent);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static String email() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    @Test
    public void signUpLoginAndLogout() {
        // The count reaches 1 after sign-up and 3 once the login and logout have also run.
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(AuthenticationService.LOGIN_STATE_BROADCAST_ACTION));
        String email = email();

        AuthenticationService.triggerSignUpWithEmail(app, email, "secret1");
        runStartedIntent(R.string.auth_login_success_toast);
        assertTrue(Utils.isUserLoggedIn(app));
        assertEquals(1, broadcasts.get());

        // Holds the value under key t before the email login; the login must replace it with a
        // different, non-null value.
        String anonymousToken = credentials.getString("t", null);
        AuthenticationService.triggerLoginWithEmail(app, email, "secret1");
        runStartedIntent(R.string.auth_login_success_toast);
        assertNotNull(credentials.getString("t", null));
        assertTrue(!credentials.getString("t", null).equals(anonymousToken));
        assertNotNull(credentials.getString("r", null));
        // Key e must hold a time later than now, compared in wall-clock milliseconds.
        assertTrue(credentials.getLong("e", 0) > System.currentTimeMillis());

        AuthenticationService.triggerLogout(app);
        runStartedIntent(R.string.auth_logout_toast);
        assertFalse(Utils.isUserLoggedIn(app));
        // Logout removes t, r and e, but c and s must still equal the client id and API token from
        // resources.
        assertNull(credentials.getString("t", null));
        assertNull(credentials.getString("r", null));
        assertFalse(credentials.contains("e"));
        assertEquals(app.getString(R.string.ralvora_client_id), credentials.getString("c", null));
        assertEquals(app.getString(R.string.ralvora_api_token), credentials.getString("s", null));
        // Waited for rather than asserted, so the main looper can deliver any broadcast still
        // queued.
        waitFor(() -> broadcasts.get() == 3);
    }

    @Test
    public void passwordResetAndServerErrorsShowTheirOwnToasts() {
        String email = email();
        AuthenticationService.triggerSignUpWithEmail(app, email, "secret1");
        runStartedIntent(R.string.auth_login_success_toast);
        // The reset is requested while logged in, and the server records the address it was asked
        // to reset.
        AuthenticationService.triggerPasswordReset(app, email);
        runStartedIntent(R.string.auth_reset_toast);
        assertTrue(server.passwordResets.contains(email));

        AuthenticationService.triggerLogout(app);
        runStartedIntent(R.string.auth_logout_toast);
        // With the address already registered, a second sign-up gives the in-use toast; a wrong
        // password and a reset for an unknown address both give the invalid-login toast, and an
        // empty email gives the missing-info toast.
        AuthenticationService.triggerSignUpWithEmail(app, email, "other12");
        runStartedIntent(R.string.auth_email_in_use);
        AuthenticationService.triggerLoginWithEmail(app, email, "wrong12");
        runStartedIntent(R.string.auth_invalid_login);
        AuthenticationService.triggerPasswordReset(app, email());
        runStartedIntent(R.string.auth_invalid_login);
        AuthenticationService.triggerLoginWithEmail(app, "", "secret1");
        runStartedIntent(R.string.auth_required_info_missing);
        // None of the failed calls after the logout logs the user back in.
        assertFalse(Utils.isUserLoggedIn(app));
    }

    @Test
    public void facebookLoginFromTheSettingsScreen() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Row index 2 of the logged-out list is clicked; the wait idles the looper until that
        // click has started a service.
        rows(settings).get(2).performClick();
        waitFor(() -> !shadowOf(app).getAllStartedServices().isEmpty());
        runStartedIntent(R.string.auth_login_success_toast);
        assertTrue(Utils.isUserLoggedIn(app));
        assertNotNull(credentials.getString("t", null));

        // A JSON with an email but no id is refused with the problem toast.
        AuthenticationService.triggerLoginWithFacebook(app, new JSONObject().put("email", "a@b.co"));
        runStartedIntent(R.string.auth_facebook_login_problem_toast);
        // only the id is required
        AuthenticationService.triggerLoginWithFacebook(app, new JSONObject().put("id", "42"));
        runStartedIntent(R.string.auth_login_success_toast);
    }

    private static List<TextView> rows(SettingsActivity settings) {
        // Each direct child of settings_list counts as one row and is cast to TextView, so any
        // other kind of child would throw ClassCastException.
        ViewGroup list = settings.findViewById(R.id.settings_list);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TextView) list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(SettingsActivity settings) {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows(settings)) {
            texts.add(row.getText().toString());
        }
        return texts;
    }

    @Test
    public void settingsRowsFollowTheLoginState() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        List<String> loggedOut = texts(settings);
        // Logged out, the list has three rows with email login first; logged in, it becomes the
        // single logout row.
        assertEquals(3, loggedOut.size());
        assertEquals(app.getString(R.string.settings_login_email), loggedOut.get(0));

        AuthenticationService.triggerSignUpWithEmail(app, email(), "secret1");
        runStartedIntent(R.string.auth_login_success_toast);
        assertEquals(List.of(app.getString(R.string.settings_logout)), texts(settings));

        // Row 0 is now the logout row; clicking it starts the logout, after which the rows show
        // the first three texts again.
        rows(settings).get(0).performClick();
        runStartedIntent(R.string.auth_logout_toast);
        assertEquals(loggedOut, texts(settings));
    }

    private static AlertDialog openDialog(SettingsActivity settings, int row) {
        rows(settings).get(row).performClick();
        // Idling the main looper lets the dialog opened by the click show before getLatestDialog
        // reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void submit(AlertDialog dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.login_dialog_email_input)).setText(email);
        ((EditText) dialog.findViewById(R.id.login_dialog_password_input)).setText(password);
        // Pressing the positive button runs the dialog's checks; idling lets any toast or service
        // start it posts take effect.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void loginDialogChecksItsInput() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        AlertDialog signUp = openDialog(settings, 1);
        // Row 1 opens the sign-up form, which hides the forgot button; row 0 opens the login form,
        // which shows it.
        assertEquals(View.GONE, signUp.findViewById(R.id.login_dialog_forgot_button).getVisibility());
        // An address without @ and a 5-character password each fail inside the dialog with their
        // own toast, and no service is started, as the null next service shows; a 6-character
        // password later passes in the login form.
        submit(signUp, "not an email", "secret1");
        assertEquals(app.getString(R.string.login_dialog_invalid_email_toast), ShadowToast.getTextOfLatestToast());
        // A new dialog is opened for each submit.
        signUp = openDialog(settings, 1);
        submit(signUp, "a@b.co", "abcde");
        assertEquals(app.getString(R.string.login_dialog_invalid_pass_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        AlertDialog login = openDialog(settings, 0);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_dialog_forgot_button).getVisibility());
        ((EditText) login.findViewById(R.id.login_dialog_email_input)).setText("a@b.co");
        // Forgot uses the typed email and starts the service with PASSWORD_RECOVERY under
        // auth_service_action_key; -1 would mean the extra is absent.
        login.findViewById(R.id.login_dialog_forgot_button).performClick();
        assertEquals(AuthenticationService.PASSWORD_RECOVERY,
                shadowOf(app).getNextStartedService().getIntExtra("auth_service_action_key", -1));

        login = openDialog(settings, 0);
        // A valid address with a six-character password passes the checks and starts the service
        // with LOGIN_EMAIL.
        submit(login, "a@b.co", "abcdef");
        assertEquals(AuthenticationService.LOGIN_EMAIL,
                shadowOf(app).getNextStartedService().getIntExtra("auth_service_action_key", -1));
    }
}
