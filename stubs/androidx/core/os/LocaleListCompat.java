/*
 * Replacement for the androidx.core class of this name, which the registries reached here don't
 * serve. Only isEmpty and get, over the platform's LocaleList.
 */
package androidx.core.os;

import android.os.LocaleList;

import androidx.annotation.Nullable;

import java.util.Locale;

public final class LocaleListCompat {
    private final LocaleList localeList;

    LocaleListCompat(LocaleList localeList) {
        this.localeList = localeList;
    }

    public boolean isEmpty() {
        return localeList.isEmpty();
    }

    @Nullable
    public Locale get(int index) {
        return localeList.get(index);
    }
}
