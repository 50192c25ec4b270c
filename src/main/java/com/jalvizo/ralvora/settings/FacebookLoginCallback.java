/*
 * Routes the outcome of a Facebook SDK login to the settings screen: on success the new access
 * token is handed to the activity's getFacebookUserInfo, a cancel is ignored, and an error only
 * shows a long toast.
 */
package com.jalvizo.ralvora.settings;

import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.jalvizo.ralvora.R;

/**
 * Callback for the Facebook SDK login result.
 */
class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    /**
     * The activity also serves as the Context for the error toast.
     */
    final SettingsActivity settingsActivity;

    FacebookLoginCallback(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        settingsActivity.getFacebookUserInfo(settingsActivity, loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        /* no-op */
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(settingsActivity, R.string.auth_facebook_login_problem_toast,
                Toast.LENGTH_LONG).show();
    }
}
