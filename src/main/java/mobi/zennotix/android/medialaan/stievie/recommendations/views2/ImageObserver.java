/*
 * Receives an image URL from a subscription and, when it is non-empty, loads it into the
 * recommendation card's image through ImageLoader, using the card container's context.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.views2;

import android.text.TextUtils;

import mobi.zennotix.android.common.rx.subscribers.SimpleSubscriber;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;

final class ImageObserver extends SimpleSubscriber {
    final RecommendationsObserver observer;

    ImageObserver(final RecommendationsObserver observer) {
        super();
        this.observer = observer;
    }

    @Override
    public final void onNext(final Object object) {
        // Each emitted item is cast to String, so the source must emit strings.
        final String imageUrl = (String) object;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.from(observer.view.container.getContext()).loadImage(observer.view.image, imageUrl);
        }
    }
}
