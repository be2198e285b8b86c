/*
 * Supplies the onboarding pages to a RecyclerView. The page list is fixed in the constructor from
 * the user's subscription and the device size. Each page is shown through an OnboardingHolder that
 * fills one shared item layout.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items.CastItem;
import mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items.DeferredItem;
import mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items.LiveItem;
import mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items.OnboardingItem;
import mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items.PvrItem;
import androidx.recyclerview.widget.RecyclerView;

public final class OnboardingAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final List<OnboardingItem> items;

    public OnboardingAdapter(Context context, UserRepository userRepository) {
        this.inflater = LayoutInflater.from(context);

        // A missing user counts as not premium. Only premium users get the recording page, so they
        // see four pages and everyone else sees three.
        boolean isPremiumUser = userRepository.getUser() != null && userRepository.getUser().hasPremiumSubscription();
        // The same tablet flag goes to every item, so each item picks its tablet or phone
        // animation.
        boolean isLargeDevice = context.getResources().getBoolean(R.bool.tablet_layout);
        items = new ArrayList<>();
        items.add(new LiveItem(isLargeDevice));
        items.add(new DeferredItem(isLargeDevice));

        if (isPremiumUser) {
            items.add(new PvrItem(isLargeDevice));
        }

        items.add(new CastItem(isLargeDevice));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because all pages share one layout.
        return new OnboardingHolder(this.inflater.inflate(R.layout.listitem_onboarding, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnboardingHolder onboardingHolder = (OnboardingHolder) holder;
        // An out-of-range position leaves the holder as it was instead of throwing.
        OnboardingItem item = position < 0 || position >= this.items.size() ? null : items.get(position);
        if (item != null) {
            onboardingHolder.bind(item);
        }
    }
}
