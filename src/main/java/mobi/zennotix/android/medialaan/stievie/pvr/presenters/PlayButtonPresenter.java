/*
 * Drives a play button for a recorded video item. bind looks up the recording for the item's
 * program, stores it and shows how far it was watched. It then follows the recording's download
 * status and shows the button only while that status is 3. A click reads the stored recording,
 * rewinds it to the start when it is near its end, and launches playback. All subscriptions share
 * one composite, so each new bind cancels both the earlier lookup and any playback launch started
 * from a click.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.view.View;

import rx.Observable;
import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.rating.listener.RatingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.video.TrackingUtils;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.programs.PlayButton;

public final class PlayButtonPresenter implements View.OnClickListener {

    private final PlayButton playButton;
    private final RecordingDownloadManager repository;
    private final CastHelper castHelper;
    private final RatingListener ratingListener;
    /**
     * Holds the lookup of the current bind and any playback launches, and is cleared on each bind.
     */
    public final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Set by updateProgress as soon as a recording is found, and cleared on rebind or error;
     * onClick does nothing while it is null.
     */
    private Recording recording;


    public PlayButtonPresenter(PlayButton playButton, RecordingDownloadManager repository, CastHelper castHelper, RatingListener ratingListener) {
        this.playButton = playButton;
        // The presenter handles its own clicks, so onClick acts on whatever recording the latest
        // bind found.
        this.playButton.setOnClickListener(this);
        this.repository = repository;
        this.castHelper = castHelper;
        this.ratingListener = ratingListener;
    }

    public void bind(VideoItem item) {
        // Clearing first stops status updates for a previously bound item from changing the button
        // after it is bound to another item.
        subscriptions.clear();
        // Resetting makes a click before the new lookup finishes a no-op instead of playing the
        // old recording.
        recording = null;
        if (item == null) {
            playButton.setVisibility(View.GONE);
            return;
        }

        // The recording is stored and its progress drawn before its status is resolved, so the bar
        // is set even when the button ends up hidden.
        Subscription subscription = RecordingDownloadManager.findRecording(playButton.getContext(), item.getProgramOID())
                .compose(new LogoutAction<Recording>())
                .doOnNext(record -> updateProgress(record))
                .flatMap(record -> resolveStatus(record))
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On failure the button is hidden, and dropping the stored recording turns
                        // clicks into no-ops.
                        recording = null;
                        playButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                        // status 3: the recording can be played
                        if (((Integer) o).intValue() == 3) {
                            playButton.setVisibility(View.VISIBLE);
                            playButton.setPlayable(true);
                        } else {
                            playButton.setVisibility(View.GONE);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void updateProgress(Recording recording) {
        this.recording = recording;

        // Progress is drawn only when the saved position is past both zero and the offset;
        // otherwise the bar is reset to 0.
        if (recording.position > 0 && recording.position > recording.offset) {
            int progress = 0;
            if (recording.vodItem != null) {
                // Position over duration, scaled to percent; a position of 900 with a duration of
                // 3600 gives 25. Without a video item the bar shows 0.
                progress = (int) (recording.position / (double) recording.vodItem.getDuration() * 100D);
            }
            playButton.setProgress(progress);
        } else {
            playButton.setProgress(0);
        }
    }

    private static Observable resolveStatus(Recording recording) {
        // A recording without a download resolves to status 0, which hides the button.
        if (recording.download == null)
            return Observable.just(0);
        else
            return recording.download.observeStatus();
    }

    @Override
    public void onClick(final View view) {
        // Playback needs a found recording that has both video data and a download.
        if (recording == null || recording.vodItem == null || recording.download == null)
            return;
        TrackingUtils.trackVideoOpened(view.getContext(), "PVR", recording.vodItem);

        if (recording.vodItem != null) {
            // When 10000 or fewer units of the duration remain, playback restarts from the
            // beginning; a duration of 3600000 and a position of 3595000 leave a gap of 5000, so
            // position becomes 0.
            if (recording.vodItem.getDuration() - recording.getPosition() <= 10000)
                recording.position = 0;
        }

        // The launch goes into the shared composite, so a later bind cancels it if it is still
        // running.
        Subscription subscription = PlaybackLauncher.playRecording(view.getContext(), recording, castHelper, "PVR");
        subscriptions.add(subscription);
        ratingListener.onRatingFinished();
    }
}
