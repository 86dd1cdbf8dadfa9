// Stand-in for Android-Image-Cropper's CropImageActivity: picks an image, crops it to the aspect ratio and size asked, returns it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a content picker, then crops the chosen image with no user input and returns it as a
 * cache-file URI, whereas the library shows a crop screen the user adjusts.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) setTitle(title);
        if (savedInstanceState == null) {
            // Only a get-content picker is offered here, while the library's picker chooser also
            // offers the camera.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                setResult(RESULT_OK, new Intent().setData(crop(data.getData())));
            } catch (IOException | RuntimeException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Writes the picked image, cut to the aspect ratio and shrunk into the requested size, to a file of the cache dir. */
    private Uri crop(Uri source) throws IOException {
        File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            // not decodable here: the picked file is returned as it is
            try (InputStream in = getContentResolver().openInputStream(source); OutputStream o = new FileOutputStream(out)) {
                if (in == null) throw new IOException("Cannot open " + source);
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
            }
            return Uri.fromFile(out);
        }
        Intent options = getIntent();
        int ax = options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), ay = options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (ax > 0 && ay > 0) {
            // the largest centred rectangle with that ratio
            if ((long) w * ay > (long) h * ax) w = h * ax / ay; else h = w * ay / ax;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, Math.max(w, 1), Math.max(h, 1));
        }
        int rw = options.getIntExtra(CropImage.EXTRA_WIDTH, 0), rh = options.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (rw > 0 && rh > 0 && (bitmap.getWidth() > rw || bitmap.getHeight() > rh)) {
            float scale = Math.min((float) rw / bitmap.getWidth(), (float) rh / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        try (OutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return Uri.fromFile(out);
    }
}
