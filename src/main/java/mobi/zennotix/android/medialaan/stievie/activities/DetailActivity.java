/*
 * Shows a detail screen for a video object, a search result or a deep link. Intents from the
 * createIntent helpers carry the item as extras, which onCreate hands to DetailFragmentFactory.
 * Intents with data go to a DeepLinkHandler, possibly only after the sunset screen returns
 * RESULT_OK. The handler reports back through the ServiceCallbacks methods: a started or stopped
 * service navigates up, while onServiceError shows the detail fragment for what the link found.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.firebase.deeplink.handler.DeepLinkHandler;
import mobi.zennotix.android.medialaan.stievie.firebase.callbacks.ServiceCallbacks;
import mobi.zennotix.android.medialaan.stievie.ui.DetailFragmentFactory;

public class DetailActivity extends BaseActivity implements ServiceCallbacks {
    /**
     * Created only for deep-link launches and null otherwise, which onDestroy checks.
     */
    private DeepLinkHandler deepLinkHandler;

    public static Intent createIntent(Context context, VideoObject videoObject) {
        return createIntentWithRecommendations(context, true, videoObject);
    }

    public static Intent createIntentWithRecommendations(Context context, boolean includeRecommendations, VideoObject videoObject) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("video_object", videoObject);
        intent.putExtra("include_recommendations", includeRecommendations);
        return intent;
    }

    /**
     * Search intents carry no recommendations flag, so onCreate reads it as true.
     */
    public static Intent createSearchIntent(Context context, EpgProduction searchItem) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("search_item", searchItem);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();

        if (intent.getData() != null) {
            // Passes this activity as the callbacks target, so the handler's outcome arrives in
            // onServiceStarted, onServiceStopped or onServiceError.
            deepLinkHandler = new DeepLinkHandler(getBaseContext(), getSupportFragmentManager(), this);

            // If the sunset screen is shown, handling waits until onActivityResult receives
            // request 355 with RESULT_OK.
            if (!showSunsetIfNeeded()) {
                deepLinkHandler.handleUri(intent.getData());
            }
            return;
        }

        // A restored instance already gets its fragment back from the fragment manager, so nothing
        // is added again.
        if (savedInstanceState == null) {
            VideoObject videoObject = intent.getParcelableExtra("video_object");
            EpgProduction production = intent.getParcelableExtra("search_item");
            boolean includeRecommendations = intent.getBooleanExtra("include_recommendations", true);

            DetailFragmentFactory factory = DetailFragmentFactory.create(this);
            factory.videoObject = videoObject;
            factory.epgProduction = production;
            // The "include_recommendations" flag is copied into startPlayback; only
            // createIntentWithRecommendations can set it to false.
            factory.startPlayback = includeRecommendations;

            DetailFragmentFactory.replaceFragment("DialogFragment", factory.createFragment(), this.getSupportFragmentManager());
        }
    }

    @Override
    public void onDestroy() {
        if (null != deepLinkHandler) {
            // Unsubscribes the handler's subscriptions so they stop delivering to a destroyed
            // activity.
            deepLinkHandler.subscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 355: result of the sunset screen
        if (requestCode == 355 && resultCode == Activity.RESULT_OK) {
            Intent intent = getIntent();
            // Replays the launch URI. deepLinkHandler is set only in the deep-link branch of
            // onCreate, the one branch here that calls showSunsetIfNeeded.
            deepLinkHandler.handleUri(intent.getData());
        }
    }

    @Override
    protected final boolean requiresLogin() {
        return true;
    }

    @Override
    public final void onServiceStarted() {
        // Both service outcomes leave this screen through up navigation.
        onNavigateUp();
    }

    @Override
    public final void onServiceStopped() {
        onNavigateUp();
    }

    @Override
    public final void onServiceError() {
        // Shows the detail screen of what the link found. A program (with the season and episode
        // ids as the factory's title and subtitle) takes priority over a broadcast, and whichever
        // is used is cleared so it is not shown twice.
        DeepLinkHandler handler = deepLinkHandler;
        DetailFragmentFactory factory = DetailFragmentFactory.create(handler.context);
        factory.startPlayback = true;
        if (handler.program != null) {
            factory.program = handler.program;
            factory.title = handler.seasonId;
            factory.subtitle = handler.episodeId;
            handler.program = null;
        } else {
            factory.videoObject = handler.broadcast;
            factory.startPlayback = true;
            handler.broadcast = null;
        }
        DetailFragmentFactory.replaceFragment("DialogFragment", factory.createFragment(), handler.fragment);
    }

}
