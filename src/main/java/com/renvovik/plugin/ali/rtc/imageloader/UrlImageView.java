package com.renvovik.plugin.ali.rtc.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.File;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class UrlImageView extends AppCompatImageView implements ImageDownloadListener
{

    private String path;
    private DownloadTask downloadTask;
    private String lastFilePath;

    public UrlImageView(Context context)
    {
        super(context);

        // Cached avatars live under the app's external cache dir, or under its own cache dir while
        // external storage is unavailable.
        path = cacheDir().getPath()+"/avatar/";
    }

    public UrlImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        path = cacheDir().getPath()+"/avatar/";
    }

    public UrlImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        path = cacheDir().getPath()+"/avatar/";
    }

    private File cacheDir()
    {
        File dir = getContext().getExternalCacheDir();
        return dir != null ? dir : getContext().getCacheDir();
    }

    public void loadUrl(String imgName , String url)
    {
        // The file name is derived from imgName, so the same name reuses the same cached file.
        String filePath = path + imgName + ".png";
        lastFilePath = filePath;

        downloadTask = new DownloadTask(filePath, url);
        downloadTask.setImageDownloadListener(this);

        // The download runs on a new thread for every call; an earlier task is not stopped, but
        // only the latest call's file is shown.
        new Thread(downloadTask).start();
    }

    @Override
    public void onProgressChange(String url, int downloadProgress, int sumTotal)
    {

    }

    @Override
    public void onDownloadFinish(String filePath, DownloadResult result)
    {
        // Decoding yields null if the file is missing or unreadable, which clears the image.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        // The download task calls back on its own thread; the view is changed on the main thread.
        post(() -> {
            if (filePath.equals(lastFilePath)) setImageBitmap(bitmap);
        });
    }
}
