/*
 * Holds a Bundle of intent arguments and gives subclasses two shared steps around a download
 * started through start: applyParams copies the header and query bundles from the arguments onto
 * the request factory, and attachSubtitles turns subtitle bundles into text tracks and track
 * downloaders on a finished Download. Subclasses report the outcome through Callback.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.os.Bundle;

import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.player.models.TrackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract class that performs the actual downloads.
 */
public abstract class BaseIntentAction {
    protected final Bundle args;

    protected BaseIntentAction(Bundle args) {
        this.args = args;
    }

    public interface Callback {
        void onSuccess(Download download);

        void onError(Exception e);
    }

    abstract public void start(Context context, RequestPropertiesFactory requestPropertiesFactory, Callback callback);

    final void applyParams(RequestPropertiesFactory httpClient) {
        applyBundles(httpClient, args.getBundle("INTENT_HEADER_PARAMS_BUNDLE"), args.getBundle("INTENT_QUERY_PARAMS_BUNDLE"));
    }

    /**
     * Headers become request properties and query parameters become default properties. A null
     * bundle is skipped, and so is any key whose value is null or not a String, since getString
     * then returns null.
     */
    static void applyBundles(RequestPropertiesFactory httpClient, Bundle headers, Bundle queryParams) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.getString(key);
                if (value != null) {
                    httpClient.setRequestProperty(key, value);
                }
            }
        }
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                String value = queryParams.getString(key);
                if (value != null) {
                    httpClient.setDefaultProperty(key, value);
                }
            }
        }
    }

    /**
     * Does nothing when the subtitle list is missing or empty. Otherwise the new subtitle tracks
     * are placed first, and any tracks and downloads the Download already had are appended after
     * them.
     */
    protected final void attachSubtitles(Download download) {
        // Attach the external subtitles.
        ArrayList<Bundle> subtitleBundles = args.getParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST");
        if (subtitleBundles != null && subtitleBundles.size() != 0) {
            // Counts down once per subtitle so each gets a distinct group index and bitrate limit:
            // with two bundles, the first gets Integer.MAX_VALUE and the second Integer.MAX_VALUE
            // - 1.
            int counter = Integer.MAX_VALUE;
            List<TrackInfo> trackInfos = new ArrayList<>(subtitleBundles.size());
            List<TrackDownloader> trackDownloaders = new ArrayList<>(subtitleBundles.size());
            for (Bundle bundle : subtitleBundles) {
                String name = bundle.getString("INTENT_SUBTITLE_NAME");
                String language = bundle.getString("INTENT_SUBTITLE_LANGUAGE");
                String mimeType = bundle.getString("INTENT_SUBTITLE_MIME_TYPE");
                String url = bundle.getString("INTENT_SUBTITLE_URL");
                TrackInfo trackInfo = new TrackInfo();
                trackInfo.language = language;
                trackInfo.mimeType = mimeType;
                trackInfo.name = name;
                // The subtitle URL is stored in the role field, and this same TrackInfo is handed
                // to its TrackDownloader below.
                trackInfo.role = url;
                trackInfo.selected = true;
                trackInfo.groupIndex = counter;
                trackInfos.add(trackInfo);

                // Counter starts at Integer.MAX_VALUE and is used as the bitrate limit.
                TrackDownloader trackDownloader = new TrackDownloader(trackInfo, download.errorCode);
                trackDownloader.bitrateLimit = counter;
                trackDownloaders.add(trackDownloader);
                counter--;
            }

            if (trackInfos.size() > 0 && download.textTracks != null) {
                // Adopt existing tracks from the URL.
                Collections.addAll(trackInfos, download.textTracks);
            }
            download.setTextTracks(trackInfos);

            if (trackDownloaders.size() > 0 && download.textDownloads != null) {
                // Adopt existing downloads from the URL.
                Collections.addAll(trackDownloaders, download.textDownloads);
            }
            // Replaces the array outright, so textDownloads ends up holding the new downloaders
            // followed by the earlier ones.
            download.textDownloads = trackDownloaders.toArray(new TrackDownloader[trackDownloaders.size()]);
        }
    }

}
