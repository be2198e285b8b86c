/*
 * Resolves a detail deep link into loaded content and reports the outcome through
 * ServiceCallbacks. handleUri classifies the Uri with DeepLinkParser, then starts a program lookup
 * (by id, with season, or with season and episode) or an episode-broadcast lookup, and stores each
 * subscription in subscriptions. The ProgramCallback and BroadcastCallback observers write the
 * result into the public program, seasonId, episodeId or broadcast fields before notifying the
 * navigator, so those fields are only filled once a callback fires. Unrecognised links go straight
 * to navigator.onServiceStopped.
 */
package mobi.zennotix.android.medialaan.stievie.firebase.deeplink.handler;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import be.stievie.R;

import rx.Subscription;

import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;
import mobi.zennotix.android.medialaan.stievie.data.ProgramRepository;
import mobi.zennotix.android.medialaan.stievie.data.SeasonRepository;
import mobi.zennotix.android.medialaan.stievie.firebase.deeplink.DeepLinkParser;
import mobi.zennotix.android.medialaan.stievie.firebase.callbacks.ServiceCallbacks;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import rx.subscriptions.CompositeSubscription;

public class DeepLinkHandler {

    /**
     * Collects every lookup subscription started by handleUri; it is public, so code outside the
     * handler can unsubscribe it.
     */
    public final CompositeSubscription subscriptions;

    private final ProgramCallback programCallback;

    private final BroadcastCallback broadcastCallback;

    /**
     * Set by either callback once a value arrives; onError checks it, so a failure after a value
     * shows no error toast and does not call onServiceStarted.
     */
    private boolean resultReceived;

    private final ServiceCallbacks navigator;

    public final Context context;

    public final FragmentManager fragment;

    /**
     * Filled by ProgramCallback.onNext; null until a program lookup emits.
     */
    public Program program;

    public String seasonId;

    public String episodeId;

    /**
     * Filled by BroadcastCallback.onNext; null until an episode lookup emits.
     */
    public EpgBroadcast broadcast;

    public DeepLinkHandler(@NonNull final Context context, @NonNull final FragmentManager fragment, @NonNull final ServiceCallbacks navigator) {
        this.context = context;
        this.fragment = fragment;

        this.navigator = navigator;
        this.subscriptions = new CompositeSubscription();

        this.programCallback = new ProgramCallback(this);
        this.broadcastCallback = new BroadcastCallback(this);
    }

    public final void handleUri(@NonNull final Uri uri) {
        final DeepLinkParser.ParseResult result = DeepLinkParser.parse(uri);

        if(result.isDetail) {
            final List<String> pathSegments = uri.getPathSegments();

            if(result.isProgram) {
                // Segment count minus one selects the lookup. For /detail/x/program/p1/s2 the
                // segments are [detail, x, program, p1, s2], giving 4, so p1 is the program id and
                // s2 the season id.
                switch(pathSegments.size() - 1) {
                    case 3:
                        String programId = pathSegments.get(3);

                        addSubscription(ProgramRepository.getInstance()
                                .findProgramById(context, programId)
                                .compose(new LogoutAction())
                                .subscribe(programCallback));

                        break;
                    case 4:
                        programId = pathSegments.get(3);
                        String seasonId = pathSegments.get(4);
                        // Stored on the callback before subscribing, because the repository emits
                        // only the Program and onNext must copy the ids onto the handler itself.
                        programCallback.seasonId = seasonId;
                        addSubscription(ProgramRepository.getInstance()
                                .findProgram(context, programId, seasonId)
                                .compose(new LogoutAction())
                                .subscribe(programCallback));
                        break;
                    case 5:
                        programId = pathSegments.get(3);
                        seasonId = pathSegments.get(4);
                        String episodeId = pathSegments.get(5);
                        programCallback.seasonId = seasonId;
                        programCallback.episodeId = episodeId;
                        addSubscription(ProgramRepository.getInstance()
                                .findProgramFiltered(context, programId, seasonId, episodeId)
                                .compose(new LogoutAction())
                                .subscribe(programCallback));
                        break;
                    default:
                        navigator.onServiceStopped();
                }
            } else if(result.isEpisode) {
                // Episode links have exactly four segments, e.g. /detail/x/episode/e7, so index 3
                // is the episode id.
                final String linkedEpisodeId = pathSegments.get(3);

                addSubscription(SeasonRepository.getInstance()
                        .getEpisodeBroadcast(context, linkedEpisodeId)
                        .compose(new LogoutAction())
                        .subscribe(broadcastCallback));
            } else {
                // Detail links that are neither program nor episode links, like non-detail links
                // below, end the flow with onServiceStopped.
                navigator.onServiceStopped();
            }
        } else {
            navigator.onServiceStopped();
        }
    }

    private void addSubscription(final Subscription subscription) {
        this.subscriptions.add(subscription);
    }

    /**
     * Single observer shared by all three program lookups; it holds the season and episode ids of
     * the current link alongside the emitted Program.
     */
    static final class ProgramCallback extends RxLoggingObserver<Program> {

        private final DeepLinkHandler owner;

        String seasonId, episodeId;

        ProgramCallback(final DeepLinkHandler owner) {
            this.owner = owner;
        }

        /**
         * Publishes the program and ids on the owner before notifying the navigator, so they are
         * readable when the navigator is called.
         */
        @Override public void onNext(@NonNull final Program program) {
            owner.resultReceived = true;
            owner.program = program;
            owner.seasonId = seasonId;
            owner.episodeId = episodeId;
            owner.navigator.onServiceError();
        }

        /**
         * Logs every error, but shows the general error toast and calls onServiceStarted only when
         * no value had arrived yet.
         */
        @Override public void onError(@NonNull final Throwable throwable) {
            Logger.errorWithThrowable(DeepLinkHandler.class.getSimpleName(), throwable.getMessage(), throwable);

            if(!owner.resultReceived) {
                Toast.makeText(owner.context.getApplicationContext(), R.string.program_detail_error_general_body, Toast.LENGTH_LONG).show();
                owner.navigator.onServiceStarted();
            }
        }
    }

    /**
     * Same pattern as ProgramCallback for episode links, storing the EpgBroadcast instead.
     */
    static final class BroadcastCallback extends RxLoggingObserver<EpgBroadcast> {

        private final DeepLinkHandler owner;

        BroadcastCallback(final DeepLinkHandler owner) {
            this.owner = owner;
        }

        @Override public void onNext(@NonNull final EpgBroadcast broadcast) {
            owner.resultReceived = true;
            owner.broadcast = broadcast;
            owner.navigator.onServiceError();
        }

        @Override public void onError(@NonNull final Throwable throwable) {
            Logger.errorWithThrowable(DeepLinkHandler.class.getSimpleName(), throwable.getMessage(), throwable);

            if(!owner.resultReceived) {
                Toast.makeText(owner.context.getApplicationContext(), R.string.program_detail_error_general_body, Toast.LENGTH_LONG).show();
                owner.navigator.onServiceStarted();
            }
        }
    }
}
