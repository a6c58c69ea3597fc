// Stand-in for the remote PDF pager library's ViewPager (not served here): on creation it
// downloads the PDF at the given URL over HTTP on a background thread into the app's cache dir,
// reporting bytes read and then success or failure to the listener on the main thread.
package pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePdfViewPager extends ViewPager {

    public RemotePdfViewPager(Context context, String url, DownloadListener listener) {
        super(context);
        Handler main = new Handler(Looper.getMainLooper());
        File target = cacheFile(context, url);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int current = done;
                        main.post(() -> listener.onProgressUpdate(current, total));
                    }
                }
                main.post(() -> listener.onSuccess(target.getAbsolutePath(), url));
            } catch (Exception e) {
                main.post(() -> listener.onFailure(e));
            }
        }).start();
    }

    /** Where the PDF of a URL is kept once downloaded. */
    static File cacheFile(Context context, String url) {
        return new File(context.getCacheDir(), "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
    }
}
