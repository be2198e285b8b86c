package mobi.zennotix.android.medialaan.stievie.views.carousel.transformer;

import android.view.View;

import mobi.zennotix.android.medialaan.stievie.views.recyclerview.ItemTransformers;

/**
 * Subclasses call super first, so the view's own transform runs before the subclass sets its
 * values and can be overwritten by them.
 */
abstract class BaseItemTransformer implements ItemTransformers.ItemTransformer {

	/*
	 * Tries to delegate to the view if it implements the {@link ItemTransformer} interface.
	 */
	@Override
	public void transformItem(View item, float position, int orientation) {
		if (item instanceof ItemTransformers.ItemTransformer) {
			((ItemTransformers.ItemTransformer) item).transformItem(item, position, orientation);
		}
	}

}
