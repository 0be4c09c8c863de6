package de.lorvenix.gba.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import de.lorvenix.gba.GbaApplication;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Image files for camera and gallery results: where they go, how they are scaled and stored.
 */
public class CameraHelper {

    /**
     * Called once per decode pass, so each call must return a new stream from the start.
     */
    public interface StreamProvider {
        InputStream getInputStream() throws Exception;
    }

    /**
     * A new JPEG file name in the app's pictures dir (cache dir without external storage); the
     * file itself is not created. Its path is kept in the default Paper book under key.
     */
    public static File createImageFile(String key) {
        GbaApplication app = GbaApplication.getInstance();
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = app.getCacheDir();
        }
        // The result is ignored; mkdirs also returns false when the directory already exists.
        dir.mkdirs();
        // A random UUID keeps names from colliding between calls.
        File file = new File(dir, "IMG_" + UUID.randomUUID() + ".jpg");
        // The path can be read back later by key without keeping the File.
        Paper.book().write(key, file.getAbsolutePath());
        return file;
    }

    public static Intent createGalleryIntent(String key) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static Intent createCameraIntent(String key, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app read and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least reqWidth x
     * reqHeight; the stream is opened twice (bounds, then pixels).
     */
    public static Bitmap decodeSampledBitmapFromStream(StreamProvider provider, int reqWidth, int reqHeight) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass allocates no pixels; it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        try (InputStream in = provider.getInputStream()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        // For 4000x3000 and 1000x1000 this gives 2: at 4 the height would be 750. A failed bounds
        // decode leaves the size at 1.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = provider.getInputStream()) {
            // Returns null when the stream cannot be decoded.
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static void compressToFile(Bitmap bitmap, File file, int quality) throws IOException {
        if (bitmap == null) {
            throw new IOException("no image to write to " + file);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // quality is the JPEG quality from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /**
     * Scales the camera's picture down to fit width x height and rewrites it as JPEG in place.
     */
    public static void processCameraResult(final File file, int width, int height, int quality) throws Exception {
        Bitmap bitmap = decodeSampledBitmapFromStream(new StreamProvider() {
            @Override
            public InputStream getInputStream() throws Exception {
                return new FileInputStream(file);
            }
        }, width, height);
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        // The smaller ratio keeps the aspect ratio: 2000x1500 into 1000x1000 gives 0.5 and becomes
        // 1000x750.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Never scaled up.
        if (scale < 1) {
            // Math.max keeps each side at least 1 pixel.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // Overwrites the camera's original file.
        compressToFile(bitmap, file, quality);
    }
}
