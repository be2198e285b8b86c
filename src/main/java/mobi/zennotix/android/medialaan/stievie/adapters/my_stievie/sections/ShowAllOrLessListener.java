/*
 * Callbacks a section implements to expand or collapse its list.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections;

public interface ShowAllOrLessListener {

	void showAll();

	void showLess();
}
