/*
 * Shrinks, fades and slides each carousel item by its distance from the center, after first
 * letting an item that is itself a transformer transform itself.
 */
package mobi.zennotix.android.medialaan.stievie.views.carousel.transformer;

import android.view.View;
import android.widget.LinearLayout;

public final class ScaleItemTransformer extends BaseItemTransformer {

	/*
	 * Scale, fade and shift the items in the carousel according to their position.
	 */
	@Override
	public void transformItem(View item, float position, int orientation) {
		super.transformItem(item, position, orientation);

		// At position 0 an item keeps scale 1 and alpha 1. At a distance of 1 it drops to scale
		// 0.87 and alpha 0.2.
		float scale = 0.87f + 0.13f * (1 - Math.abs(position));
		item.setScaleX(scale);
		item.setScaleY(scale);

		// add some alpha as well!
		float alpha = 0.2f + 0.8f * (1 - Math.abs(position));
		item.setAlpha(alpha);

		if (orientation == LinearLayout.HORIZONTAL) {
			float width = item.getWidth();
			float min = width * 0.80f;
			float diff = width - min;
			// The offset works out to 0.2 × width × |position|. For width 100 and position 0.5 it
			// is 10, so translationX becomes -10, pulling the item toward the center.
			float offset = width - (min + diff * (1 - Math.abs(position)));
			item.setTranslationX(position > 0 ? -1 * offset : offset);
		} else {
			float height = item.getHeight();
			float min = height * 0.35000002f;
			float diff = height - min;
			float offset = height - (min + diff * (1 - Math.abs(position)));
			item.setTranslationY(position > 0 ? -1 * offset : offset);
		}
	}

}
