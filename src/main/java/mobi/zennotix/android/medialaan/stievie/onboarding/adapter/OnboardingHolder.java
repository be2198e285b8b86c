/*
 * Shows one onboarding page. bind sets the title and description text and loads the item's Lottie
 * animation from the assets. An attach listener loads and plays the animation again whenever the
 * view is reattached to a window. Both load paths show the result only if the holder is still
 * bound to the item the load was started for.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.adapter;

import android.view.View;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items.OnboardingItem;
import androidx.recyclerview.widget.RecyclerView;

public class OnboardingHolder extends RecyclerView.ViewHolder {

    /**
     * Last bound item. It stays null until bind is first called, so an attach before that loads
     * nothing.
     */
    private OnboardingItem item;

    @BindView(R.id.textview_title)
    TextView textViewTitle;

    @BindView(R.id.textview_description)
    TextView textViewDescription;

    @BindView(R.id.lottie_animation)
    LottieAnimationView lottieAnimationView;

    OnboardingHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (item != null) {
                    final OnboardingItem loadingItem = item;
                    LottieComposition.Factory.fromAssetFileName(itemView.getContext(), item.getAnimationPath(),
                            composition -> {
                                // The holder may be recycled to another page before the
                                // composition arrives; comparing references drops a result for a
                                // stale item.
                                if (loadingItem == item) {
                                    showAnimation(composition);
                                }
                            });
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public final void bind(OnboardingItem item) {
        this.item = item;

        LottieComposition.Factory.fromAssetFileName(itemView.getContext(), item.getAnimationPath(),
                composition -> {
                    if (item == OnboardingHolder.this.item) {
                        showAnimation(composition);
                    }
                });

        textViewTitle.setText(itemView.getResources().getString(item.getTitleRes()));
        textViewDescription.setText(itemView.getResources().getString(item.getDescriptionRes()));
    }

    /**
     * A null composition is ignored, so the view keeps whatever it showed before.
     */
    private void showAnimation(LottieComposition composition) {
        if (composition != null) {
            lottieAnimationView.setComposition(composition);
            lottieAnimationView.playAnimation();
            lottieAnimationView.resumeAnimation();
        }
    }
}
