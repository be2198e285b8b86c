// Stand-in for androidx.percentlayout.widget.PercentLayoutHelper (percentlayout, not served by
// the registry here): only the per-child percentage info that PercentRelativeLayout applies.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    /** A child's percentages; a negative value means "not set". */
    public static class PercentLayoutInfo {
        /** Width as a fraction of the parent's width (0.5 = half). */
        public float widthPercent = -1f;
    }
}
