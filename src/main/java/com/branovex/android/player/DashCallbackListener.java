/*
 * Turns timed metadata into HTTP requests. Each event message qualifies if its scheme URI starts
 * with the DASH callback scheme and it carries data. Its data is read as a UTF-8 URL and fetched
 * on a single background thread. Only http and https URLs are requested. The response code is read
 * and logged, and any exception inside the task is logged rather than thrown, so callback failures
 * do not reach the caller. Requests run one at a time, in the order the entries arrive.
 */
package com.branovex.android.player;

import com.branovex.logging.Logger;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.util.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Issues the HTTP callbacks announced by DASH callback event messages.
 */
final class DashCallbackListener implements MetadataListener {
    private boolean disabled;
    /**
     * One worker thread serializes the callbacks, so a slow server delays later callbacks but not
     * the caller of onEntries, which only enqueues work.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onEntries(final List<Metadata.Entry> entries) {
        if (!disabled) {
            for (Metadata.Entry entry : entries) {
                if (entry instanceof EventMessage) {
                    final EventMessage message = (EventMessage) entry;
                    // This is a prefix match, so scheme URIs that extend the callback scheme also
                    // qualify; a null scheme is rejected before the prefix test.
                    boolean isSchemeIdMatching = (message.schemeIdUri != null && message.schemeIdUri.startsWith("urn:mpeg:dash:event:callback"));
                    if (isSchemeIdMatching && message.messageData != null) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                HttpURLConnection connection = null;
                                try {
                                    // An unparsable URL throws MalformedURLException, which the
                                    // catch below logs; connection is still null then, so nothing
                                    // is disconnected.
                                    URL url = new URL(Util.fromUtf8Bytes(message.messageData));
                                    String protocol = url.getProtocol();
                                    if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                                        Logger.warn("DashCallbackListener", "Ignoring dash callback with unsupported scheme: " + protocol);
                                        return;
                                    }
                                    Logger.debug("DashCallbackListener", "Executing dash callback to:" + url.toString());
                                    connection = (HttpURLConnection) url.openConnection();
                                    connection.connect();
                                    // getResponseCode waits for the response status; the body is
                                    // never read, and only the status is logged.
                                    int responseCode = connection.getResponseCode();
                                    Logger.debug("DashCallbackListener", "Dash callback response: " + responseCode);
                                } catch (Exception e) {
                                    Logger.warn("DashCallbackListener", "Error while executing dash callback: " + e.getMessage());
                                } finally {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
