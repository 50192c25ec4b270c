package io.ralvora.sdk;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * One API request, run off the main thread; its result or error comes back on the main thread.
 */
public class ApiTask<T> {

    private final Callable<T> request;

    public ApiTask(@NonNull Callable<T> request) {
        this.request = request;
    }

    /**
     * A failed request reaches onError as an Exception whose cause is the ExecutionException of
     * the request, and whose cause in turn is what the request threw (an ApiException for an error
     * that the server answered).
     */
    public void executeAsyncTask(@NonNull final WrappedAsyncTask<T> callback) {
        final FutureTask<T> future = new FutureTask<>(request);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                future.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void ignored) {
                T result;
                try {
                    result = future.get();
                } catch (ExecutionException | InterruptedException e) {
                    callback.onError(new Exception("API request failed", e));
                    return;
                }
                callback.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static abstract class WrappedAsyncTask<T> {

        protected abstract void onPostExecute(T result);

        protected void onError(@NonNull Throwable error) {
            Log.e("ApiTask", "API request failed", error);
        }
    }
}
