/*
 * Media route button that draws a filled circle and a ring behind the standard cast icon. The
 * ring's colour follows whether a Cast session is connected or connecting. Each
 * refreshDrawableState call rechecks that state and redraws only when it changes. The same call
 * reports visibility changes to an optional listener. When casting is marked unsupported, tapping
 * shows a snackbar message instead of the route dialog.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

import be.stievie.R;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.snackbar.Snackbar;

import mobi.zennotix.android.medialaan.stievie.cast.SafeCastContext;

public class StievieMediaRouteButton extends MediaRouteButton {
    private CastContext castContext;
    private boolean isConnected;
    /**
     * -1 is not a View visibility value, so the first refresh with a listener set always reports.
     */
    private int visibility = -1;
    private VisibilityListener visibilityListener;

    private Paint devicesPaint;
    private Paint noDevicesPaint;
    protected Paint fillPaint;

    /**
     * Defaults to true, so the normal route dialog opens unless setCastingSupported(false) is
     * called.
     */
    private boolean isCastingSupported = true;

    @BindColor(R.color.cast_icon_devices)
    int strokeProgressDevicesColor;
    @BindColor(R.color.cast_icon_no_devices)
    int strokeProgressNoDevicesColor;
    @BindDimen(R.dimen.play_button_stroke_width)
    int strokeWidth;

    public StievieMediaRouteButton(Context context) {
        super(context);
        init(context);
    }

    public StievieMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StievieMediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Connected means a current session exists and is either connected or connecting; a null
     * context, session manager or session counts as not connected.
     */
    private static boolean isConnected(CastContext castContext) {
        return castContext != null && castContext.getSessionManager() != null && castContext.getSessionManager().getCurrentSession() != null && (castContext.getSessionManager().getCurrentSession().isConnected() || castContext.getSessionManager().getCurrentSession().isConnecting());
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        boolean connected = isConnected(castContext);
        // Redraws only when the state changes, so the ring colour switches without redrawing on
        // every refresh.
        if (connected != isConnected) {
            isConnected = connected;
            invalidate();
        }
        int visibility = getVisibility();

        // The visibility is reported only when a listener is set; without one the cached value
        // stays unchanged.
        if (visibilityListener != null && this.visibility != visibility) {
            this.visibility = visibility;
            visibilityListener.onVisibilityChanged(this, visibility);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (fillPaint != null && devicesPaint != null && noDevicesPaint != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Keeps the ring inside the view, since a stroke is centred on its path. For example,
            // with width 96, height 80 and strokeWidth 6, the radius is 40 - 3 = 37, and the
            // ring's outer edge lands at 40.
            int radius = Math.min(width, height) / 2 - strokeWidth / 2;

            // Both circles use the same centre and radius. The fill goes down first and the ring
            // is drawn over it.
            canvas.drawCircle(width / 2, height / 2, radius, fillPaint);
            canvas.drawCircle(width / 2, height / 2, radius, isConnected ? devicesPaint : noDevicesPaint);
        }

        // The superclass icon is drawn last, so it sits on top of the circles.
        super.onDraw(canvas);
    }

    protected void init(Context context) {
        // Binding must come first so the colour and width fields hold resource values before the
        // paints read them.
        ButterKnife.bind(this);

        // SafeCastContext may return null; isConnected(null) is false.
        castContext = SafeCastContext.getSharedInstance(context);
        isConnected = isConnected(castContext);

        devicesPaint = new Paint();
        devicesPaint.setAntiAlias(true);
        devicesPaint.setColor(strokeProgressDevicesColor);
        devicesPaint.setStyle(Paint.Style.STROKE);
        devicesPaint.setStrokeWidth(strokeWidth);

        noDevicesPaint = new Paint();
        noDevicesPaint.setAntiAlias(true);
        noDevicesPaint.setColor(strokeProgressNoDevicesColor);
        noDevicesPaint.setStyle(Paint.Style.STROKE);
        noDevicesPaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Sets the fill paint's alpha; subclasses may set its colour afterwards.
        fillPaint.setAlpha(20);
    }

    @Override
    public boolean showDialog() {
        if (isCastingSupported) {
            return super.showDialog();
        } else {
            // Returns true after the snackbar so callers treat the tap as handled even though no
            // dialog opens.
            Snackbar.make(this, R.string.cast_no_casting_message, Snackbar.LENGTH_LONG).show();
            return true;
        }
    }

    public void setCastingSupported(boolean castingSupported) {
        isCastingSupported = castingSupported;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(StievieMediaRouteButton mediaRouteButton, int visibility);
    }
}
