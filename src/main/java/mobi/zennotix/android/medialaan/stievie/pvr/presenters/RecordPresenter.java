/*
 * Decides whether a record button is shown for a video and keeps it in step with that video's
 * stored recording. bind runs a chain of checks that can hide the button, then observeRecording
 * streams the recording's download status and progress into renderState. The button calls back
 * through RecordListener: a record request starts a download alongside a disk-usage lookup and
 * shows a message, a cancel asks for confirmation before deleting, and a low-storage click shows
 * an alert or resumes the download. Most subscriptions go into disposables, which bind clears
 * before rebinding, and every visibility change is passed on to the optional listener.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import be.stievie.R;

import com.google.android.material.snackbar.Snackbar;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.BlackoutObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.flags.FlagStore;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.download.DiskUsage;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.pvr.fragments.PvrIntroductionFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.ui.FragmentShower;

/**
 * Presents recording state of an {@link VideoObject}.
 */
public final class RecordPresenter implements RecordButton.RecordListener {

    /**
     * EpgBroadcast instances always qualify; any other video qualifies only while its status is
     * LIVE.
     */
    @CheckResult
    private static boolean isRecordable(@NonNull VideoObject video) {
        return video instanceof EpgBroadcast || video.getStatus() == Status.LIVE;
    }

    private final UserRepository userRepository;
    private final RecordingDownloadManager recordings;
    /**
     * The presenter registers itself as this button's RecordListener in the constructor, so all
     * click handling below comes from this view.
     */
    final RecordButton button;
    /**
     * Holds the subscriptions from observeRecording, onRecordRequested, cancelRecording and both
     * snackbar timers. bind clears it, which unsubscribes them all but keeps the container usable
     * for new ones.
     */
    public final CompositeSubscription disposables = new CompositeSubscription();
    private final VisibilityListener visibilityListener;
    /**
     * Set by bind once the video passes isRecordable, before the user and status checks run, so it
     * may hold a video whose button ended up hidden. Every click handler reads it.
     */
    private VideoObject video;
    /**
     * When false, bind hides the button for videos that have already aired. Live and upcoming
     * videos are not affected.
     */
    public boolean enabled;
    private final FlagStore notificationPrefs;

    public RecordPresenter(
        @NonNull RecordButton button,
        @NonNull UserRepository userRepository,
        @NonNull RecordingDownloadManager recordings,
        @NonNull FlagStore notificationPrefs) {
        // With no visibility listener, visibility changes only reach the button itself.
        this(button, userRepository, recordings, notificationPrefs, null);
    }

    public RecordPresenter(
        @NonNull RecordButton button,
        @NonNull UserRepository userRepository,
        @NonNull RecordingDownloadManager recordings,
        @NonNull FlagStore notificationPrefs,
        @Nullable VisibilityListener visibilityListener) {

        this.button = button;
        this.button.setOnRecordListener(this);


        this.userRepository = userRepository;
        this.recordings = recordings;
        this.notificationPrefs = notificationPrefs;
        this.visibilityListener = visibilityListener;
    }


    private boolean isEnabled() {
        return enabled;
    }


    /**
     * Clearing first stops streams from a previously bound video from updating this button. Each
     * check below hides the button and returns before anything is subscribed, so only a video that
     * passes all of them gets observed.
     */
    public final void bind(@NonNull VideoObject video) {
        disposables.clear();

        if (!isRecordable(video)) {
            setButtonVisibility(View.GONE);
            return;
        }

        // A video that fails isRecordable returns above without replacing the previously stored
        // one.
        this.video = video;

        GigyaUser user = userRepository.getUser();
        // A signed-out user, or one without both a premium subscription and PVR, never sees the
        // button.
        if (user == null || !user.hasPremiumSubscription() || !user.hasPvr()) {
            setButtonVisibility(View.GONE);
            return;
        }

        if (this.video instanceof BlackoutObject) {
            BlackoutObject object = (BlackoutObject) this.video;
            // Only an enabled blackout with a duration of exactly 0 hides the button. An enabled
            // blackout with a non-zero duration still lets recording go ahead.
            if (object.getBlackout() != null && object.getBlackout().isEnabled() && object.getBlackout().getDuration() == 0) {
                setButtonVisibility(View.GONE);
                return;
            }
        }

        if (this.video.getStatus() == Status.AIRED && !isEnabled()) {
            setButtonVisibility(View.GONE);
            return;
        }

        this.observeRecording(this.video.getProgramOID());
    }

