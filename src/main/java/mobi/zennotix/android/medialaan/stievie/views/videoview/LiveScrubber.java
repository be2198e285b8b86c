/*
 * Drives a scrubber for live playback. With a positive duration it shows the player position
 * against it, and otherwise it disables the scrubber. Buffered positions go into a subject that is
 * sampled once a second, and the live label shows only when the scrubber's live progress is at
 * most 20000 ahead of the sampled value. A range change puts the live progress 30000 behind the
 * range length.
 */
package mobi.zennotix.android.medialaan.stievie.views.videoview;

import android.view.View;
import android.widget.TextView;

import com.branovex.android.player.PlayerController;

import rx.Observer;
import rx.subjects.PublishSubject;
import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.velnodex.b.AdAwareSeekController;

import java.util.concurrent.TimeUnit;

final public class LiveScrubber extends AdAwareSeekController implements View.OnAttachStateChangeListener {

  private final TextView liveLabel;
  private final Subscription tickSubscription;

  private long duration;

  private final PublishSubject<Long> timeSubject = PublishSubject.create();

  private final Observer<Long> visibilitySubscriber = new RxLoggingObserver<Long>() {
    @Override public final void onNext(Long time) {
      // Example: live progress 100000 and time 85000 give 15000, so the label shows; time 75000
      // gives 25000, so it hides. A time past the live progress gives a negative gap, so the label
      // shows.
      final boolean visible = scrubber.getLiveProgress() - time <= 20000;
      final int visibility = visible ? View.VISIBLE : View.GONE;
      if (liveLabel.getVisibility() != visibility) {
        liveLabel.setVisibility(visibility);
      }
    }
  };

  public LiveScrubber(final Scrubber scrubber, final TextView liveLabel, final PlayerController player) {
    super(scrubber, player);
    this.liveLabel = liveLabel;

    // sample passes on only the latest value in each second, so frequent buffered updates touch
    // visibility at most once a second; the subscription is made once here and never renewed.
    tickSubscription = timeSubject.sample(1L, TimeUnit.SECONDS).compose(new LogoutAction()).subscribe(visibilitySubscriber);

    scrubber.addOnAttachStateChangeListener(this);
  }

  public final void setDuration(final long duration) {
    this.duration = duration;

    refreshProgress();
  }

  @Override public final void onViewAttachedToWindow(View view) {
  }

  @Override public final void onViewDetachedFromWindow(View view) {
    tickSubscription.unsubscribe();
  }

  @Override protected final void refreshProgress() {
    if (duration > 0) {
      // The position is in microseconds, and dividing by 1000 gives the millisecond scale that
      // duration uses as the scrubber max.
      final int currentTime = (int) (player.getPositionUs() / 1000);
      scrubber.setMax((int) duration);
      scrubber.setProgress(currentTime);
      scrubber.setSecondaryProgress(0); // Disable buffering.
    } else {
      scrubber.setProgress(0);
      scrubber.setSecondaryProgress(0);
      scrubber.setEnabled(false);
    }
  }

  @Override public final String format(final double fraction) {
    // Example: fraction 0.5 and duration 3600000 give 0.5 × 3600 = 1800 seconds; duration / 1000
    // is integer division, so leftover milliseconds are dropped.
    return duration > 0 ? PlayerController.formatTime((int) (fraction * (duration / 1000))) : super.format(fraction);
  }

  @Override public final void onBufferedPosition(long bufferedPosition) {
    super.onBufferedPosition(bufferedPosition);

    timeSubject.onNext(bufferedPosition);
  }

  @Override public final void onRangeChanged(final long start, final long end) {
    super.onRangeChanged(start, end);
    // Example: range 0 to 120000 gives live progress 90000, and any range shorter than 30000
    // clamps to 0.
    scrubber.setLiveProgress(Math.max(end - start - 30000, 0));
  }
}
