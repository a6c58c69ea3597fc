// Stand-in for the remote PDF pager library's bitmap cache (not served here): a few slots of
// rendered pages, each slot holding the page whose position maps to it.
package pdfviewer;

import android.graphics.Bitmap;

public class PdfBitmapCache {
    public final int size;
    public final Bitmap[] bitmaps;
    private final int[] positions;

    public PdfBitmapCache(int size) {
        this.size = size;
        this.bitmaps = new Bitmap[size];
        this.positions = new int[size];
    }

    Bitmap get(int position) {
        int slot = position % size;
        return bitmaps[slot] != null && positions[slot] == position ? bitmaps[slot] : null;
    }

    void put(int position, Bitmap bitmap) {
        int slot = position % size;
        bitmaps[slot] = bitmap;
        positions[slot] = position;
    }
}
