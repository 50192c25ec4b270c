/*
 * Runs sign-up, email login, Facebook login, password reset and logout as queued work on an
 * IntentService. Callers use the static trigger methods, which pack an action code and its
 * arguments into Intent extras and start the service. onHandleIntent reads the action back, checks
 * its extras and dispatches to a private method. Each network step builds a fresh InternalSession
 * over the app's storage and runs its request asynchronously: success goes through finalizeLogin,
 * which stores tokens, sets the logged-in flag, sends a local broadcast and shows a toast, while
 * failures map server error codes to toast messages posted to the main thread.
 */
package com.jalvizo.ralvora.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.Utils;

import io.ralvora.sdk.ApiTask;
import io.ralvora.sdk.StoragePolicy;
import io.ralvora.sdk.internal.ApiException;
import io.ralvora.sdk.response.GenericApiResponse;
import io.ralvora.sdk.response.OAuthTokenResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationService extends IntentService {
    /**
     * Action codes carried in the AUTH_INTENT_ACTION_KEY extra; they must stay distinct and match
     * the AuthenticationAction IntDef below.
     */
    public static final int SIGN_UP_EMAIL = 0;
    public static final int LOGIN_EMAIL = 1;
    public static final int LOGIN_FACEBOOK = 2;
    public static final int PASSWORD_RECOVERY = 3;
    public static final int LOGOUT = 4;

    /**
     * Action of the broadcast sent after every successful login and every logout; it goes through
     * LocalBroadcastManager, so receivers must register there to get it.
     */
    public static final String LOGIN_STATE_BROADCAST_ACTION = "auth_service_login_state_broadcast";

    private static final String AUTH_INTENT_ACTION_KEY = "auth_service_action_key";

    private static final String AUTH_INTENT_EMAIL_KEY = "auth_service_email_key";
    private static final String AUTH_INTENT_PASSWORD_KEY = "auth_service_password_key";
    private static final String AUTH_INTENT_FACEBOOK_RESPONSE_KEY = "auth_service_facebook_response_key";

    /**
     * Server status strings compared against the value returned by getErrorCodeFromServerException
     * to pick a specific toast.
     */
    private static final String ERROR_EMAIL_IN_USE = "EMAIL_IN_USE";
    private static final String ERROR_INVALID_LOGIN = "INVALID_LOGIN";
    private static final String ERROR_BAD_PARAMETER = "BAD_PARAMETER";

    public AuthenticationService() {
        super("Authentication Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the action extra yields -1, which matches no case and falls to the
        // default branch, so it is dropped with no toast.
        int action = intent.getIntExtra(AUTH_INTENT_ACTION_KEY, -1);
        String email, password;
        try {
            switch (action) {
                case SIGN_UP_EMAIL:
                    // Only the presence of the keys is checked; a trigger call made with a null
                    // email still puts the key, so a null value passes this check.
                    if (intent.hasExtra(AUTH_INTENT_EMAIL_KEY) &&
                            intent.hasExtra(AUTH_INTENT_PASSWORD_KEY)) {
                        email = intent.getStringExtra(AUTH_INTENT_EMAIL_KEY);
                        password = intent.getStringExtra(AUTH_INTENT_PASSWORD_KEY);
                        signup(this, email, password);
                    } else {
                        throw new InvalidIntentException("Invalid Sign Up Email Intent");
                    }
                    break;
                case LOGIN_EMAIL:
                    if (intent.hasExtra(AUTH_INTENT_EMAIL_KEY) &&
                            intent.hasExtra(AUTH_INTENT_PASSWORD_KEY)) {
                        email = intent.getStringExtra(AUTH_INTENT_EMAIL_KEY);
                        password = intent.getStringExtra(AUTH_INTENT_PASSWORD_KEY);
                        login(this, email, password);
                    } else {
                        throw new InvalidIntentException("Invalid Login Email Intent");
                    }
                    break;
                case LOGIN_FACEBOOK:
                    if (intent.hasExtra(AUTH_INTENT_FACEBOOK_RESPONSE_KEY)) {
                        // The extra holds the JSON text written by triggerLoginWithFacebook; text
                        // that cannot be parsed throws JSONException and ends in the catch below.
                        JSONObject response = new JSONObject(intent
                                .getStringExtra(AUTH_INTENT_FACEBOOK_RESPONSE_KEY));
                        loginWithFacebook(this, response);
                    } else {
                        throw new InvalidIntentException("Invalid Login Facebook Intent");
                    }
                    break;
                case PASSWORD_RECOVERY:
                    if (intent.hasExtra(AUTH_INTENT_EMAIL_KEY)) {
                        email = intent.getStringExtra(AUTH_INTENT_EMAIL_KEY);
                        resetPassword(this, email);
                    } else {
                        throw new InvalidIntentException("Invalid Password Recovery Intent");
                    }
                    break;
                case LOGOUT:
                    logout(this);
                    break;
                default:
                    break;
            }
        } catch (InvalidIntentException | JSONException e) {
            // A missing extra or malformed JSON ends as a generic toast instead of crashing the
            // worker thread.
            showToast(this, R.string.auth_problem_toast);
        }
    }

    /**
     * Each request gets its own session, and the sessions share persisted state only through the
     * StoragePolicy built from the context.
     */
    private InternalSession createInternalSession(Context context) {
        return new InternalSession(StoragePolicy.createWithContext(context));
    }

    private void signup(final Context context, String email, String password) {
        final InternalSession sdkSession = createInternalSession(context);
        sdkSession.signup(email, password).executeAsyncTask(new ApiTask.WrappedAsyncTask<GenericApiResponse>() {
            @Override
            protected void onError(@NonNull Throwable error) {
                // Starts from the generic message and narrows it, so a failure whose status is
                // EMAIL_IN_USE shows auth_email_in_use, and any status matching no constant keeps
                // auth_problem_toast.
                int errorString = R.string.auth_problem_toast;
                String errorCode = getErrorCodeFromServerException(error);
                if (ERROR_EMAIL_IN_USE.equals(errorCode)) {
                    errorString = R.string.auth_email_in_use;
                } else if (ERROR_BAD_PARAMETER.equals(errorCode)) {
                    errorString = R.string.auth_required_info_missing;
                }
                showToast(context, errorString);
            }

            @Override
            protected void onPostExecute(GenericApiResponse apiResponse) {
                // Sign-up yields no token response, so null is passed: finalizeLogin then stores
                // no tokens but still marks the user logged in and broadcasts.
                finalizeLogin(sdkSession, null, context);
            }
        });
    }

    private void login(final Context context, String email, String password) {
        final InternalSession sdkSession = createInternalSession(context);
        sdkSession.login(email, password).executeAsyncTask(new ApiTask.WrappedAsyncTask<OAuthTokenResponse>() {
            @Override
            protected void onError(@NonNull Throwable error) {
                int errorString = R.string.auth_problem_toast;
                String errorCode = getErrorCodeFromServerException(error);
                if (ERROR_INVALID_LOGIN.equals(errorCode)) {
                    errorString = R.string.auth_invalid_login;
                } else if (ERROR_BAD_PARAMETER.equals(errorCode)) {
                    errorString = R.string.auth_required_info_missing;
                }
                showToast(context, errorString);
            }

            @Override
            protected void onPostExecute(OAuthTokenResponse oAuthTokenResponse) {
                finalizeLogin(sdkSession, oAuthTokenResponse, context);
            }
        });
    }

    private void loginWithFacebook(final Context context, JSONObject response) throws JSONException {
        // Each optional field stays null when absent from the response, and InternalSession.login
        // leaves null fields out of its request.
        String externalId = null;
        String tokenForBusiness = null;
        String email = null;
        String age = null;
        // The id is required; without it no request is made and only the Facebook error toast is
        // shown.
        if (response.has("id")) {
            externalId = response.getString("id");
            if (response.has("token_for_business")) {
                tokenForBusiness = response.getString("token_for_business");
            }
            if (response.has("age_range")) {
                JSONObject ageRange = response.getJSONObject("age_range");
                if (ageRange.has("min")) {
                    // Only the lower bound of the age range is sent, read as a string; an
                    // age_range value that is not an object throws JSONException, which
                    // onHandleIntent turns into a toast.
                    age = ageRange.getString("min");
                }
            }
            if (response.has("email")) {
                email = response.getString("email");
            }

            final InternalSession sdkSession = createInternalSession(context);
            sdkSession.login("facebook", externalId, tokenForBusiness, email, age)
                    .executeAsyncTask(new ApiTask.WrappedAsyncTask<OAuthTokenResponse>() {
                        @Override
                        protected void onError(@NonNull Throwable error) {
                            // Unlike the email flows, every Facebook failure gets the same toast,
                            // with no mapping of server codes.
                            showToast(context, R.string.auth_facebook_login_problem_toast);
                        }

                        @Override
                        protected void onPostExecute(OAuthTokenResponse oAuthTokenResponse) {
                            finalizeLogin(sdkSession, oAuthTokenResponse, context);
                        }
                    });
        } else {
            showToast(context, R.string.auth_facebook_login_problem_toast);
        }
    }

    /**
     * Tokens are stored before the flag is set and the broadcast sent, so anything reacting to the
     * broadcast finds them already in storage.
     */
    private void finalizeLogin(InternalSession sdkSession, OAuthTokenResponse response, Context context) {
        if (response != null) {
            sdkSession.updateAuthSettings(response);
        }
        Utils.setUserLoggedIn(context, true);
        triggerLoginStateBroadcast(context);
        showToast(context, R.string.auth_login_success_toast);
    }

    private void resetPassword(final Context context, String email) {
        final InternalSession sdkSession = createInternalSession(context);
        sdkSession.resetPassword(email).executeAsyncTask(new ApiTask.WrappedAsyncTask<GenericApiResponse>() {
            @Override
            protected void onError(@NonNull Throwable error) {
                int errorString = R.string.auth_problem_toast;
                String errorCode = getErrorCodeFromServerException(error);
                // Password reset uses the same INVALID_LOGIN mapping as login, so an unknown
                // account shows auth_invalid_login.
                if (ERROR_INVALID_LOGIN.equals(errorCode)) {
                    errorString = R.string.auth_invalid_login;
                } else if (ERROR_BAD_PARAMETER.equals(errorCode)) {
                    errorString = R.string.auth_required_info_missing;
                }
                showToast(context, errorString);
            }

            @Override
            protected void onPostExecute(GenericApiResponse genericApiResponse) {
                showToast(context, R.string.auth_reset_toast);
            }
        });
    }

    /**
     * Removes the three keys that updateAuthSettings fills with the access token, refresh token
     * and expiration; no network call is made, and the flag is cleared before the broadcast so
     * receivers see the logged-out state.
     */
    private void logout(Context context) {
        StoragePolicy storagePolicy = StoragePolicy.createWithContext(context);
        storagePolicy.remove("t");
        storagePolicy.remove("r");
        storagePolicy.remove("e");
        showToast(context, R.string.auth_logout_toast);
        Utils.setUserLoggedIn(context, false);
        triggerLoginStateBroadcast(context);
    }

    /**
     * Looks two causes down the given throwable for an ApiException and returns the
     * server status of its ErrorResponse.
     *
     * @param error input throwable to parse for code
     * @return error code string or empty string if not found
     */
    @NonNull
    private String getErrorCodeFromServerException(@NonNull Throwable error) {
        // The code is expected two causes down: for a wrapper whose cause wraps an ApiException,
        // that exception's server status is returned, while a shallower chain or any other
        // exception type gives the fallback.
        if (error.getCause() != null &&
                error.getCause().getCause() != null) {
            Throwable apiException = error.getCause().getCause();
            if (apiException instanceof ApiException) {
                return ((ApiException) apiException).getErrorResponse().getServerStatus();
            }
        }
        return "";
    }

    /**
     * No arguments are validated here; checks happen only in onHandleIntent on the service's
     * worker thread.
     */
    public static void triggerSignUpWithEmail(Context context, String email, String password) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.putExtra(AUTH_INTENT_ACTION_KEY, SIGN_UP_EMAIL);
        intent.putExtra(AUTH_INTENT_EMAIL_KEY, email);
        intent.putExtra(AUTH_INTENT_PASSWORD_KEY, password);
        context.startService(intent);
    }

    public static void triggerLoginWithEmail(Context context, String email, String password) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.putExtra(AUTH_INTENT_ACTION_KEY, LOGIN_EMAIL);
        intent.putExtra(AUTH_INTENT_EMAIL_KEY, email);
        intent.putExtra(AUTH_INTENT_PASSWORD_KEY, password);
        context.startService(intent);
    }

    public static void triggerLoginWithFacebook(Context context, JSONObject facebookResponse) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.putExtra(AUTH_INTENT_ACTION_KEY, LOGIN_FACEBOOK);
        // Stored as a string because an Intent extra cannot hold a JSONObject directly, and parsed
        // back in onHandleIntent.
        intent.putExtra(AUTH_INTENT_FACEBOOK_RESPONSE_KEY, facebookResponse.toString());
        context.startService(intent);
    }

    public static void triggerPasswordReset(Context context, String email) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.putExtra(AUTH_INTENT_ACTION_KEY, PASSWORD_RECOVERY);
        intent.putExtra(AUTH_INTENT_EMAIL_KEY, email);
        context.startService(intent);
    }

    public static void triggerLogout(Context context) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.putExtra(AUTH_INTENT_ACTION_KEY, LOGOUT);
        context.startService(intent);
    }

    private static void triggerLoginStateBroadcast(Context context) {
        Intent intent = new Intent(LOGIN_STATE_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void showToast(final Context context, @StringRes final int stringId) {
        // Posted to the main looper because onHandleIntent runs on a worker thread and Toast needs
        // a thread with a Looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lint can use this to restrict annotated int parameters to the five action codes; source
     * retention means it is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SIGN_UP_EMAIL, LOGIN_EMAIL, LOGIN_FACEBOOK, PASSWORD_RECOVERY, LOGOUT})
    public @interface AuthenticationAction {
    }

    /**
     * Checked exception used only to send intents with missing extras to the catch block in
     * onHandleIntent.
     */
    private class InvalidIntentException extends Exception {
        public InvalidIntentException(String detailMessage) {
            super(detailMessage);
        }
    }
}
