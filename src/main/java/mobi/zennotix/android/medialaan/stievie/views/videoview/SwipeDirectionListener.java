/*
 * Turns a fling into one of four directions from the angle between its start and end points, and
 * returns whatever onDirection returns as the fling result.
 */
package mobi.zennotix.android.medialaan.stievie.views.videoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

abstract public class SwipeDirectionListener extends GestureDetector.SimpleOnGestureListener {

    abstract public boolean onDirection(final int direction);

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final double dx = e2.getX() - e1.getX();
        // Start minus end reverses the screen y axis, which grows downward, so an upward swipe
        // gives a positive dy.
        final double dy = e1.getY() - e2.getY();

        final double angle = Math.atan2(dy, dx);
        // atan2 gives −180 to 180 degrees, and adding 360 then taking modulo 360 maps that to 0 up
        // to 360; a straight-down swipe gives −90, then 270, which is DOWN.
        final double degrees = (angle * 180 / Math.PI + 180 + 180) % 360;

        return onDirection(Direction.fromAngle(degrees));
    }

    public static final class Direction {
        public static final int UP = 1;
        public static final int DOWN = 2;
        public static final int LEFT = 3;
        public static final int RIGHT = 4;

        public static int fromAngle(final double degrees) {
            // Each range includes its start and excludes its end, so 135 up to 225 falls through
            // to LEFT.
            if (inRange(degrees, 45, 135)) {
                return UP;
            } else if (inRange(degrees, 0, 45) || inRange(degrees, 315, 360)) {
                return RIGHT;
            } else if (inRange(degrees, 225, 315)) {
                return DOWN;
            } else {
                return LEFT;
            }
        }

        private static boolean inRange(final double degrees, final float start, final float end) {
            return degrees >= start && degrees < end;
        }

        protected Direction() {
        }
    }
}
