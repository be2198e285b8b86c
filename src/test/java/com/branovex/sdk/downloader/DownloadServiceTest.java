/*
 * Runs one queued download end to end through the SDK's download service against a local
 * MockWebServer, under Robolectric. Each test queues the response body, starts the server, then
 * calls downloadOneChunk, which builds a Download with a single chunk, saves it through the
 * service, asks the download manager for the next download and polls the service's storage until
 * the record reaches state 3. The tests then check the request the server received and the bytes
 * written to the chunk's local path.
 */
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

    /**
     * Shuts the server down after each test, so its port and any queued responses do not outlive
     * the test.
     */
    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void queuedDownloadIsFetchedAndStoredAsCompleted() throws Exception {
        // Fills the body with a varying byte pattern rather than zeros, so a shifted or truncated
        // file fails assertArrayEquals.
        byte[] media = new byte[20000];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31);
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(media)));
        server.start();
        // Position 0 and length -1: a chunk with no byte range.
        StoredModels.DownloadRecord record = downloadOneChunk("rec-1", 0, -1);

        assertEquals(3, record.state);
        assertTrue(record.chunks[0].loaded);
        // The chunk's URL path reaches the server unchanged.
        assertEquals("/recordings/rec-1/video.mp4", server.takeRequest().getPath());
        assertArrayEquals(media, Files.readAllBytes(new File(folder("rec-1"), "video.mp4").toPath()));
        Context context = RuntimeEnvironment.getApplication();
        // A separate DownloadRepository over the "downloads-storage" directory reads back the same
        // state, so the record is stored there and not only held by the service.
        assertEquals(3, new DownloadRepository(context.getDir("downloads-storage", Context.MODE_PRIVATE)).load("rec-1").state);
    }

    @Test
    public void byteRangeChunkIsStoredAsTheBytesOfItsRange() throws Exception {
        byte[] range = new byte[5000];
        for (int i = 0; i < range.length; i++) {
            range[i] = (byte) (i * 7 + 1);
        }
        // Answers with 206 and only the range's 5000 bytes as the body.
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(range)));
        server.start();
        // A segment that starts 10000 bytes into its file, as a byte-range segment does.
        StoredModels.DownloadRecord record = downloadOneChunk("rec-2", 10000, 5000);

        assertEquals(3, record.state);
        // The request asks for the range from position 10000 with an open end, even though the
        // chunk's length is 5000.
        assertEquals("bytes=10000-", server.takeRequest().getHeader("Range"));
        // The local file holds only the range's bytes, from its start, not placed at offset 10000.
        assertArrayEquals(range, Files.readAllBytes(new File(folder("rec-2"), "video.mp4").toPath()));
    }

    /** Has the service download recording id's one chunk, /recordings/{id}/video.mp4 from position, and returns its stored record. */
    private StoredModels.DownloadRecord downloadOneChunk(String id, long position, long length) throws Exception {
        String url = server.url("/recordings/" + id + "/video.mp4").toString();
        new DownloaderPlugin(null).register();
        DownloadService service = Robolectric.setupService(DownloadService.class);

        Download download = new Download(id, url, folder(id), true);
        DownloadChunk chunk = new DownloadChunk(Uri.parse(url), 4, 0, -1, -1, position, length);
        chunk.localPath = new File(folder(id), "video.mp4").getAbsolutePath();
        download.setChunks(new DownloadChunk[]{chunk});
        download.state = 0;
        service.saveDownload(download);
        // The download is saved in state 0 before the manager is asked for the next one, so the
        // manager finds it queued.
        service.downloadManager.requestNextDownload();

        StoredModels.DownloadRecord record = null;
        // Polls up to 100 times at 100 ms, about ten seconds; if the state never reaches 3, the
        // last record read, possibly null, is returned and the caller's assertions fail.
        for (int i = 0; i < 100; i++) {
            record = service.storage.readRecord(id);
            if (record != null && record.state == 3) {
                break;
            }
            Thread.sleep(100);
        }
        return record;
    }

    /**
     * Each recording's files go in offline/{id} under the app's files directory, a path shared by
     * the chunk's local path and the assertions.
     */
    private static File folder(String id) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline/" + id);
    }
}
