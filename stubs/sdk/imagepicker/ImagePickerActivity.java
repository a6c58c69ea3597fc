// Stand-in for the image picker library's screen (not served here): asks the system picker for an
// image, crops and scales it to the max size, compresses it under the size limit into the cache
// dir and returns RESULT_OK with its Uri and "extra.file_path"; 64 with "extra.error" on failure,
// RESULT_CANCELED when nothing was picked.
package imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Starts the system picker only on a fresh start, not after recreation, then finishes with
 * RESULT_OK and the file, RESULT_ERROR (64) with the error text, or RESULT_CANCELED. process reads
 * the builder's extras and can centre-crop to the max aspect ratio, which is square when either
 * max is 0. It scales down to fit and writes PNG, falling back to JPEG at quality 100, 90 and so
 * on while over the limit. The file goes to the cache.
 */
public class ImagePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                File file = process(data.getData());
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file))
                        .putExtra(ImagePicker.EXTRA_FILE_PATH, file.getAbsolutePath()));
            } catch (Exception e) {
                setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, e.toString()));
            }
        }
        finish();
    }

    private File process(Uri uri) throws IOException {
        Intent in = getIntent();
        int maxWidth = in.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = in.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        int maxBytes = in.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0) * 1024;

        Bitmap bitmap;
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (in.getBooleanExtra(ImagePicker.EXTRA_CROP, false)) {
            boolean square = in.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)
                    || maxWidth <= 0 || maxHeight <= 0;
            float aspect = square ? 1f : (float) maxWidth / maxHeight;
            int cropWidth = Math.min(width, Math.round(height * aspect));
            int cropHeight = Math.min(height, Math.round(cropWidth / aspect));
            bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight);
            width = cropWidth;
            height = cropHeight;
        }
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) scale = Math.min(scale, (float) maxWidth / width);
        if (maxHeight > 0 && height > maxHeight) scale = Math.min(scale, (float) maxHeight / height);
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }

        // PNG when it fits under the limit, else JPEG at the highest quality that does.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String extension = ".png";
        for (int quality = 100; maxBytes > 0 && bytes.size() > maxBytes && quality > 0; quality -= 10) {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            extension = ".jpg";
        }
        File dir = new File(getCacheDir(), "image_picker");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + extension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return file;
    }
}
