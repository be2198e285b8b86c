package com.branovex.sdk.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * A queued download goes through the SDK's DownloadService and DownloadHandler: its file is
 * fetched from a server and the download is stored as completed, with its chunk loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void queuedDownloadIsFetchedAndStoredAsCompleted() throws Exception {
        byte[] media = new byte[20000];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31);
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(media)));
        server.start();
        String url = server.url("/recordings/rec-1/video.mp4").toString();

        new DownloaderPlugin(null).register();
        DownloadService service = Robolectric.setupService(DownloadService.class);

        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "offline/rec-1");
        Download download = new Download("rec-1", url, folder, true);
        DownloadChunk chunk = new DownloadChunk(Uri.parse(url), 4, 0, -1, -1, 0, -1);
        chunk.localPath = new File(folder, "video.mp4").getAbsolutePath();
        download.setChunks(new DownloadChunk[]{chunk});
        download.state = 0;
        service.saveDownload(download);
        service.downloadManager.requestNextDownload();

        StoredModels.DownloadRecord record = null;
        for (int i = 0; i < 100; i++) {
            record = service.storage.readRecord("rec-1");
            if (record != null && record.state == 3) {
                break;
            }
            Thread.sleep(100);
        }

        assertEquals(3, record.state);
        assertTrue(record.chunks[0].loaded);
        assertEquals("/recordings/rec-1/video.mp4", server.takeRequest().getPath());
        assertArrayEquals(media, Files.readAllBytes(new File(folder, "video.mp4").toPath()));
        assertEquals(3, new DownloadRepository(context.getDir("downloads-storage", Context.MODE_PRIVATE)).load("rec-1").state);
    }

    @Test
    public void byteRangeChunkIsStoredAsTheBytesOfItsRange() throws Exception {
        byte[] range = new byte[5000];
        for (int i = 0; i < range.length; i++) {
            range[i] = (byte) (i * 7 + 1);
        }
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(range)));
        server.start();
        String url = server.url("/recordings/rec-2/video.mp4").toString();

        new DownloaderPlugin(null).register();
        DownloadService service = Robolectric.setupService(DownloadService.class);

        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "offline/rec-2");
        Download download = new Download("rec-2", url, folder, true);
        // A segment that starts 10000 bytes into its file, as a byte-range segment does.
        DownloadChunk chunk = new DownloadChunk(Uri.parse(url), 4, 0, -1, -1, 10000, 5000);
        chunk.localPath = new File(folder, "video.mp4").getAbsolutePath();
        download.setChunks(new DownloadChunk[]{chunk});
        download.state = 0;
        service.saveDownload(download);
        service.downloadManager.requestNextDownload();

        StoredModels.DownloadRecord record = null;
        for (int i = 0; i < 100; i++) {
            record = service.storage.readRecord("rec-2");
            if (record != null && record.state == 3) {
                break;
            }
            Thread.sleep(100);
        }

        assertEquals(3, record.state);
        assertEquals("bytes=10000-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(range, Files.readAllBytes(new File(folder, "video.mp4").toPath()));
    }
}
