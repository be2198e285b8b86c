package mobi.zennotix.android.medialaan.stievie.database.offline_ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import rx.Completable;
import rx.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.providers.OfflineAdsContentProvider;

/**
 * Reads and deletes rows held by OfflineAdsContentProvider, keyed by download id and by ad url.
 */
public final class OfflineAdStore {

    // <editor-fold desc="Singleton">

    private static OfflineAdStore instance;

    private OfflineAdStore() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OfflineAdStore getInstance() {
        if (instance == null) {
            instance = new OfflineAdStore();
        }
        return instance;
    }

    // </editor-fold>

    /**
     * @param context    the {@link Context} used to connect to the {@link mobi.zennotix.android.medialaan.stievie.providers.OfflineAdsContentProvider}.
     * @param downloadId the downloadId of the advertisements we need to find offline counterparts for.
     * @return Returns an observable that delivers a list of {@link OfflineAd}s that correspond with the provided downloadId.
     */

    public static Observable<List<OfflineAd>> queryByDownloadId(Context context, String downloadId) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        if (TextUtils.isEmpty(downloadId)) {
            return Observable.error(new IllegalArgumentException("downloadIds may not be null or empty."));
        }

        // The download id is passed as a path segment of contentUri, not as a selection.
        Uri uri = Uri.withAppendedPath(OfflineAdsContentProvider.contentUri, downloadId);

        return CursorQuery.query(context,
                OfflineAd.class,
                uri,
                false)
                .distinctUntilChanged();
    }

    /**
     * @param context     the {@link Context} used to connect to the {@link mobi.zennotix.android.medialaan.stievie.providers.OfflineAdsContentProvider}.
     * @param downloadIds a list of downloadIds of the advertisements we need to find offline counterparts for.
     * @return Returns an observable that delivers a list of {@link OfflineAd}s that correspond with the provided downloadIds.
     */

    private static Observable<List<OfflineAd>> queryByDownloadIds(Context context, String... downloadIds) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        if (downloadIds == null || downloadIds.length == 0) {
            return Observable.error(new IllegalArgumentException("downloadIds may not be null or empty."));
        }


        // Each id is wrapped in double quotes before joining. For example, ids a and b give
        // download_id IN ("a","b").
        String[] quotedDownloadIds = new String[downloadIds.length];
        for (int i = 0; i < downloadIds.length; i++) {
            quotedDownloadIds[i] = "\"" + downloadIds[i] + "\"";
        }


        Uri uri = OfflineAdsContentProvider.contentUri;
        String where = "download_id IN (" + TextUtils.join(",", quotedDownloadIds) + ")";

        return CursorQuery
                .query(context, OfflineAd.class, uri, false, where, null).distinctUntilChanged();
    }

    /**
     * Removes all OfflineAds associated with the provided list of downloadIds.
     *
     * @param context     the {@link Context} used to connect to the provider.
     * @param downloadIds the list of downloadIds of which the OfflineAds will be removed.
     * @return Returns an observable that delivers the removed {@link OfflineAd}s whose url is not used by any remaining {@link OfflineAd}.
     */

    public final Observable<List<OfflineAd>> removeByDownloadIds(Context context, String... downloadIds) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        if (downloadIds == null || downloadIds.length == 0) {
            return Observable.error(new IllegalArgumentException("downloadIds may not be null or empty."));
        }

        // The ads are read before anything is deleted, so the removed rows can still be returned
        // and checked for shared urls afterwards. Without stored ads nothing is removed.
        return queryByDownloadIds(context, downloadIds)
                .flatMap(ads -> ads.isEmpty() ? Observable.just(ads) : removeAds(context, downloadIds, ads));
    }

    /**
     * The order matters. First the rows for downloadIds are deleted. Then the remaining ads that
     * use the same urls are looked up. Only the removed ads whose url no remaining ad uses are
     * returned. If no row matched the delete, that step reports an IllegalArgumentException.
     */
    private Observable<List<OfflineAd>> removeAds(Context context, String[] downloadIds, List<OfflineAd> ads) {
        return removeAdsWithDownloadIds(context, downloadIds)
                .andThen(Observable.just(ads))
                .map(o -> collectAdUrls(ads))
                .flatMap(adUrls -> queryByAdUrls(context, adUrls))
                .map(orphansAdsWithSharedFiles -> excludeAds(ads, orphansAdsWithSharedFiles));
    }

    /**
     * The argument is the list read before the delete. Duplicate urls are kept.
     */
    private static String[] collectAdUrls(List<OfflineAd> ads) {
        List<String> adUrls = new ArrayList<>();
        for (OfflineAd ad : ads) {
            adUrls.add(ad.url);
        }
        return adUrls.toArray(new String[adUrls.size()]);
    }

    // keeps the ads whose url is not used by any of the other ads
    private static List<OfflineAd> excludeAds(List<OfflineAd> allOrphanAds, List<OfflineAd> adsSharingFiles) {
        List<OfflineAd> filesToDelete = new ArrayList<>();
        // Example: the removed ads have urls u1 and u2, and a remaining ad still uses u2. Only the
        // u1 ad is returned.
        for (OfflineAd ad : allOrphanAds) {
            if (!containsUrl(adsSharingFiles, ad.url)) {
                filesToDelete.add(ad);
            }
        }
        return filesToDelete;
    }

    /**
     * Matching is exact string equality on url.
     */
    private static boolean containsUrl(List<OfflineAd> adsSharingFiles, String url) {
        boolean containsUrl = false;
        for (OfflineAd ad : adsSharingFiles) {
            if (ad.url.equals(url)) {
                containsUrl = true;
                break;
            }
        }
        return containsUrl;
    }

    /**
     * Looks up ads whose url is in adUrls. An empty array is rejected with
     * IllegalArgumentException.
     */
    private Observable<List<OfflineAd>> queryByAdUrls(Context context, String[] adUrls) {

        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        if (adUrls == null || adUrls.length == 0) {
            return Observable.error(new IllegalArgumentException("adUrls may not be null or empty."));
        }

        // The quotes are written into adUrls in place, so the caller's array is changed.
        for (int i = 0; i < adUrls.length; i++) {
            adUrls[i] = "\"" + adUrls[i] + "\"";
        }
        // The quoted list is formatted by Arrays.toString and encoded as one path segment. For
        // example, u1 and u2 give ["u1", "u2"].
        Uri uri = Uri.withAppendedPath(OfflineAdsContentProvider.byAdUrlUri, Arrays.toString(adUrls));

        return CursorQuery
                .query(context, OfflineAd.class, uri, false).distinctUntilChanged();

    }

    /**
     * Deletes every row whose download_id is in the list.
     */
    private Completable removeAdsWithDownloadIds(Context context, String[] downloadIds) {
        if (context == null) {
            return Completable.error(new IllegalArgumentException("Context may not be null."));
        }
        if (downloadIds == null || downloadIds.length == 0) {
            return Completable.error(new IllegalArgumentException("downloadId may not be null or empty."));
        }

        String[] quotedDownloadIds = new String[downloadIds.length];
        for (int i = 0; i < downloadIds.length; i++) {
            quotedDownloadIds[i] = "\"" + downloadIds[i] + "\"";
        }

        String select = "download_id IN (" + TextUtils.join(",", quotedDownloadIds) + ")";

        int deleted = context.getContentResolver().delete(OfflineAdsContentProvider.contentUri, select, null);

        // A count of zero is reported as an IllegalArgumentException rather than as completion.
        return deleted > 0
                ? Completable.complete()
                : Completable.error(new IllegalArgumentException("could not find offline ad with provided downloadIds."));
    }
}
