/*
 * Picks an image URL of a requested size from a list of image objects. It prefers an image whose
 * purpose is "Stievie/vtmwatch" and whose type is "default", and otherwise takes the first image
 * that has styles. The Observable path turns a missing URL into onError, which getLargeImageUrl
 * catches to search again with SIZE2. findImageUrl runs the same search synchronously over two
 * candidate sizes.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.text.TextUtils;

import rx.Subscriber;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;

public final class ImageUrlUtils {
    public enum ImageSize {
        THUMB,
        LARGE,
        VTM_THUMB,
        VTM_LARGE,
        SIZE1,
        SIZE2,
        SIZE3,
        SIZE4
    }


    public static rx.Observable<String> getLargeImageUrl(final EpgBroadcast epgBroadcast) {
                // If no VTM_LARGE URL is found, the error is swallowed and the same image list is
                // searched for SIZE2; an error from that second search reaches the subscriber.
                return getImageUrl(rx.Observable.<List<? extends ImageObject>>just(epgBroadcast.getImages()), ImageUrlUtils.ImageSize.VTM_LARGE)
                    .onErrorResumeNext((Throwable x) -> getFallbackImageUrl(epgBroadcast, x));
    }

    private static rx.Observable<String> getFallbackImageUrl(EpgBroadcast epgBroadcast, Throwable x) {
        return getImageUrl(rx.Observable.<List<? extends ImageObject>>just(epgBroadcast.getImages()), ImageUrlUtils.ImageSize.SIZE2);
    }


    /**
     * Get an image url.
     * @param observableImages An Observable that provides the list of images.
     * @param size The image size.
     * @return The image URL
     */
    public static rx.Observable<String> getImageUrl(final rx.Observable<List<? extends ImageObject>> observableImages, final ImageSize size) {
        return observableImages
                .flatMap(is -> fromSizeAndImages(size, is));
    }

    private static rx.Observable<String> fromSizeAndImages(ImageSize size, List list) {
        // The search is deferred until subscription, and each subscriber triggers a fresh search.
        return rx.Observable.create((rx.Observable.OnSubscribe<String>) s -> emitImageUrl(list, size, s));
    }

    private static void emitImageUrl(List list, ImageSize size, Subscriber subscriber) {
        String url;

        url = findImageUrlByPurpose(list, size, PURPOSE_VTMWATCH, TYPE_DEFAULT);
        if (TextUtils.isEmpty(url)) {
            // Fall back to any image with styles
            url = findImageUrlByPurpose(list, size, null, null);
        }

        // Nothing is emitted to a subscriber that has already unsubscribed, not even the error.
        if (!subscriber.isUnsubscribed()) {
            if (!TextUtils.isEmpty(url)) {
                subscriber.onNext(url);
                subscriber.onCompleted();
            } else {
                subscriber.onError(new Exception("Could not find requested url: " + url));
            }
        }
    }

    /**
     * sizes must hold at least two entries, and only the first two are tried. Both are first
     * matched against the preferred purpose and type, and if neither yields a URL, against any
     * image with styles. The result is empty, or null from a style getter, when nothing matches.
     */
    public static String findImageUrl(List<ImageObject> images, ImageSize[] sizes) {
        String url = null;
        // Find preferred image among the first two sizes
        for (int i = 0; i < 2; i++) {
            url = findImageUrlForSize(images, sizes[i]);
            if (!TextUtils.isEmpty(url)) {
                // Return item
                break;
            }
        }
        // try to find any other image
        if (TextUtils.isEmpty(url)) {
            for (int i = 0; i < 2; i++) {
                url = findImageUrlByPurpose(images, sizes[i], null, null);
                if (!TextUtils.isEmpty(url)) {
                    // Return first item found
                    break;
                }
            }
        }
        return url;
    }

    private static String findImageUrlForSize(List<ImageObject> images, ImageSize size) {
        // Try Stievie/vtmwatch/default image
        return findImageUrlByPurpose(images, size, PURPOSE_VTMWATCH, TYPE_DEFAULT);
    }

    private static final String PURPOSE_VTMWATCH = "Stievie/vtmwatch";
    private static final String TYPE_DEFAULT = "default";

    private static String findImageUrlByPurpose(List<? extends ImageObject> images, ImageSize size, String purpose, String type) {
        if (images != null && size != null) {
            for (ImageObject image : images) {
                if (image.getStyles() != null) {
                    // Without a purpose or type filter, the first image that has styles decides
                    // the result even if its field for this size is empty; later images are not
                    // consulted.
                    if (TextUtils.isEmpty(purpose) || TextUtils.isEmpty(type)) {
                        return selectSize(image.getStyles(), size);
                    } else {
                        // Purpose and type are compared ignoring case.
                        if (purpose.equalsIgnoreCase(image.getPurpose()) && type.equalsIgnoreCase(image.getType())) {
                            return selectSize(image.getStyles(), size);
                        }
                    }
                }
            }
        }
        return "";
    }

    private static String selectSize(ImageObject.ImageStylesObject styles, ImageSize size) {
        // Null styles yield an empty string; otherwise the matching getter's value is returned as
        // is.
        if (styles != null) {
            switch (size) {
                case THUMB:
                    return styles.getThumb();
                case LARGE:
                    return styles.getLarge();
                case VTM_THUMB:
                    return styles.getVtmThumb();
                case VTM_LARGE:
                    return styles.getVtmLarge();
                case SIZE1:
                    return styles.getSize1();
                case SIZE2:
                    return styles.getSize2();
                case SIZE3:
                    return styles.getSize3();
                case SIZE4:
                    return styles.getSize4();
            }
        }
        return "";
    }
}
