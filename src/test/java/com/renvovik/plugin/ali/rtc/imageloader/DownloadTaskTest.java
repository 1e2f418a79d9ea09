/*
 * Runs avatar downloads synchronously and checks the result each one reports. The cases are an
 * empty address, a file already on disk, a full download from a local HTTP server, and a reply cut
 * short. The listener records progress as done/total and stores the final result for run to
 * return.
 */
package com.renvovik.plugin.ali.rtc.imageloader;

import static org.junit.Assert.*;

import com.renvovik.plugin.ali.rtc.PageHost;
import com.renvovik.plugin.ali.rtc.imageloader.ImageDownloadListener.DownloadResult;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Avatar downloads: empty address, cached file, failure, success. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> progress = new ArrayList<>();
    private DownloadResult result;

    @Test
    public void emptyAddressOrCachedFileDownloadsNothing() throws Exception {
        File cached = new File(folder.getRoot(), "avatar/user-7.png");
        // An empty address ends with URL_EMPTY, and no file is made.
        assertEquals(DownloadResult.URL_EMPTY, run(cached, ""));
        assertFalse(cached.exists());

        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2});
        // An existing file wins over the address: the result is FILE_EXISTS and its two bytes stay
        // as written.
        assertEquals(DownloadResult.FILE_EXISTS, run(cached, "http://127.0.0.1:9/never"));
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void goodDownloadFillsTheFileAndAFailedOneLeavesNone() throws Exception {
        byte[] image = new byte[20000];
        // Only the last byte is set, so a copy missing its end would not match.
        image[19999] = 42;
        HttpServer server = PageHost.serve(200, image);
        // This path promises 20000 bytes but sends 10 and closes, so the download ends short.
        server.createContext("/cut.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image, 0, 10);
            exchange.close();
        });
        try {
            File file = new File(folder.getRoot(), "avatar/user-7.png");
            assertEquals(DownloadResult.SUCCESSFUL, run(file, PageHost.url(server, "/a.png")));
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
            // The last progress report counts every one of the 20000 bytes.
            assertEquals("20000/20000", progress.get(progress.size() - 1));

            File cut = new File(folder.getRoot(), "avatar/user-8.png");
            assertEquals(DownloadResult.FAILED, run(cut, PageHost.url(server, "/cut.png")));
            // Only user-7.png remains in the folder, so the failed download left no partial file
            // behind.
            assertEquals(1, cut.getParentFile().list().length);
        } finally {
            server.stop(0);
        }
    }

    private DownloadResult run(File file, String url) {
        DownloadTask task = new DownloadTask(file.getPath(), url);
        task.setImageDownloadListener(new ImageDownloadListener() {
            @Override
            public void onProgressChange(String url, int downloadProgress, int sumTotal) {
                progress.add(downloadProgress + "/" + sumTotal);
            }

            @Override
            public void onDownloadFinish(String filePath, DownloadResult downloadResult) {
                assertEquals(file.getPath(), filePath);
                result = downloadResult;
            }
        });
        // run executes on the test thread, so result is set by the time it returns.
        task.run();
        return result;
    }
}
