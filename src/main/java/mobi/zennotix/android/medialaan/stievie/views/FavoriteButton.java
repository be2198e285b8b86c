package mobi.zennotix.android.medialaan.stievie.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;

import be.stievie.R;

/**
 *  Special Lottie view to represent a toggleable (stateful) favorite button
 *
 *  Keeps state that can be toggled with the favorite button
 *
 */

public class FavoriteButton extends LottieAnimationView implements View.OnClickListener {


    /**
     * Notified on every click, never from setFavorite.
     */
    private FavoriteToggleListener toggleListener;
    private boolean favorite;
    private LottieComposition offComposition;
    private LottieComposition onComposition;

    /**
     *  Methods to create a FavoriteButton widget.
     *
     *  If xml layout has a custom view xml file referenced in the animation attributes than we use these instead of the default files
     * */


    public FavoriteButton(Context context) {
        this(context, null);
    }

    public FavoriteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FavoriteButton(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr);

        // check for the custom Styleable attributes (i.e. anim files)
        String defaultLottieOffFileName = "lottie/favoff.json";
        String defaultLottieOnFileName = "lottie/favon.json";

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FavoriteButton, defStyleAttr, 0);

        // A missing or empty value falls back to the bundled lottie asset.
        String favOnFileName = a.getString(R.styleable.FavoriteButton_favOnAnimation);
        String favOffFileName = a.getString(R.styleable.FavoriteButton_favOffAnimation);

        // Recycled right after the strings are read; the asset loads below no longer need the
        // array.
        a.recycle();

        /** Register on and off compositions**/

        LottieComposition.Factory.fromAssetFileName(getContext(), TextUtils.isEmpty(favOnFileName)? defaultLottieOnFileName:favOnFileName, this::setOnComposition);
        LottieComposition.Factory.fromAssetFileName(getContext(), TextUtils.isEmpty(favOffFileName) ? defaultLottieOffFileName :favOffFileName, this::setOffComposition);

        setOnClickListener(this);
    }

    /** Register the two compositions **/
    private void setOffComposition(@NonNull LottieComposition composition){
        // Compositions arrive asynchronously. Each is stored and only shown if it matches the
        // current state, so a late load cannot show the wrong state.
        this.offComposition = composition;
        if(!favorite && composition!= null){
            setComposition(composition);
        }
    }

    private void setOnComposition(@NonNull LottieComposition composition){
        this.onComposition = composition;
        if(favorite && composition!= null){
            setComposition(composition);
        }
    }

    /** Public setters **/

    public void setToggleFavoriteListener(FavoriteToggleListener listener){
        this.toggleListener = listener;
    }

    /** Compositions **/

    public void setFavorite(boolean favorite) {
        // Programmatic change: no animation and no listener call. The view resets to the first
        // frame of the matching composition. If that one is not loaded yet, its load callback
        // applies it later.
        if (favorite != this.favorite) {
            this.favorite = favorite;

            LottieComposition target = this.favorite? onComposition: offComposition;
            if (target != null) {
                setComposition(target);
            }

            setProgress(0);
        }
    }

    /** Toggle method when button clicked **/
    private void applyToggleState(boolean isFavorite) {
        // clean up first
        cancelAnimation();
        setProgress(0);
        setComposition(isFavorite?onComposition: offComposition);

        // Re-enables clicks that onClick disabled for the length of the toggle animation.
        setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks are blocked until applyToggleState runs, so a second tap cannot start a toggle
        // while the animation plays.
        boolean newFavorite = !favorite;
        long delay = 0;
        if (favorite != newFavorite) {
            favorite = newFavorite;
            setEnabled(false);
            // Duration of the composition shown before the toggle; the swap to the new state's
            // composition waits this long.
            delay = getDuration();
            setProgress(0);
            playAnimation();
            postDelayed(() -> applyToggleState(newFavorite), delay);
        }
        if (toggleListener != null) {
            // The delay is only reported when un-favoriting. For example, with an 800 ms
            // animation, un-favoriting reports 800 and favoriting reports 0.
            toggleListener.onFavoriteToggled(this, newFavorite, !newFavorite ? delay : 0);
        }
    }

    public interface FavoriteToggleListener {
        void onFavoriteToggled(FavoriteButton button, boolean favorite, long animationDuration);
    }
}
