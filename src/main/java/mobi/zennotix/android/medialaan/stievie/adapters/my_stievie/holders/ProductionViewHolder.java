/*
 * Binds one favoritable, trackable video item to a row with a title, a favorite toggle and
 * artwork. Each bind replaces the held production and rebuilds the favorite info passed on
 * toggles. It then starts two RxJava subscriptions: one asks FavoritesDatabase whether the item's
 * favorites id is marked and enables the button with the answer, and the other resolves an artwork
 * URL. Both are registered with the shared SubscriptionManager and cancelled before the next bind,
 * so a recycled row reacts only to its current item. Clicks on the artwork and favorite toggles go
 * to the adapter's ItemEventListener.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.database.favorites.FavoritesDatabase;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.RatioImageView;

public class ProductionViewHolder<T extends VideoObject & FavoriteObject & TrackableVideoObject> extends RecyclerView.ViewHolder implements FavoriteButton.FavoriteToggleListener {

	@BindView(R.id.textview_title)
	TextView textViewTitle;
	@BindView(R.id.button_favorite)
	FavoriteButton favoriteButton;
	@BindView(R.id.imageview_program)
	RatioImageView ratioImageViewProgram;

	protected final ImageLoader imageLoader;
	protected final SubscriptionManager subscriptions;

	private final MyStievieAdapter.ItemEventListener itemEventListener;
	protected T production;
	/**
	 * Live per-holder subscriptions; each is unregistered and unsubscribed before being replaced.
	 */
	private Subscription favoriteSubscription;
	private Subscription imageSubscription;
	private MyStievieAdapter.FavoriteInfo<T> favoriteInfo;
	/**
	 * Set only by the three-argument bind and reported back with item clicks; the one-argument
	 * bind keeps the previous values.
	 */
	private String sourceId;
	private String sourceName;

	public ProductionViewHolder(
			View itemView,
			ImageLoader imageLoader,
			MyStievieAdapter.ItemEventListener itemEventListener,
			SubscriptionManager subscriptionManager
	) {
		super(itemView);

		// Must run before the listener is attached, since favoriteButton is null until the views
		// are bound.
		ButterKnife.bind(this, itemView);

		this.itemEventListener = itemEventListener;
		this.favoriteButton.setToggleFavoriteListener(this);
		this.imageLoader = imageLoader;
		this.subscriptions = subscriptionManager;
	}

	public final void bind(final T production, String sourceId, String sourceName) {
		this.sourceId = sourceId;
		this.sourceName = sourceName;
		// Dispatches virtually, so a subclass that overrides the one-argument bind still runs
		// after the source is stored.
		bind(production);
	}

	public void bind(final T production) {
		this.production = production;
		// Rebuilt on every bind so a favorite toggle refers to the current production, even a null
		// one.
		this.favoriteInfo = new MyStievieAdapter.FavoriteInfo<>(production);

		this.textViewTitle.setText(this.production != null ? this.production.getTitle() : "");

		// Start with default favorite state
		this.favoriteButton.setFavorite(false);
		// Disabled until the database answers, so the user cannot toggle a state that has not been
		// loaded yet.
		this.favoriteButton.setEnabled(false);

		// Unsubscribe previous subscription
		if (favoriteSubscription != null && !favoriteSubscription.isUnsubscribed()) {
			subscriptions.unregisterSubscription(favoriteSubscription);
			favoriteSubscription.unsubscribe();
			favoriteSubscription = null;
		}

		// Start new subscription
		if (production != null) {
			favoriteSubscription = FavoritesDatabase.getInstance()
					.isSeriesFavorite(itemView.getContext(), production.getFavoritesId())
					.compose(new LogoutAction())
					.subscribe(new RxLoggingObserver<Boolean>() {
						@Override
						public final void onNext(Boolean isFavorite) {
							favoriteButton.setFavorite(isFavorite);
							favoriteButton.setEnabled(true);
						}
					});

			// Register subscription
			subscriptions.registerSubscription(favoriteSubscription);
		}

		// Start with the placeholder image
		imageLoader.clear(ratioImageViewProgram);
		// The placeholder shows right away and stays when no URL is found or the URL is empty.
		ratioImageViewProgram.setImageResource(R.drawable.general_placeholder);

		// Unsubscribe previous subscription
		if (imageSubscription != null && !imageSubscription.isUnsubscribed()) {
			subscriptions.unregisterSubscription(imageSubscription);
			imageSubscription.unsubscribe();
			imageSubscription = null;
		}

		// Artwork is only requested for productions that have a channel; others keep the
		// placeholder.
		if (production != null && production.getChannel() != null) {
			// Captured in a final local for the error lambda.
			final T prod = this.production;

			// Tries the LARGE image first; if that stream errors, getSizedImage retries with SIZE2
			// from the same image set.
			imageSubscription = ImageUrlUtils
					.getImageUrl(Observable.just(prod.getImages()), ImageUrlUtils.ImageSize.LARGE)
					.onErrorResumeNext(error -> getSizedImage(prod, error))
					.compose(new LogoutAction())
					.subscribe(new RxLoggingObserver<String>() {
						@Override
						public final void onNext(String url) {
							if (!TextUtils.isEmpty(url)) {
								imageLoader.loadWithPlaceholder(
										ratioImageViewProgram,
										url,
										R.drawable.general_placeholder
								);
							}
						}
					});

			// Register subscription
			subscriptions.registerSubscription(imageSubscription);
		}
	}

	// Falls back to the SIZE2 image url of the object
	private static Observable getSizedImage(VideoObject videoObject, Object error) {
		// Only the images of videoObject are used; the second argument is ignored.
		return ImageUrlUtils
			.getImageUrl(Observable.just(videoObject.getImages()), ImageUrlUtils.ImageSize.SIZE2);
	}

	@OnClick(R.id.imageview_program)
	public void onClick(View view) {
		if (itemEventListener != null) {
			itemEventListener.onItemClick(view, production, sourceId, sourceName);
		}
	}

	@Override
	public final void onFavoriteToggled(FavoriteButton favoriteButton, boolean shouldBeFavorite, long timeoutInMs) {
		// Unlike onClick, this calls itemEventListener without a check, so toggles need a non-null
		// listener.
		itemEventListener.onFavoriteClick(favoriteButton, shouldBeFavorite, favoriteInfo, timeoutInMs);
	}
}
