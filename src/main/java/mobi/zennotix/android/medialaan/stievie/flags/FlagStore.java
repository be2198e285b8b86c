/*
 * A set of named boolean flags that can be set and read.
 */
package mobi.zennotix.android.medialaan.stievie.flags;

public interface FlagStore {
	void setFlag(String flag);

	boolean getFlag(String flag);
}
