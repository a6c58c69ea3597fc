// Stand-in for the remote PDF pager library's download listener (not served here): told of the
// download's progress, then of its success or failure, on the main thread.
package pdfviewer;

public interface DownloadListener {
    void onSuccess(String filePath, String url);

    void onFailure(Exception error);

    void onProgressUpdate(int progress, int total);
}
