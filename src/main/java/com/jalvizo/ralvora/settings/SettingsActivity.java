/*
 * Builds a list of text rows from the login flag stored by Utils. When logged in, it shows a
 * single logout row; otherwise it shows email login, email sign-up and Facebook login. Each row
 * hands its action constant to runAction. A local receiver stays registered for
 * AuthenticationService's login-state action from onCreate until onDestroy. Facebook login depends
 * on the CallbackManager getting every activity result, and getFacebookUserInfo turns an access
 * token into a Graph request whose answer is passed to triggerLoginWithFacebook.
 */
package com.jalvizo.ralvora.settings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.Utils;
import com.jalvizo.ralvora.network.AuthenticationService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offers the account actions for the current login state, and follows its changes.
 */
public class SettingsActivity extends AppCompatActivity {

    private ViewGroup settingsList;
    private CallbackManager callbackManager;
    private PopulateSettingsReceiver populateSettingsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settingsList = (ViewGroup) findViewById(R.id.settings_list);

        // The manager must be registered before logInWithReadPermissions runs, or the login
        // outcome has no callback to reach.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));

        populateSettingsReceiver = new PopulateSettingsReceiver(this);
        // The receiver holds this activity. Without the matching unregister in onDestroy,
        // LocalBroadcastManager would keep the activity alive after it closes.
        LocalBroadcastManager.getInstance(this).registerReceiver(populateSettingsReceiver,
                new IntentFilter(AuthenticationService.LOGIN_STATE_BROADCAST_ACTION));
        // Fills the list once from the stored flag when the activity opens.
        populateSettings();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(populateSettingsReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen answers as an activity result. The manager picks out its own
        // request codes from all the results passed in, and without this call
        // FacebookLoginCallback would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a row for each action of the current login state.
     */
    void populateSettings() {
        List<BottomSheetItem> items = new ArrayList<>();
        // The flag defaults to false when nothing is stored, so a fresh install shows the three
        // login rows.
        if (Utils.isUserLoggedIn(this)) {
            items.add(new BottomSheetItem(getString(R.string.settings_logout), AuthenticationService.LOGOUT));
        } else {
            items.add(new BottomSheetItem(getString(R.string.settings_login_email), AuthenticationService.LOGIN_EMAIL));
            items.add(new BottomSheetItem(getString(R.string.settings_sign_up_email), AuthenticationService.SIGN_UP_EMAIL));
            items.add(new BottomSheetItem(getString(R.string.settings_login_facebook), AuthenticationService.LOGIN_FACEBOOK));
        }

        // Clears the old rows first, so a repeated call replaces the list instead of appending to
        // it.
        settingsList.removeAllViews();
        // Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (final BottomSheetItem item : items) {
            TextView row = new TextView(this);
            row.setText(item.getText());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction(item.getAction());
                }
            });
            settingsList.addView(row);
        }
    }

    /**
     * A value that matches none of the four cases does nothing.
     */
    private void runAction(@AuthenticationService.AuthenticationAction int action) {
        switch (action) {
            case AuthenticationService.LOGIN_EMAIL:
                // Email login and sign-up open the same dialog, with a different title and the
                // flag set to true or false.
                LoginDialogUtils.showLoginDialog(this, R.string.login_dialog_title_login, true);
                break;
            case AuthenticationService.SIGN_UP_EMAIL:
                LoginDialogUtils.showLoginDialog(this, R.string.login_dialog_title_sign_up, false);
                break;
            case AuthenticationService.LOGIN_FACEBOOK:
                // The email permission is needed for the email field that getFacebookUserInfo
                // later asks for.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case AuthenticationService.LOGOUT:
                AuthenticationService.triggerLogout(this);
                break;
        }
    }

    /**
     * Reads the Facebook user's id, email, age range and business token, and logs in with them.
     */
    void getFacebookUserInfo(final Context context, AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // The Graph SDK passes a null object when the request failed, and then only a
                // toast is shown.
                if (object != null) {
                    AuthenticationService.triggerLoginWithFacebook(context, object);
                } else {
                    Toast.makeText(context, R.string.auth_facebook_login_problem_toast, Toast.LENGTH_LONG).show();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Without an explicit fields list, the Graph API returns only its default fields, so
        // email, age range and business token would be missing.
        parameters.putString("fields", "id,email,age_range,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
