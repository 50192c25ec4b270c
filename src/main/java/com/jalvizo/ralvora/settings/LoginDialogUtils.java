package com.jalvizo.ralvora.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.network.AuthenticationService;

public class LoginDialogUtils {

    /**
     * Shows a dialog requesting Email and Password.
     * @param activity Activity to launch the AlertDialog.
     * @param loginDialogTitleResId The title of the dialog, given by a Resource ID.
     * @param isLogin Whether or not the dialog is being used to login or sign up.
     */
    public static void showLoginDialog(final Activity activity,
                                         @StringRes int loginDialogTitleResId,
                                         final boolean isLogin) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.LoginAlertDialogStyle);
        builder.setTitle(loginDialogTitleResId)
                .setView(R.layout.dialog_login)
                .setCancelable(true)
                .setPositiveButton(R.string.login_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A standard AlertDialog button closes the dialog after this runs,
                                // so a toast for invalid input appears after the dialog has
                                // closed.
                                validateInput(activity, dialog, isLogin);
                            }
                        });

        // The dialog is created rather than shown directly, so the show listener can find the
        // views inflated from dialog_login. Those views exist only once the dialog is shown.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                /**
                 * Only show the Forgot Password button if we're on the Login section.
                 */
                final Button forgotButton = (Button) ((AlertDialog) dialog).findViewById(
                        R.id.login_dialog_forgot_button);

                /**
                 * Used by the Forgot Password Button
                 */
                final EditText emailField = (EditText) ((AlertDialog) dialog).findViewById(
                        R.id.login_dialog_email_input);

                // On sign up the forgot button is GONE, which frees its layout space, and it never
                // gets a click listener.
                forgotButton.setVisibility(isLogin ? View.VISIBLE : View.GONE);

                if (isLogin) {
                    /**
                     * OnClick Listener for the Forgot button.
                     * Triggers a password reset for the entered email address.
                     */
                    forgotButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String email = emailField.getText().toString();

                            // This uses the same email rule as validateInput. A failing address
                            // shows a toast and leaves the dialog open.
                            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                Toast.makeText(activity, R.string.login_dialog_invalid_email_toast,
                                        Toast.LENGTH_LONG).show();

                            } else {
                                AuthenticationService.triggerPasswordReset(activity, email);
                                // Only a valid address dismisses the dialog after the reset
                                // request is triggered.
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    /**
     * Checks the validity of the input when Sign Up/Login button is clicked.
     * Defaults to a call to Toast if input is invalid.
     * Sends a request to sign in/up if input is valid.
     * @param context Context used for the Toasts and the request.
     * @param dialog The dialog holding the input fields.
     * @param isLogin Whether or not we're logging in/signing up.
     */
    private static void validateInput(final Context context, final DialogInterface dialog,
                                      final boolean isLogin) {
        /* Should be able to safely cast the DialogInterface parameter into an AlertDialog. */
        final EditText emailField = (EditText) ((AlertDialog) dialog).findViewById(
                R.id.login_dialog_email_input);
        // The email is checked before the password, so each attempt shows one toast, for the first
        // rule broken. The input is not trimmed, so leading or trailing spaces make the address
        // fail the pattern.
        final String email = emailField.getText().toString();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(context, R.string.login_dialog_invalid_email_toast, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        final EditText passField = (EditText) ((AlertDialog) dialog).findViewById(
                R.id.login_dialog_password_input);
        final String password = passField.getText().toString();

        // Passwords need at least 6 characters. For example, "abcde" (5 characters) is rejected
        // and "abcdef" passes. No upper limit or character rule is applied here.
        if (password.length() < 6) {
            Toast.makeText(context, R.string.login_dialog_invalid_pass_toast, Toast.LENGTH_LONG).show();
            return;
        }

        /* Input is valid, sign in/up. */
        if (isLogin) {
            // This is reached only after both checks pass. The same email and password go to
            // either login or sign up, depending on isLogin.
            AuthenticationService.triggerLoginWithEmail(context, email, password);
        } else {
            AuthenticationService.triggerSignUpWithEmail(context, email, password);
        }
    }
}
