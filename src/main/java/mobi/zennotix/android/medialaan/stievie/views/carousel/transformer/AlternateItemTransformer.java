package mobi.zennotix.android.medialaan.stievie.views.carousel.transformer;

/**
 * Leaves each item to transform itself (when the item view is an ItemTransformer), without the
 * scaling and fading of {@link ScaleItemTransformer}.
 */
public final class AlternateItemTransformer extends BaseItemTransformer {
}
