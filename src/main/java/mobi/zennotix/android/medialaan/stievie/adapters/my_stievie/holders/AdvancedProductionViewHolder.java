/*
 * Extends the production row with a channel logo. bind first runs the parent's title, favorite and
 * artwork logic, then clears the logo view. When the production names a channel, it asks
 * ChannelRepository for that channel and loads the channel's logo as SVG. The channel subscription
 * is held per holder and registered with the shared SubscriptionManager, and each rebind cancels
 * and unregisters the previous one before starting another.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.BindView;

import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;

public class AdvancedProductionViewHolder extends ProductionViewHolder<EpgProduction> {

	@BindView(R.id.imageview_channel)
	ImageView imageViewChannel;
	private Subscription channelSubscription;

	public AdvancedProductionViewHolder(
			View view,
			ImageLoader imageLoader,
			MyStievieAdapter.ItemEventListener itemEventListener,
			SubscriptionManager subscriptionManager
	) {
		super(view, imageLoader, itemEventListener, subscriptionManager);
	}

	/**
	 * Final override, so the parent's three-argument bind also lands here after it stores the
	 * source id and name.
	 */
	@Override
	public final void bind(final EpgProduction production) {
		super.bind(production);

		// Cleared on every bind so a reused row does not keep the previous channel's logo while
		// the new one loads or when none is found.
		imageLoader.clear(imageViewChannel);

		// Unsubscribe previous subscription
		if (channelSubscription != null && !channelSubscription.isUnsubscribed()) {
			subscriptions.unregisterSubscription(channelSubscription);
			channelSubscription.unsubscribe();
			channelSubscription = null;
		}

		if (this.production != null && this.production.getChannel() != null) {
			// Load the channel to show its logo
			channelSubscription = ChannelRepository.getInstance()
					.getChannel(itemView.getContext(), this.production.getChannel())
					.compose(new LogoutAction())
					.subscribe(new RxLoggingObserver<Channel>() {
						@Override
						public final void onNext(Channel channel) {
							// The logo URL is taken only when the channel has an icon; otherwise
							// the empty string skips loading and the view stays cleared.
							String url = channel.getIcon() != null ? channel.getLogoUrl() : "";
							if (!TextUtils.isEmpty(url)) {
								imageLoader.loadSvg(imageViewChannel, url);
							}
						}
					});

			// Register subscription
			subscriptions.registerSubscription(channelSubscription);
		}
	}
}
