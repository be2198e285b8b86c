package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells how the device is physically held, from the orientation sensor, whatever orientation the
 * screen is locked to. The listener hears of each change between the four orientations while the
 * detector is enabled.
 */
public final class OrientationDetector {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE,
        REVERSED_PORTRAIT,
        REVERSED_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChanged(Orientation orientation);
    }

    private final OrientationEventListener sensorListener;
    private final OrientationListener listener;
    private Orientation lastOrientation;

    public OrientationDetector(Context context, OrientationListener listener) {
        this.listener = listener;
        this.sensorListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                onDegreesChanged(degrees);
            }
        };
    }

    public void enable() {
        // A fresh start reports the first orientation read, even when it equals the last one.
        lastOrientation = null;
        if (sensorListener.canDetectOrientation()) {
            sensorListener.enable();
        }
    }

    public void disable() {
        sensorListener.disable();
    }

    private void onDegreesChanged(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // The device's rotation clockwise from its natural (portrait) position.
        final Orientation orientation;
        if (degrees >= 315 || degrees < 45) {
            orientation = Orientation.PORTRAIT;
        } else if (degrees < 135) {
            orientation = Orientation.REVERSED_LANDSCAPE;
        } else if (degrees < 225) {
            orientation = Orientation.REVERSED_PORTRAIT;
        } else {
            orientation = Orientation.LANDSCAPE;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            listener.onOrientationChanged(orientation);
        }
    }
}
