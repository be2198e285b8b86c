/*
 * Decides on the main thread whether the rating view should be shown. startRatingCheck subscribes
 * to RemoteConfigManager's flag, runs it on the io scheduler and receives it on the main thread.
 * showRatingIfDue shows the view only if the flag is true, the Play Store link has not been
 * recorded, and the last show is more than four months old. Errors are only logged.
 * stopRatingCheck cancels the stored subscription.
 */
package mobi.zennotix.android.medialaan.stievie.rating.presenter;

import rx.Single;
import rx.Subscription;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.rating.config.RemoteConfigManager;
import mobi.zennotix.android.medialaan.stievie.schedulers.SchedulerProvider;

public final class RatingRequestPresenter
{
    private final RatingRequestPresenter.RatingRequestView view;
    private final RemoteConfigManager ratingConfig;
    private final SchedulerProvider schedulerProvider;
    public final UserRepository userRepository;
    private Subscription subscription;

    public RatingRequestPresenter(RemoteConfigManager ratingConfig, RatingRequestPresenter.RatingRequestView view, SchedulerProvider schedulerProvider, UserRepository userRepository) {
        this.ratingConfig = ratingConfig;
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.userRepository = userRepository;
    }

    public final void startRatingCheck() {
        Single<Boolean> ratingSingle = ratingConfig.shouldShowRating();

        ratingSingle = ratingSingle.subscribeOn(schedulerProvider.io());

        ratingSingle = ratingSingle.observeOn(schedulerProvider.mainThread());

        // The subscription is kept so stopRatingCheck can cancel a fetch that is still running.
        this.subscription = ratingSingle.subscribe(this::showRatingIfDue, RatingRequestPresenter::logRatingError);
    }

    private void showRatingIfDue(Boolean callForRating) {
        if (callForRating && !userRepository.hasRatingDialogLinkedToPlayStore()) {
            long timeInMsLastTimeShownDialog = userRepository.getLastShowTimeRatingDialog();

            Calendar fourMonthsAgo = Calendar.getInstance();
            // Cutoff is now minus four calendar months. A show five months ago passes, and one
            // three months ago does not.
            fourMonthsAgo.add(Calendar.MONTH, -4);
            Calendar lastShown = Calendar.getInstance();
            lastShown.setTimeInMillis(timeInMsLastTimeShownDialog);

            // The test is strict, so a last show exactly at the cutoff is not repeated.
            if (lastShown.before(fourMonthsAgo)) {
                view.show();
                // The show time is recorded right after showing, which blocks another show for the
                // next four months.
                userRepository.setLastShowTimeRatingDialog(Calendar.getInstance().getTimeInMillis());
            }
        }
    }

    private static void logRatingError(Throwable throwable) {
        Logger.error("RatingRequestPresenter", throwable.getMessage());
    }

    /**
     * Safe to call before startRatingCheck or twice, because a null or already-cancelled
     * subscription is skipped.
     */
    public final void stopRatingCheck() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public interface RatingRequestView {
        void show();
    }
}
