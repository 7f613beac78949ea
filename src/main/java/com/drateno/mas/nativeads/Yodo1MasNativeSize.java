/*
 * Maps the native ad sizes to their string names; fromValue matches a name regardless of case, and
 * when nothing matches (null included) it logs a warning and returns null.
 */
package com.drateno.mas.nativeads;

import common.Preconditions;

public enum Yodo1MasNativeSize {
    SMALL("small"),
    MEDIUM("medium");

    private final String value;

    Yodo1MasNativeSize(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Yodo1MasNativeSize fromValue(String value) {
        for (Yodo1MasNativeSize size : values()) {
            if (size.value.equalsIgnoreCase(value)) {
                return size;
            }
        }
        Preconditions.warn("Unknown Yodo1MasNativeSize value: " + value);
        return null;
    }
}
