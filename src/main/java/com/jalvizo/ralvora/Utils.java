package com.jalvizo.ralvora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static final int CAMERA_REQUEST_CODE = 4202;

    private static final String FILE_PROVIDER_AUTHORITY = "com.jalvizo.ralvora.fileprovider";

    public static void setUserLoggedIn(Context context, boolean isLoggedIn) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", isLoggedIn).apply();
    }

    public static boolean isUserLoggedIn(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false);
    }

    /**
     * The cache file that a sticker is written to, named by its file id.
     */
    public static File getImageFileFromCache(Context context, long fileId) {
        return new File(context.getCacheDir(), "sticker_" + fileId + ".png");
    }

    /**
     * A content Uri of the cache file, which other apps may read when granted.
     */
    public static Uri getImageUriFromCache(Context context, long fileId) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, getImageFileFromCache(context, fileId));
    }

    /**
     * Copies the cache file into the device's pictures.
     * @return 0 on success, 1 when the file could not be copied
     */
    public static int saveImage(Context context, long fileId) {
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        pictures.mkdirs();
        File cached = getImageFileFromCache(context, fileId);
        try (InputStream in = new FileInputStream(cached);
             OutputStream out = new FileOutputStream(new File(pictures, cached.getName()))) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /**
     * The file that the camera writes its photo to.
     */
    public static Uri getCameraPhotoUri(Context context) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(context.getCacheDir(), "camera_photo.jpg"));
    }

    /**
     * Asks the camera app for a photo, answered to the activity's onActivityResult with
     * CAMERA_REQUEST_CODE; the photo is then at getCameraPhotoUri.
     */
    public static void sendCameraIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraPhotoUri(activity));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }
}
