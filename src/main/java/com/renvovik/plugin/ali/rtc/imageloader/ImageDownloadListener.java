/*
 * Callback for an image download: progress updates keyed by URL, then a finish call with the file
 * path and one of four outcomes.
 */
package com.renvovik.plugin.ali.rtc.imageloader;

public interface ImageDownloadListener
{
    public void onProgressChange(String url, int downloadProgress, int sumTotal);
    public void onDownloadFinish(String filePath, DownloadResult result);
    public enum DownloadResult
    {
        SUCCESSFUL,
        FAILED,
        URL_EMPTY,
        FILE_EXISTS,
    }
}
