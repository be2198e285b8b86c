/*
 * Resolves three colors and the stroke width for the button's context and writes them into its
 * fields. It holds no views or listeners, so unbind has nothing to release.
 */
package mobi.zennotix.android.medialaan.stievie.views.programs;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import be.stievie.R;

import butterknife.Unbinder;

public class BaseProgressButton_ViewBinding implements Unbinder {
  @Deprecated
  public BaseProgressButton_ViewBinding(BaseProgressButton target, View source) {
    this(target, source.getContext());
  }

  private BaseProgressButton_ViewBinding(BaseProgressButton target, Context context) {
    Resources res = context.getResources();
    target.colorStroke = ContextCompat.getColor(context, R.color.play_button_stroke);
    target.colorStrokeProgress = ContextCompat.getColor(context, R.color.pvr_record_enabled);
    target.colorFill = ContextCompat.getColor(context, R.color.play_button_fill);
    // getDimensionPixelSize rounds the dimension to whole pixels, and at least 1 pixel for a
    // non-zero value.
    target.strokeWidth = res.getDimensionPixelSize(R.dimen.play_button_stroke_width);
  }

  @Override
  public void unbind() {
  }
}
