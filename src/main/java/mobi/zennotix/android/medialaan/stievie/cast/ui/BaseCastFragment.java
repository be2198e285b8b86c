/*
 * Base fragment that adds Cast support to its view. Once the view exists and Google Play services
 * are available, it inflates an optional mini-player stub. It then builds helpers according to the
 * mode a subclass returns: a CastHelper whose events it subscribes to, or a CastButtonHelper for
 * the button alone. Resume and pause are forwarded to whichever helpers exist. onDestroyView tears
 * down the CastHelper and cancels its event subscription. When a READY_TO_CAST event arrives and
 * the subclass supplies auto-cast content, casting starts on that content.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import be.stievie.R;

import butterknife.BindView;

import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.cast.CastButtonHelper;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.cast.SafeCastContext;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.CastEvent;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContent;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public abstract class BaseCastFragment extends BaseFragment {
    private static final String TAG = "BaseCastFragment";

    @BindView(R.id.media_route_button)
    StievieMediaRouteButton mediaRouteButton;
    @BindView(R.id.viewstub_mini_player)
    ViewStub viewStubMiniPlayer;

    private CastHelper castHelper;
    private CastButtonHelper castButtonHelper;
    private Subscription castEventSubscription;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no Google Play services, no helper is created, so every later null check skips the
        // Cast work.
        if (SafeCastContext.isGoogleApiAvailable(view.getContext())) {
            // The stub is bound as optional, so layouts without a mini player leave it null.
            if (viewStubMiniPlayer != null) {
                // Inflation failures are logged and swallowed so the rest of the Cast setup still
                // runs.
                try {
                    viewStubMiniPlayer.inflate();
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, e.getMessage(), e);
                }
            }

            switch (getCastButtonSupportMode()) {
                case FULL:
                    // If the helper or the subscription throws, castHelper may be set while
                    // castEventSubscription stays null; both are null-checked later.
                    try {
                        castHelper = new CastHelper(getContext().getApplicationContext(), mediaRouteButton);
                        // Stream errors are only logged and end the subscription, so no further
                        // events reach handleCastEvent after an error.
                        castEventSubscription = castHelper.getCastEventsObservable()
                                .compose(new LogoutAction<>())
                                .subscribe(this::handleCastEvent, throwable -> Logger.error(TAG, throwable.getMessage()));
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    }
                    break;
                case BUTTON_ONLY:
                    castButtonHelper = new CastButtonHelper(getContext().getApplicationContext(), mediaRouteButton);
                    break;
                case UNSUPPORTED:
                    // The false argument sets up the button helper differently from BUTTON_ONLY.
                    castButtonHelper = new CastButtonHelper(getContext().getApplicationContext(), mediaRouteButton, false);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs whether the helper reports playback, right after forwarding onResume.
        if (castHelper != null) {
            castHelper.onResume();
            Logger.verbose(TAG, "onResume() called, is playing? " + castHelper.isPlaying());
        }
        if (castButtonHelper != null) {
            castButtonHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (castHelper != null) {
            castHelper.onPause();
        }
        if (castButtonHelper != null) {
            castButtonHelper.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the helper before unsubscribing; both steps are skipped when setup never
        // created them.
        if (castHelper != null) {
            castHelper.onDestroy();
        }
        if (castEventSubscription != null) {
            castEventSubscription.unsubscribe();
        }
    }

    private void handleCastEvent(CastEvent castEvent) {
        // getAutoCastContent is called twice, once to test it and once to cast, so an override
        // should return the same content both times.
        if (castEvent == CastEvent.READY_TO_CAST && getAutoCastContent() != null) {
            startCast(getAutoCastContent());
        }
    }

    protected void startCast(CastContent castContent) {
        // Does nothing in BUTTON_ONLY or UNSUPPORTED mode, or when setup failed, because
        // castHelper is then null.
        if (castHelper != null) {
            castHelper.startCast(castContent);
        }
    }

    protected CastHelper getCastHelper() {
        return castHelper;
    }

    /**
     * Subclasses override this to choose the mode; the value is read once, in onViewCreated.
     */
    protected CastButtonSupportMode getCastButtonSupportMode() {
        return CastButtonSupportMode.FULL;
    }

    /**
     * Returning null turns auto-casting off.
     */
    protected CastContent getAutoCastContent() {
        return null; //OVERRIDE IN INHERITING FRAGMENT
    }

    public enum CastButtonSupportMode {
        FULL,
        BUTTON_ONLY,
        UNSUPPORTED
    }
}
