/*
 * Implements every Session call as a task that POSTs form-encoded parameters to the API URL plus a
 * path, and parses the JSON answer with Gson into the requested response type. Each public call
 * builds its parameters through params, which drops null values, and goes through validatedPost.
 * That method first makes sure a current access token is in the StoragePolicy, asking the
 * oauth/token path for an anonymous one when needed, then sends the token as a Bearer header. post
 * does the HTTP work for both kinds of task and turns any status of 400 or above into an
 * ApiException carrying the parsed error body.
 */
package io.ralvora.sdk.internal;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import io.ralvora.sdk.ApiTask;
import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.sdk.Session;
import io.ralvora.sdk.StoragePolicy;
import io.ralvora.sdk.objects.Category;
import io.ralvora.sdk.objects.CategoryFetchOptions;
import io.ralvora.sdk.objects.CollectionType;
import io.ralvora.sdk.objects.Ralvora;
import io.ralvora.sdk.response.CategoriesResponse;
import io.ralvora.sdk.response.CreateRalvoraResponse;
import io.ralvora.sdk.response.ErrorResponse;
import io.ralvora.sdk.response.GenericApiResponse;
import io.ralvora.sdk.response.ImojisResponse;
import io.ralvora.sdk.response.OAuthTokenResponse;
import io.ralvora.sdk.response.RalvoraAttributionsResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Makes each Session call as a POST to the API, with the access token stored through the
 * StoragePolicy under "t" ("r" refresh token, "e" expiry in milliseconds).
 */
public class ApiSession implements Session {

    /**
     * Shared by all sessions and requests to parse both success and error bodies.
     */
    private static final Gson GSON = new Gson();

    /**
     * Holds the token, refresh token and expiry between calls; each validatedPost task reads these
     * values and may rewrite them.
     */
    protected final StoragePolicy storagePolicy;

