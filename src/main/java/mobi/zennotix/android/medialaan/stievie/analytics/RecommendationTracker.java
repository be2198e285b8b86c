package mobi.zennotix.android.medialaan.stievie.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;

/**
 * Builds the Firebase bundles for recommendations: an item, the list it was shown in, and the
 * video the list was shown for. FirebaseAnalyticsHelper sends them as product impressions and
 * clicks.
 */
public final class RecommendationTracker {

    private static final String ITEMS = "items";
    private static final String ITEM_ID = "item_id";
    private static final String ITEM_NAME = "item_name";
    private static final String ITEM_CATEGORY = "item_category";
    private static final String ITEM_BRAND = "item_brand";
    private static final String ITEM_LIST = "item_list";
    private static final String INDEX = "index";

    /**
     * The section titles of the two recommendation lists on the programmes screen.
     */
    private static final String LIST_RELATED = "omdat je kijkt naar";
    private static final String LIST_RECOMMENDED = "aanbevolen voor jou";
    private static final String LIST_WHATS_NEXT = "whats next";

    private RecommendationTracker() {
    }

    /**
     * One recommended item at its place in a list.
     */
    public static <T extends VideoObject & TrackableVideoObject> Bundle buildItemBundle(T item, int index, String listName) {
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID, item.getTrackingId());
        bundle.putString(ITEM_NAME, item.getTitle());
        bundle.putString(ITEM_CATEGORY, item.getGenre());
        bundle.putString(ITEM_BRAND, item.getChannel());
        bundle.putLong(INDEX, index);
        bundle.putString(ITEM_LIST, listName);
        return bundle;
    }

    /**
     * The click on an item: the item goes in the event's item list, with the list's index and label.
     */
    public static Bundle wrapRecommendationBundle(Bundle item, int listIndex, String label) {
        Bundle bundle = new Bundle();
        ArrayList<Bundle> items = new ArrayList<>();
        items.add(item);
        bundle.putParcelableArrayList(ITEMS, items);
        bundle.putLong("list_index", listIndex);
        bundle.putString("label", label);
        return bundle;
    }

    /**
     * Adds the chosen item's fields to the event itself.
     */
    public static <T extends VideoObject & TrackableVideoObject> Bundle fillItemBundle(Bundle bundle, T item, int index, String listName) {
        bundle.putString(ITEM_ID, item.getTrackingId());
        bundle.putString(ITEM_NAME, item.getTitle());
        bundle.putLong(INDEX, index);
        bundle.putString(ITEM_LIST, listName);
        return bundle;
    }

    /**
     * Adds the video the recommendations were shown for.
     */
    public static Bundle fillVideoBundle(Bundle bundle, VideoObject video) {
        if (video != null) {
            bundle.putString("program_id", video.getProgramOID());
            bundle.putString("program_title", video.getTitle());
            bundle.putString("channel", video.getChannel());
        }
        return bundle;
    }

    /**
     * Adds the programme the recommendations were shown for.
     */
    public static Bundle fillProgramBundle(Bundle bundle, VideoObject video) {
        if (video != null) {
            bundle.putString("program_id", video.getProgramOID());
            bundle.putString("program_title", video.getTitle());
            bundle.putString("genre", video.getGenre());
        }
        return bundle;
    }

    /**
     * A shown list: its items, how many there are, the user group the recommendations were made
     * for, and the list's name.
     */
    public static Bundle buildItemListBundle(List<Bundle> items, int size, String userGroupId, String listName) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ITEMS, new ArrayList<>(items));
        bundle.putLong("item_count", size);
        bundle.putString("user_group", userGroupId);
        bundle.putString(ITEM_LIST, listName);
        return bundle;
    }

    /**
     * The recommendations shown on the programmes screen, related to what the user watches or
     * recommended for the user; an empty list is reported too.
     */
    public static <T extends VideoObject & TrackableVideoObject> void trackRecommendations(Context context, List<T> productions,
                                                                                            boolean related, String userGroupId) {
        String listName = related ? LIST_RELATED : LIST_RECOMMENDED;
        List<Bundle> items = new ArrayList<>();
        for (int i = 0; i < productions.size(); i++) {
            items.add(buildItemBundle(productions.get(i), i, listName));
        }
        FirebaseAnalyticsHelper.trackProductImpression(context, buildItemListBundle(items, items.size(), userGroupId, listName));
    }

    /**
     * The broadcasts offered to watch next after a video; an empty list is reported too.
     */
    public static <T extends VideoObject & TrackableVideoObject> void trackWhatsNext(Context context, List<T> broadcasts, VideoObject video,
                                                                                      boolean featured, String userGroupId) {
        List<Bundle> items = new ArrayList<>();
        for (int i = 0; i < broadcasts.size(); i++) {
            items.add(buildItemBundle(broadcasts.get(i), i, LIST_WHATS_NEXT));
        }
        Bundle list = buildItemListBundle(items, items.size(), userGroupId, LIST_WHATS_NEXT);
        list.putString("featured", featured ? "yes" : "no");
        FirebaseAnalyticsHelper.trackProductImpression(context, fillVideoBundle(list, video));
    }
}
