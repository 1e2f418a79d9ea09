package com.renvovik.plugin.ali.rtc.imageloader;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image into a file, unless the file is already there, and reports the outcome to
 * its listener on the thread that runs it.
 */
public class DownloadTask implements Runnable {

    private final String filePath;
    private final String url;
    /**
     * run reports to this listener with no check, so it is set before the task runs.
     */
    private ImageDownloadListener listener;

    public DownloadTask(String filePath, String url) {
        this.filePath = filePath;
        this.url = url;
    }

    public void setImageDownloadListener(ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener is called on the thread running this task, not the main thread.
        listener.onDownloadFinish(filePath, download());
    }

    private ImageDownloadListener.DownloadResult download() {
        if (TextUtils.isEmpty(url)) {
            return ImageDownloadListener.DownloadResult.URL_EMPTY;
        }
        File file = new File(filePath);
        // An existing file counts as done without reading it. A file only appears here through the
        // rename of a finished download.
        if (file.exists()) {
            return ImageDownloadListener.DownloadResult.FILE_EXISTS;
        }
        file.getParentFile().mkdirs();
        // Written under a temporary name first, so a broken download leaves no file behind.
        File part = new File(filePath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ImageDownloadListener.DownloadResult.FAILED;
            }
            // -1 when the server sends no length. Then any amount read is accepted below.
            int sumTotal = connection.getContentLength();
            int progress = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    progress += n;
                    // The total passed on is -1 when the length is unknown.
                    listener.onProgressChange(url, progress, sumTotal);
                }
            }
            // A connection closed early ends the stream without an error: short means failed.
            if ((sumTotal < 0 || progress == sumTotal) && part.renameTo(file)) {
                return ImageDownloadListener.DownloadResult.SUCCESSFUL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
            // Runs on every path. After a successful rename the part file no longer exists.
            part.delete();
        }
        return ImageDownloadListener.DownloadResult.FAILED;
    }
}
