/*
 * Displays the rating request as a banner inflated from a ViewStub and slid up from below. It
 * builds its own presenter from shared singletons and a default scheduler provider.
 * startRatingCheck runs the check only when ratingCheckPending has been set from outside, then
 * clears the flag. The presenter calls show, which wires both buttons. The positive button opens
 * the Play Store, records that in the repository, and slides the banner away. The negative button
 * only slides it away.
 */
package mobi.zennotix.android.medialaan.stievie.rating.view;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.rating.config.RemoteConfigManager;
import mobi.zennotix.android.medialaan.stievie.rating.presenter.RatingRequestPresenter;
import mobi.zennotix.android.medialaan.stievie.schedulers.DefaultSchedulerProvider;
import mobi.zennotix.android.medialaan.stievie.ui.ExternalLinks;

public final class RatingRequestBanner implements RatingRequestPresenter.RatingRequestView {

    private ViewStub stub;
    private View banner;

    /**
     * Defaults to false, so startRatingCheck does nothing until a caller sets it. Clearing it
     * after use limits each setting to one check.
     */
    public boolean ratingCheckPending;

    public RatingRequestPresenter presenter;

    public RatingRequestBanner(ViewStub viewStub) {
        stub = viewStub;
        this.presenter = new RatingRequestPresenter(RemoteConfigManager.getInstance(), this, new DefaultSchedulerProvider(), UserRepository.getInstance());
    }

    public final void startRatingCheck() {
        if (ratingCheckPending) {
            presenter.startRatingCheck();
            ratingCheckPending = false;
        }
    }

    @Override
    public final void show() {
        if (banner == null) {
            // A ViewStub removes itself when inflated, so the inflated banner is cached and reused
            // on later shows.
            banner = stub.inflate();
        }

        banner.findViewById(R.id.button_rating_request_positive).setOnClickListener(this::onPositiveClicked);
        banner.findViewById(R.id.button_rating_request_negative).setOnClickListener(this::onNegativeClicked);
        // Posting defers the slide until after layout, when getMeasuredHeight gives the banner's
        // real height for the start offset.
        banner.post(this::slideIn);
        // A click listener that does nothing makes the banner consume taps, so they don't reach
        // views beneath it.
        banner.setOnClickListener(RatingRequestBanner::ignoreClick);
    }

    private void onPositiveClicked(View v) {
        ExternalLinks.openPlayStore(v.getContext());
        // The presenter skips showing whenever hasRatingDialogLinkedToPlayStore is true.
        presenter.userRepository.ratingDialogLinkedToPlayStore();
        slideOut();
    }

    private void onNegativeClicked(View v) {
        slideOut();
    }

    private void slideIn() {
        // The banner starts one full height below its resting place and moves to 0 over 400 ms,
        // decelerating.
        banner.setTranslationY(banner.getMeasuredHeight());
        banner.animate()
                .translationY(0)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator(1.0F))
                .start();
    }

    private void slideOut() {
        // The banner is only moved down out of place. It stays attached, and a later show slides
        // it back in.
        banner.animate()
                .translationY(banner.getMeasuredHeight())
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator(1.0F))
                .start();
    }

    private static void ignoreClick(View v) {
    }
}
