/*
 * Shows one selected recording's details in a left pane and animates the pane between selections.
 * The owning list reports clicks, long clicks and removals through the RecordingItemListener
 * callbacks. A click fades and slides the pane out, fills its views through bindRecording when the
 * fade ends, then fades it back in; a long click only fades it out. Every view field is optional,
 * so each step checks for null before touching a view. The hide and show animators are kept in
 * fields so the next callback can cancel a pending transition, and the shown recording is
 * remembered to decide whether the next click needs the animation.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import at.blogc.android.views.ExpandableTextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Optional;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.listeners.RecordingItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;

public class RecordingDetailPresenter implements RecordingItemListener
{

	/**
	 * Views are filled by ButterKnife.bind in the constructor; any view absent from the layout
	 * stays null.
	 */
	@BindView(R.id.relativelayout_left_pane)
	RelativeLayout relativeLayoutLeftPane;
	@BindView(R.id.nestedscrollview)
	NestedScrollView nestedScrollView;
	@BindView(R.id.imageview_header)
	ImageView imageViewHeader;
	@BindView(R.id.imageview_channel_icon)
	ImageView imageViewChannelIcon;
	@BindView(R.id.textview_title)
	TextView textViewTitle;
	@BindView(R.id.textview_episode_title)
	TextView textViewEpisodeTitle;
	@BindView(R.id.textview_episode_description)
	ExpandableTextView textViewEpisodeDescription;
	@BindView(R.id.textview_episode_availability)
	TextView textViewAvailability;
	@BindView(R.id.layout_nicam_logos)
	LinearLayout layoutNicamLogos;

	/**
	 * Recording shown last. It is set at the end of each click and compared against the next click
	 * to skip the animation when only the description changed. It stays set after that recording
	 * is removed.
	 */
	private Recording recording;
	private ImageLoader imageLoader;
	/**
	 * Most recent animators from createLeftPaneAnimator and createLeftPaneShowAnimator, kept only
	 * so cancelLeftPaneAnimation can stop them.
	 */
	private Animator leftPaneHideAnimator;
	private Animator leftPaneShowAnimator;
	/**
	 * Holds the channel-logo lookups started by bindRecording; each bind adds one, the field is
	 * public, and nothing in this class unsubscribes it.
	 */
	public final CompositeSubscription disposables = new CompositeSubscription();

	/**
	 * Leaves every view field and the image loader null.
	 */
	RecordingDetailPresenter()
	{
	}

	public RecordingDetailPresenter(View view, ImageLoader imageLoader)
	{
		this();
		// Binding must come before the null check below, because it is what fills the view fields.
		ButterKnife.bind(this, view);

		this.imageLoader = imageLoader;
		if (textViewEpisodeDescription != null)
		{
			// The 200 ms expand duration matches the header fade in expandListener, so the header
			// dims in step with the text.
			textViewEpisodeDescription.setAnimationDuration(200L);
			textViewEpisodeDescription.setInterpolator(new AccelerateInterpolator());
			textViewEpisodeDescription.addOnExpandListener(expandListener);
		}
	}

	@Override
	public void onRecordingClicked(View v, final Recording recording)
	{
		if (nestedScrollView != null && relativeLayoutLeftPane != null)
		{
			if (nestedScrollView.getVisibility() == View.GONE)
			{
				// The scroll view may still be hidden before the first selection.
				nestedScrollView.setVisibility(View.VISIBLE);
			}
			// Stops any transition still running from an earlier click, so two hide/show pairs
			// cannot fight over alpha and translation.
			cancelLeftPaneAnimation();

			boolean changed = false;
			if (this.recording != null)
			{
				final String newDescription = TextUtils.isEmpty(recording.getDescription()) ? "" : recording.getDescription();

				// The new recording's programId must be non-null. The same content with an
				// unchanged description still takes the animated path.
				if (recording.programId.equals(this.recording.programId) && !newDescription.equals(this.recording.getDescription()))
				{ // same content, only the description changed
					changed = true;
				}
			}

			if (changed)
			{ // if only the description changed, don't animate the left pane
				// The cancel above can leave the pane half faded, so it is put back to its resting
				// state before rebinding.
				relativeLayoutLeftPane.setAlpha(1f);
				relativeLayoutLeftPane.setTranslationY(0f);
				bindRecording(recording);
			}
			else
			{ // otherwise do the animation
				Animator hideAnimation = createLeftPaneAnimator();
				if (hideAnimation != null)
				{
					hideAnimation.addListener(new SimpleAnimatorListener()
					{
						// Android calls onAnimationEnd after onAnimationCancel, so this flag keeps
						// a cancelled hide from binding a recording that a later click has
						// replaced.
						private boolean cancelled;

						@Override
						public void onAnimationCancel(Animator animation)
						{
							cancelled = true;
						}

						@Override
						public void onAnimationEnd(Animator animation)
						{
							if (!cancelled)
							{
								bindRecording(recording);
							}
						}
					});
					hideAnimation.start();
				}

				Animator showAnimation = createLeftPaneShowAnimator();
				// The show takes the hide's duration as its delay, so it only runs when both could
				// be created.
				if (showAnimation != null && hideAnimation != null)
				{
					showAnimation.setStartDelay(hideAnimation.getDuration());
					showAnimation.start();
				}
			}
		}

		if (textViewEpisodeDescription != null)
		{
			// Each click leaves the description collapsed, which also fades the header back in
			// through expandListener.
			textViewEpisodeDescription.collapse();
		}

		// Stored only after the comparison above, so the comparison always sees the previous
		// selection.
		this.recording = recording;
	}

	@Override
	public void onRecordingLongClicked(View v, Recording recording)
	{
		if (nestedScrollView != null && relativeLayoutLeftPane != null)
		{
			cancelLeftPaneAnimation();
			Animator animation = createLeftPaneAnimator();
			if (animation != null)
			{
				animation.start();
			}

			clearHeaderImage();
		}
	}

	@Override
	public void onRecordingsRemoved(String... recordingIds)
	{
		if (recording != null)
		{
			for (String id : recordingIds)
			{
				if (id.equalsIgnoreCase(recording.programId))
				{ // remove all data from left pane if the currently shown recording was removed
					clearHeaderImage();
					if (textViewTitle != null)
					{
						textViewTitle.setText("");
					}
					if (textViewEpisodeTitle != null)
					{
						textViewEpisodeTitle.setText("");
					}
					if (textViewEpisodeDescription != null)
					{
						textViewEpisodeDescription.setText("");
					}
					if (textViewAvailability != null)
					{
						textViewAvailability.setText("");
					}
					if (imageViewChannelIcon != null)
					{
						imageViewChannelIcon.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Optional
	@OnTouch(R.id.textview_episode_description)
	public boolean onDescriptionClicked()
	{
		// expand only when description text is not empty
		if (!TextUtils.isEmpty(recording.getDescription()))
		{
			if (textViewEpisodeDescription != null)
			{
				textViewEpisodeDescription.toggle();
			}
		}
		return true;
	}

	private void cancelLeftPaneAnimation()
	{
		if (relativeLayoutLeftPane != null)
		{
			relativeLayoutLeftPane.animate().cancel();
		}
		if (leftPaneHideAnimator != null)
		{
			leftPaneHideAnimator.cancel();
		}
		if (leftPaneShowAnimator != null)
		{
			leftPaneShowAnimator.cancel();
		}
	}

	private void clearHeaderImage()
	{
		if (imageViewHeader != null && imageLoader != null)
		{
			// Integer.valueOf makes the request load a drawable resource rather than a URL.
			imageLoader.requestManager.load(Integer.valueOf(R.drawable.pvr_empty_bg)).into(imageViewHeader);
		}
	}

	private Animator createLeftPaneAnimator()
	{
		if (relativeLayoutLeftPane == null)
		{
			return null;
		}

		final float startAlpha = relativeLayoutLeftPane.getAlpha();
		final float startTranslateY = relativeLayoutLeftPane.getTranslationY();

		ObjectAnimator alpha = ObjectAnimator.ofFloat(relativeLayoutLeftPane, "alpha", startAlpha, 0f);
		ObjectAnimator translateY = ObjectAnimator.ofFloat(relativeLayoutLeftPane, "translationY", startTranslateY, 100f);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(alpha, translateY);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		animatorSet.setDuration(250);
		animatorSet.addListener(new SimpleAnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				if (relativeLayoutLeftPane != null)
				{
					// The layer goes back to none only at the end of the show animator.
					relativeLayoutLeftPane.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (nestedScrollView != null)
				{
					// Once the pane is hidden, the scroll view is sent back to its top so the next
					// recording starts unscrolled.
					nestedScrollView.fullScroll(0);
				}
			}
		});
		leftPaneHideAnimator = animatorSet;
		return animatorSet;
	}

	private Animator createLeftPaneShowAnimator()
	{
		if (relativeLayoutLeftPane == null)
		{
			return null;
		}

		final float startAlpha = 0f;
		final float startTranslateY = 100f;

		ObjectAnimator alpha = ObjectAnimator.ofFloat(relativeLayoutLeftPane, "alpha", startAlpha, 1f);
		ObjectAnimator translateY = ObjectAnimator.ofFloat(relativeLayoutLeftPane, "translationY", startTranslateY, 0);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(alpha, translateY);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(250);
		animatorSet.addListener(new SimpleAnimatorListener()
		{
			@Override
			public void onAnimationEnd(Animator animator)
			{
				if (relativeLayoutLeftPane != null)
				{
					relativeLayoutLeftPane.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			}
		});
		leftPaneShowAnimator = animatorSet;
		return animatorSet;
	}

	void bindRecording(Recording recording)
	{
		if (imageViewHeader != null)
		{
			final String imageUrl = recording.getImageUrl();

			imageLoader.loadImage(imageViewHeader, imageUrl);
		}

		if (imageViewChannelIcon != null)
		{
			if (!TextUtils.isEmpty(recording.getChannel()) && imageLoader != null)
			{
				// The logo URL arrives asynchronously from ChannelRepository. On success the icon
				// is loaded as SVG and shown; on error it is hidden.
				Subscription channelIconUrlDisposable = ChannelRepository.getInstance()
						.getChannelLogoUrl(imageViewChannelIcon.getContext(), recording.getChannel())
						.subscribe(r -> loadChannelIcon(r), t -> hideChannelIcon(t));
				disposables.add(channelIconUrlDisposable);
			}
			else
			{
				imageViewChannelIcon.setVisibility(View.GONE);
			}
		}

		if (textViewTitle != null)
		{
			textViewTitle.setText(recording.getProgramName());
		}
		if (textViewEpisodeTitle != null)
		{
			if (!TextUtils.isEmpty(recording.episode))
			{
				// The string resource holds an {episode} placeholder, which is replaced with the
				// episode text.
				final String episode = textViewEpisodeTitle.getContext()
						.getString(R.string.program_detail_episode)
						.replace("{episode}", recording.episode);

				textViewEpisodeTitle.setText(episode);
				textViewEpisodeTitle.setVisibility(View.VISIBLE);
				if (textViewTitle != null)
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
					// The title sits above the episode line when there is one, and directly above
					// the scroll view otherwise.
					params.addRule(RelativeLayout.ABOVE, textViewEpisodeTitle.getId());
					textViewTitle.setLayoutParams(params);
				}
			}
			else
			{
				textViewEpisodeTitle.setVisibility(View.GONE);
				if (textViewTitle != null)
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
					params.addRule(RelativeLayout.ABOVE, nestedScrollView.getId());
					textViewTitle.setLayoutParams(params);
				}
			}
		}
		if (textViewEpisodeDescription != null)
		{
			if (!TextUtils.isEmpty(recording.getDescription()))
			{
				textViewEpisodeDescription.setText(recording.getDescription());
			}
			else
			{
				textViewEpisodeDescription.setText(R.string.pvr_detail_no_description);
			}
		}
		if (layoutNicamLogos != null)
		{
			// Cleared first so the previous recording's logos are not kept beside the new ones.
			layoutNicamLogos.removeAllViews();
			// One logo view is added for each Nicam parsed from the recording's nicam value.
			List<Nicam> nicamList = Nicam.getNicamsAsList(recording.nicam);
			if (!nicamList.isEmpty())
			{
				for (Nicam nicam : nicamList)
				{
					View logo = Nicam.getNicamLogoView(layoutNicamLogos.getContext(), nicam);
					layoutNicamLogos.addView(logo);
				}
			}
		}
		if (textViewAvailability != null)
		{
			// A null download marks a recording that is only scheduled.
			if (recording.download == null)
			{
				textViewAvailability.setText(R.string.pvr_detail_scheduled);
				textViewAvailability.setVisibility(View.VISIBLE);
			}
			else
			{
				textViewAvailability.setVisibility(View.GONE);
			}
		}
	}

	private void loadChannelIcon(String url)
	{
		imageLoader.loadSvg(imageViewChannelIcon, url);
		imageViewChannelIcon.setVisibility(View.VISIBLE);
	}

	private void hideChannelIcon(Throwable t)
	{
		imageViewChannelIcon.setVisibility(View.GONE);
	}

	/**
	 * Dims the header to 15% while the description is expanded and restores it on collapse, over
	 * the same 200 ms as the text animation.
	 */
	private final ExpandableTextView.OnExpandListener expandListener = new ExpandableTextView.OnExpandListener()
	{

		@Override
		public final void onExpand(ExpandableTextView view)
		{
			if (imageViewHeader != null)
			{
				imageViewHeader.animate().alpha(0.15f).setDuration(200L).start();
			}
		}

		@Override
		public final void onCollapse(ExpandableTextView view)
		{
			if (imageViewHeader != null)
			{
				imageViewHeader.animate().alpha(1f).setDuration(200L).start();
			}
		}
	};
}
