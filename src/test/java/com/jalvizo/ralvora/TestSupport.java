package com.jalvizo.ralvora;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import io.ralvora.sdk.ApiTask;
import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.stub.ApiServer;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the API server replacement at the app's API address, once, and initialises the SDK as
 * MainActivity does; and waits for what the main looper and the server answer.
 */
public class TestSupport {

    private static ApiServer server;

    public static ApiServer server() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getString(R.string.ralvora_api_url);
        if (server == null) {
            server = new ApiServer().start(Uri.parse(url).getPort());
        }
        // FileProvider keeps each authority's roots, from an earlier test's data folder.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        RalvoraSDK.initialize(url, UUID.fromString(app.getString(R.string.ralvora_client_id)),
                app.getString(R.string.ralvora_api_token));
        return server;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The task's result; its error, if it fails, is thrown. */
    public static <T> T await(ApiTask<T> task) throws Throwable {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        task.executeAsyncTask(new ApiTask.WrappedAsyncTask<T>() {
            @Override
            protected void onPostExecute(T result) {
                outcome.set(new Object[]{result});
            }

            @Override
            protected void onError(Throwable error) {
                outcome.set(error);
            }
        });
        waitFor(() -> outcome.get() != null);
        if (outcome.get() instanceof Throwable) {
            throw (Throwable) outcome.get();
        }
        @SuppressWarnings("unchecked")
        T result = (T) ((Object[]) outcome.get())[0];
        return result;
    }

    /** The session's access token, which the server knows its user by. */
    public static String accessToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ralvora_sdk", 0).getString("t", null);
    }

    /** The first view of the type in the tree, breadth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
