/*
 * Int constants naming menu actions. values() returns a fresh copy, so callers cannot change the
 * shared array.
 */
package mobi.zennotix.android.medialaan.stievie.views.my_stievie.menu;

public final class MenuAction {
    public static final int ACCOUNT = 1;
    public static final int SETTINGS = 2;
    public static final int HELP = 3;
    public static final int LOG_OUT = 4;

    private static final int[] VALUES = new int[]{ACCOUNT, SETTINGS, HELP, LOG_OUT};

    public static int[] values() {
        return VALUES.clone();
    }

    protected MenuAction() {
    }
}
