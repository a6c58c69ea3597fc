// Stand-in for the remote PDF pager library's page adapter (not served here): renders the pages
// of a downloaded PDF (a local path, or the URL the pager downloaded) with Android's PdfRenderer
// into ImageViews, keeping rendered pages in a bitmap cache.
package pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Opens the PDF at the path, or else the pager's cache file for that URL. Each page is drawn on
 * white at screen width with its own aspect ratio. Four cache slots, chosen by position mod 4, let
 * pages be shown again without rendering them anew.
 */
public class PdfPagerAdapter extends PagerAdapter {
    private final Context context;
    public PdfRenderer renderer;
    public PdfBitmapCache bitmapCache = new PdfBitmapCache(4);

    public PdfPagerAdapter(Context context, String pdf) {
        this.context = context;
        File file = new File(pdf);
        if (!file.exists()) {
            file = RemotePdfViewPager.cacheFile(context, pdf);
        }
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open PDF " + file, e);
        }
    }

    @Override
    public int getCount() {
        return renderer.getPageCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Bitmap bitmap = bitmapCache.get(position);
        if (bitmap == null) {
            PdfRenderer.Page page = renderer.openPage(position);
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            bitmapCache.put(position, bitmap);
        }
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
