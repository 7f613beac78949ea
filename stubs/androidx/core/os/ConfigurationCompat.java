/*
 * Replacement for the androidx.core class of this name, which the registries reached here don't
 * serve. Only getLocales, backed by the Configuration's own locale list.
 */
package androidx.core.os;

import android.content.res.Configuration;

import androidx.annotation.NonNull;

public final class ConfigurationCompat {

    @NonNull
    public static LocaleListCompat getLocales(@NonNull Configuration configuration) {
        return new LocaleListCompat(configuration.getLocales());
    }
}
