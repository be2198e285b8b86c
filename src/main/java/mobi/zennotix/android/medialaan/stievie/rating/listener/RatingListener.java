/*
 * Declares one callback, onRatingFinished, which takes and returns nothing.
 */
package mobi.zennotix.android.medialaan.stievie.rating.listener;

public interface RatingListener {
	void onRatingFinished();
}
