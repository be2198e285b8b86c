/*
 * Immutable holder for an integer code and three strings, all set once in the constructor, with no
 * accessors.
 */
package com.branovex.android.player;

public final class ConfigTuple {
    private final int code;
    private final String name;
    private final String value;
    private final String extra;

    public ConfigTuple(int code, String name, String value, String extra) {
        this.code = code;
        this.name = name;
        this.value = value;
        this.extra = extra;
    }
}