    public ApiSession(@NonNull StoragePolicy storagePolicy) {
        this.storagePolicy = storagePolicy;
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> getFeaturedImojis() {
        // A null limit is dropped by params, so no numResults parameter is sent.
        return getFeaturedImojis(null);
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> getFeaturedImojis(@Nullable Integer limit) {
        return validatedPost("imojis/featured/fetch", ImojisResponse.class, params("numResults", limit), null);
    }

    @NonNull
    @Override
    public ApiTask<CategoriesResponse> getRalvoraCategories(@NonNull Category.Classification classification) {
        // params sends the enum's toString, which is its constant name, such as Trending.
        return validatedPost("imojis/categories/fetch", CategoriesResponse.class,
                params("classification", classification), null);
    }

    @NonNull
    @Override
    public ApiTask<CategoriesResponse> getRalvoraCategories(@NonNull CategoryFetchOptions fetchOptions) {
        // Only the classification of the options is used.
        return getRalvoraCategories(fetchOptions.getClassification());
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> getCollectedImojis(@Nullable CollectionType collectionType) {
        // A null type sends no collectionType parameter.
        return validatedPost("user/imojis/collection/fetch", ImojisResponse.class,
                params("collectionType", collectionType), null);
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> fetchImojisByIdentifiers(@NonNull List<String> ralvoraIdentifiers) {
        // Identifiers go as one comma-joined value; for example, a and b become ids=a%2Cb once
        // form-encoded.
        return validatedPost("imojis/fetchMultiple", ImojisResponse.class,
                params("ids", TextUtils.join(",", ralvoraIdentifiers)), null);
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> searchImojis(@NonNull String keyword, @Nullable String locale) {
        return searchImojis(keyword, locale, null, null);
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> searchImojis(@NonNull String keyword, @Nullable String locale, @Nullable Integer offset, @Nullable Integer limit) {
        // locale, offset and limit are each dropped when null, so searchImojis(keyword, null)
        // sends only query.
        return validatedPost("imojis/search", ImojisResponse.class,
                params("query", keyword, "locale", locale, "offset", offset, "numResults", limit), null);
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> searchImojisWithSentence(@NonNull String sentence) {
        return searchImojisWithSentence(sentence, null);
    }

    @NonNull
    @Override
    public ApiTask<ImojisResponse> searchImojisWithSentence(@NonNull String sentence, @Nullable Integer maxNumTypes) {
        return validatedPost("imojis/sentence/search", ImojisResponse.class,
                params("sentence", sentence, "numResults", maxNumTypes), null);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> addRalvoraToUserCollection(@NonNull String ralvoraIdentifier) {
        return validatedPost("user/imojis/collection/add", GenericApiResponse.class,
                params("imojiId", ralvoraIdentifier), null);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> removeRalvora(@NonNull Ralvora ralvora) {
        return validatedPost("user/imojis/remove", GenericApiResponse.class,
                params("imojiId", ralvora.getIdentifier()), null);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> markRalvoraUsage(@NonNull Ralvora ralvora, @Nullable String analyticsId) {
        return markRalvoraUsage(ralvora.getIdentifier(), analyticsId);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> markRalvoraUsage(@NonNull String ralvoraIdentifier, @Nullable String analyticsId) {
        return validatedPost("analytics/imoji/sent", GenericApiResponse.class,
                params("imojiId", ralvoraIdentifier, "originIdentifier", analyticsId), null);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> reportRalvoraAsAbusive(@NonNull Ralvora ralvora, @Nullable String reason) {
        return reportRalvoraAsAbusive(ralvora.getIdentifier(), reason);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> reportRalvoraAsAbusive(@NonNull String ralvoraIdentifier, @Nullable String reason) {
        return validatedPost("imoji/report", GenericApiResponse.class,
                params("imojiId", ralvoraIdentifier, "reason", reason), null);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> setUserDemographicsData(@Nullable String gender, @Nullable Double latitude, @Nullable Double longitude, @Nullable Date birthday) {
        // Formatted as yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the device
        // locale.
        String date = birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday);
        return validatedPost("user/demographics", GenericApiResponse.class,
                params("gender", gender, "latitude", latitude, "longitude", longitude, "birthday", date), null);
    }

    @NonNull
    @Override
    public ApiTask<GenericApiResponse> updateRalvoraByIdentifier(@NonNull String ralvoraIdentifier, @NonNull String callbackUrl) {
        return validatedPost("imoji/update", GenericApiResponse.class,
                params("imojiId", ralvoraIdentifier, "callbackUrl", callbackUrl), null);
    }

    @NonNull
    @Override
    public ApiTask<RalvoraAttributionsResponse> fetchAttributionByRalvoraIdentifiers(@NonNull List<String> identifiers) {
        return validatedPost("imojis/attribution/fetch", RalvoraAttributionsResponse.class,
                params("ids", TextUtils.join(",", identifiers)), null);
    }

    @NonNull
    @Override
    public ApiTask<CreateRalvoraResponse> createRalvoraWithRawImage(@NonNull Bitmap bitmap, @NonNull Bitmap miniatureBitmap, @Nullable List<String> tags) {
        // Both images go as Base64 PNG text inside the form body; tags are comma-joined, and left
        // out when null.
        return validatedPost("imoji/create", CreateRalvoraResponse.class,
                params("image", encodePng(bitmap), "preview", encodePng(miniatureBitmap),
                        "tags", tags == null ? null : TextUtils.join(",", tags)), null);
    }

    /**
     * A POST with the session's access token. When none is stored, or it has expired, an
     * anonymous one is asked for and stored first.
     */
    @NonNull
    protected <T> ApiTask<T> validatedPost(@NonNull final String path, @NonNull final Class<T> type,
                                           @NonNull final Map<String, String> params,
                                           @Nullable final Map<String, String> headers) {
        return new ApiTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // A stored token is reused only while its expiry under "e" is later than now; an
                // expiry equal to now counts as expired.
                String token = storagePolicy.getString("t");
                if (token == null || storagePolicy.getLong("e") <= System.currentTimeMillis()) {
                    // The anonymous token is requested with Basic client credentials through post
                    // directly, so this does not recurse into validatedPost. If this request
                    // fails, its exception leaves call before anything is stored, and the task
                    // fails.
                    OAuthTokenResponse anonymous = post("oauth/token", OAuthTokenResponse.class,
                            params("grant_type", "client_credentials"),
                            Collections.singletonMap("Authorization", oauthCredentialsHeader()));
                    // All three values are stored before the main request, so later tasks reuse
                    // this token until it expires.
                    storagePolicy.putString("t", anonymous.getAccessToken());
                    storagePolicy.putString("r", anonymous.getRefreshToken());
                    storagePolicy.putLong("e", anonymous.getExpiration());
                    token = anonymous.getAccessToken();
                }
                Map<String, String> allHeaders = new HashMap<>();
                if (headers != null) {
                    allHeaders.putAll(headers);
                }
                // Set after the caller's headers, so it replaces any Authorization header they
                // passed.
                allHeaders.put("Authorization", "Bearer " + token);
                return post(path, type, params, allHeaders);
            }
        });
    }

    /**
     * A plain POST, with only the headers given.
     */
    @NonNull
    protected <T> ApiTask<T> makePostRequest(@NonNull final String path, @NonNull final Class<T> type,
                                             @NonNull final Map<String, String> params,
                                             @Nullable final Map<String, String> headers) {
        // Unlike validatedPost, adds no Authorization header and never reads or writes the stored
        // token.
        return new ApiTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return post(path, type, params, headers);
            }
        });
    }

    /**
     * The client id and API token as HTTP Basic credentials.
     */
    @NonNull
    protected String oauthCredentialsHeader() {
        // The client id and API token from RalvoraSDK are joined with a colon and Base64-encoded
        // without line breaks, giving "Basic " followed by the encoded text.
        String credentials = RalvoraSDK.getInstance().getClientId() + ":" + RalvoraSDK.getInstance().getApiToken();
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static <T> T post(String path, Class<T> type, Map<String, String> params,
                              @Nullable Map<String, String> headers) throws IOException, ApiException {
        // Each name and value is URL-encoded as UTF-8, and pairs are joined with &; query "cat
        // face" with locale "en" gives query=cat+face and locale=en joined by &, in the map's
        // iteration order, which is not fixed.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // The path is appended directly to the API URL, so that URL must end with a separator for
        // paths such as imojis/search to resolve.
        HttpURLConnection connection = (HttpURLConnection) new URL(RalvoraSDK.getInstance().getApiUrl() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            // setDoOutput allows the body to be written; the content type declares the body as
            // form-encoded.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Statuses below 400 count as success and are read from the input stream; from 400 up,
            // the body comes from the error stream.
            boolean ok = connection.getResponseCode() < 400;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                if (!ok) {
                    // Thrown inside the try-with-resources, so the reader is closed before the
                    // exception leaves.
                    throw new ApiException(GSON.fromJson(reader, ErrorResponse.class));
                }
                return GSON.fromJson(reader, type);
            }
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * Pairs of name and value; null values are left out.
     */
    private static Map<String, String> params(Object... namesAndValues) {
        // Arguments must come as name, value pairs with String names, and values are sent by
        // toString; params("offset", 0, "numResults", null) gives only offset=0. An odd count
        // throws when the last name has no value.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                params.put((String) namesAndValues[i], namesAndValues[i + 1].toString());
            }
        }
        return params;
    }

    private static String encodePng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 on one line before it is form-encoded into the body.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