    private void observeRecording(@NonNull String programId) {
        Subscription disposable = RecordingDownloadManager.findRecording(button.getContext(), programId)
            .compose(new LogoutAction())
            .doOnError(new Action1<Throwable>() {

                public void call(Throwable e) {
                    onRecordingError(e);
                }
            })
            .flatMap(new Func1<Recording, Observable<Pair>>() {

                public Observable<Pair> call(@NonNull Recording recording) {
                    return toDownloadState(recording);
                }
            })
            .compose(new LogoutAction())
            .doOnNext(new Action1<Pair>() {

                public void call(Pair state) {
                    renderState(state);
                }
            })
            .subscribe(new Action1<Pair>() {
                           public void call(Pair pair) {
                               onRecordingStateResult(pair);
                           }
                       }
                , new Action1<Throwable>() {
                    public void call(Throwable t) {
                        onRecordingStateError(t);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * After a failed lookup the button is shown as not recording with empty progress, so the user
     * can start a recording.
     */
    private void onRecordingError(Throwable e) {
        setButtonVisibility(View.VISIBLE);
        button.setRecording(false);
        button.setProgress(0);
    }

    /**
     * With no download attached, it emits a single (0, 0) pair, which renderState draws as
     * recording with no progress. Otherwise combineLatest waits until both streams have emitted
     * and then emits on every change of either. For example, status 2 with progress 40, followed
     * by progress 55, yields (2, 40) and then (2, 55).
     */
    @NonNull
    private static Observable<Pair> toDownloadState(@NonNull Recording recording) {
        Download download = recording.download;
        if (download == null) {
            return Observable.just(new Pair(0, 0));
        } else {
            return Observable.combineLatest(download.observeStatus(), download.observeProgress(), Pair::new);
        }
    }

    /**
     * pair.first is the download status code and pair.second is the progress. Both are unboxed, so
     * a null in either throws.
     */
    private void renderState(@NonNull Pair pair) {
        //noinspection ResourceType
        int state = (Integer) pair.first;
        int progress = (Integer) pair.second;

        // Resetting to the default state first means the low-storage icon only stays while the
        // status is 5. RecordButton.setState reloads the image only when the state actually
        // changes.
        button.setState(RecordButton.STATE_DEFAULT);

        // Codes 1, 2, 4 and 6 show recording with the live progress, and 3 hides the button. Code
        // 7 shows a not-recording button, 5 shows recording with the low-storage icon so the next
        // click goes to onDownloadingClick, and 0 shows recording with no progress. Any other code
        // leaves visibility and the recording flag as they were.
        switch (state) {
            case 1:
            case 2:
            case 4:
            case 6:
                setButtonVisibility(View.VISIBLE);
                button.setRecording(true);
                button.setProgress(progress);
                break;

            case 3:
                // Don't show button
                setButtonVisibility(View.GONE);
                break;

            case 7:
                setButtonVisibility(View.VISIBLE);
                button.setRecording(false);
                button.setProgress(0);
                break;

            case 5:
                setButtonVisibility(View.VISIBLE);
                button.setRecording(true);
                button.setState(RecordButton.STATE_LOW_STORAGE);
                button.setProgress(progress);
                break;

            case 0:
                setButtonVisibility(View.VISIBLE);

                button.setRecording(true);
                button.setProgress(0);
                break;
            default:
                break;
        }
    }

    /**
     * All visibility changes go through here so the optional listener always sees the same value
     * as the button.
     */
    private void setButtonVisibility(int visibility) {
        button.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * The button has already flipped itself to recording before this runs. Logs a pvr_set event
     * with the channel, program, season and episode, then zips the download request with the
     * current disk usage, so onNext fires only once both have emitted and pairs their first
     * results.
     */
    @Override
    public final void onRecordRequested(@NonNull View recordButton) {
        Context context = recordButton.getContext();

        Bundle bundle = new Bundle();
        bundle.putString("channel", video.getChannel());
        bundle.putString("program", video.getProgramName());
        bundle.putString("season", video.getSeason());
        bundle.putString("episode", video.getEpisodeNumber());
        FirebaseAnalyticsHelper.logEvent(context, "pvr_set", bundle);

        Subscription disposable = Observable.zip(
            recordings.download(recordButton.getContext(), video),
            RecordingDownloadManager.getDownloads(recordButton.getContext()),
            new Func2<Recording, DiskUsage, Pair<Recording, DiskUsage>>() {
                public Pair<Recording, DiskUsage> call(Recording recording, DiskUsage diskUsage) {
                    return new Pair<>(recording, diskUsage);
                }
            }
        )
            .compose(new LogoutAction())
            .subscribe(new RxLoggingObserver() {
                @Override
                public final void onNext(@NonNull Object value) {
                    final Pair<Recording, DiskUsage> pair = (Pair<Recording, DiskUsage>) value;
                    // Shows either the one-time low-storage warning or the scheduled confirmation,
                    // never both. In either case the recording is then observed so the button
                    // follows its download status.
                    if (!showLowStorageWarning(pair.first, pair.second)) {
                        onRecordingScheduled(pair.first);
                    }
                    observeRecording(pair.first.programId);
                }

                @Override
                public final void onError(@NonNull Throwable throwable) {
                    super.onError(throwable);
                    // Inverting the flag undoes the flip the button made on click, so a failed
                    // request leaves it showing not recording.
                    final boolean wasRecording = button.recording;
                    button.setRecording(!wasRecording);
                }
            });
        disposables.add(disposable);
    }

    /**
     * The first time a recording is scheduled, the PVR introduction is shown instead of the
     * confirmation snackbar. The activity is found either directly or one ContextWrapper level
     * down. The intro flag is cleared only when an activity is found, so if none is found nothing
     * is shown and the intro is tried again next time. The method returns in both cases.
     */
    final void onRecordingScheduled(@NonNull Recording recording) {
        if (userRepository.shouldShowPvrIntro()) {
            FragmentActivity activity = null;
            Context context = button.getContext();
            if (context instanceof FragmentActivity) {
                activity = ((FragmentActivity) context);
            } else if (context instanceof ContextWrapper) {
                if (((ContextWrapper) context).getBaseContext() instanceof FragmentActivity) {
                    activity = ((FragmentActivity) ((ContextWrapper) context).getBaseContext());
                }
            }
            if (activity != null) {
                FragmentManager fm = activity.getSupportFragmentManager();

                userRepository.setShowPvrIntro(false);
                FragmentShower.showFragmentByTag(fm, new PvrIntroductionFragment(), "PvrIntroFragment");
            }
            return;
        }

        String title;
        // The episode template is used only when the recording has an episode and the video
        // belongs to a series. For example, episode "3" replaces {episode} with "3". Otherwise the
        // video title is used, or the program name if the title is empty.
        if (!TextUtils.isEmpty(recording.episode) && !TextUtils.isEmpty(video.getParentSeriesOID())) {
            title = button.getContext().getString(R.string.program_detail_episode).replace("{episode}", recording.episode);
        } else {
            title = !TextUtils.isEmpty(video.getTitle()) ? video.getTitle() : video.getProgramName();
        }
        String message = button.getContext().getString(R.string.pvr_schedule_success)
            .replace("{title}", title);

        // The cancel action clicks the record button. In the default state and while recording,
        // that flips it to not recording and opens the cancel confirmation through
        // onCancelRequested.
        Snackbar snackbar = Snackbar.make(button, message, Snackbar.LENGTH_LONG)
            .setAction(R.string.pvr_download_action_cancel, new View.OnClickListener() {

                public final void onClick(View view) {
                    onSnackbarCancelClick(view);
                }
            });
        // Tapping anywhere on the snackbar body dismisses it.
        snackbar.getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                dismissScheduledSnackbar(snackbar, view);
            }
        });
        snackbar.show();
    }

    private void onSnackbarCancelClick(View view) {
        button.performClick();
    }

    private static void dismissScheduledSnackbar(@NonNull Snackbar snackbar, @NonNull View view) {
        snackbar.dismiss();
    }

    /**
     * Returns true only when the warning is shown, which happens when less than 1024 MB is free
     * and the flag for this series is not yet set. For example, with availableMb = 800 and
     * seriesId "abc", the key "low_storage_notification_abc" is unset, so the warning shows and
     * the key is then set; the next call for "abc" returns false. A null seriesId becomes the
     * literal text "null" in the key.
     */
    final boolean showLowStorageWarning(@NonNull Recording recording, @NonNull DiskUsage diskUsage) {
        String key = "low_storage_notification_" + recording.seriesId;
        if (diskUsage.availableMb < 1024 && !notificationPrefs.getFlag(key)) {
            String message = button.getContext().getString(R.string.pvr_low_storage);
            Snackbar snackbar = Snackbar.make(button, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dismissLowStorageSnackbar(snackbar, view);
                }
            });
            snackbar.show();
            // The timer emits once after 10 seconds, and both the tick handler and the completion
            // dismiss the snackbar. Because the subscription sits in disposables, a bind before
            // then cancels the timer, and the indefinite snackbar then stays until it is tapped.
            Subscription disposable = Observable.timer(10000L, TimeUnit.MILLISECONDS)
                .compose(new LogoutAction())
                .doOnCompleted(new Action0() {
                    public void call() {
                        snackbar.dismiss();
                    }
                })
                .subscribe(new Action1<Long>() {
                               public void call(Long tick) {
                                   dismissLowStorageSnackbarTimeout(snackbar, tick);
                               }
                           }
                );
            disposables.add(disposable);

            notificationPrefs.setFlag(key);
            return true;
        }

        return false;
    }

