// Stand-in for the image picker library (not served here): a builder that starts
// ImagePickerActivity for a result with the chosen settings.
package imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    static final int REQUEST_CODE = 4001;
    public static final int RESULT_ERROR = 64;
    static final String EXTRA_FILE_PATH = "extra.file_path";
    static final String EXTRA_ERROR = "extra.error";

    static final String EXTRA_CROP = "extra.crop";
    static final String EXTRA_CROP_SQUARE = "extra.crop_square";
    static final String EXTRA_MAX_SIZE_KB = "extra.max_size_kb";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        /** Crops the picked image around its centre to the max size's aspect ratio. */
        public boolean crop;
        /** With crop, crops to a square instead. */
        public boolean cropSquare;
        public int maxWidth;
        public int maxHeight;
        private int maxSizeKb;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The result file is kept under this many kilobytes. */
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_CROP, crop)
                    .putExtra(EXTRA_CROP_SQUARE, cropSquare)
                    .putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