    private static void dismissLowStorageSnackbar(@NonNull Snackbar snackbar, @NonNull View view) {
        snackbar.dismiss();
    }

    private static void dismissLowStorageSnackbarTimeout(@NonNull Snackbar snackbar, @NonNull Long tick) {
        snackbar.dismiss();
    }

    /**
     * Same display and 10-second timeout as the warning, but no flag is kept, so it appears on
     * every low-storage click.
     */
    final void showLowStorageAlert() {
        String message = button.getContext().getString(R.string.pvr_low_storage_alert);
        Snackbar snackbar = Snackbar.make(button, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismissAlertSnackbar(snackbar, view);
            }
        });
        snackbar.show();

        Subscription disposable = Observable.timer(10000L, TimeUnit.MILLISECONDS)
            .compose(new LogoutAction())
            .doOnCompleted(new Action0() {
                public void call() {
                    snackbar.dismiss();
                }
            })
            .subscribe(new Action1<Long>() {
                           public void call(Long tick) {
                               dismissAlertSnackbarTimeout(snackbar, tick);
                           }
                       }
            );
        disposables.add(disposable);
    }

    private static void dismissAlertSnackbar(@NonNull Snackbar snackbar, @NonNull View view) {
        snackbar.dismiss();
    }

    private static void dismissAlertSnackbarTimeout(@NonNull Snackbar snackbar, @NonNull Long tick) {
        snackbar.dismiss();
    }

    /**
     * Choosing "No" inverts the flag back, because the click that opened the dialog had already
     * switched the button to not recording.
     */
    private void onCancelDismissed(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
        button.setRecording(!button.recording);
    }

    /**
     * The program id and name are read before the dialog opens. The dialog cannot be dismissed
     * without choosing, so the flag the click changed is always either kept by Yes or restored by
     * No.
     */
    @Override
    public final void onCancelRequested(@NonNull View recordButton) {
        final String programOID = video.getProgramOID();
        final String programName = video.getProgramName();
        final Context context = recordButton.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(R.string.pvr_cancel_title)
            .setMessage(R.string.pvr_cancel_confirm);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    cancelRecording(context, programOID, programName, dialog, which);
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    onCancelDismissed(dialog, which);
                }
            })
            .create()
            .show();
    }

    /**
     * Runs when deletion fails: flips the button back to recording, since the click had set it to
     * not recording.
     */
    private void revertRecordingState(Throwable e) {
        button.setRecording(!button.recording);
    }

    private static void onCancelComplete() {
    }

    private static void onRecordingStateResult(Pair pair) {
    }

    private static void onRecordingStateError(Throwable t) {
    }

    /**
     * Logs a pvr_cancel event, then deletes the recording on the IO scheduler. Results come back
     * on the main thread because the error path changes the button. Success does nothing here.
     */
    private void cancelRecording(Context context, String programOID, String programName, DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        bundle.putString("channel", video.getChannel());
        bundle.putString("program", video.getProgramName());
        bundle.putString("season", video.getSeason());
        bundle.putString("episode", video.getEpisodeNumber());

        FirebaseAnalyticsHelper.logEvent(context, "pvr_cancel", bundle);
        Subscription disposable =
            recordings.deleteRecordings(context, new String[]{programOID})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RecordPresenter::onCancelComplete,
                e -> revertRecordingState(e)
            );
        disposables.add(disposable);
    }


    /**
     * Only reachable while the button is in its low-storage state. The stored recording is looked
     * up again: status 5, the same code renderState draws with the low-storage icon, shows the
     * alert, and any other status resumes the download.
     */
    @Override
    public final void onDownloadingClick(@NonNull final View view) {
        final String programOID = video.getProgramOID();
        RecordingDownloadManager.findRecording(view.getContext(), programOID)
            .compose(new LogoutAction())
            .subscribe(new RxLoggingObserver() {
                @Override
                public final void onNext(@NonNull Object value) {
                    Recording recording = (Recording) value;
                    if (recording.download != null && recording.download.getStatus() == 5) {
                        showLowStorageAlert();
                    } else {
                        recordings.resumeDownload(view.getContext(), programOID);
                    }
                }
            });
    }


    /**
     * Receives the same View visibility constant, VISIBLE or GONE, that was just applied to the
     * button.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
