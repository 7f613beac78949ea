package com.drateno.mas.analytics;

public class Yodo1MasDataAnalytics {

    /**
     * Outcome of an ad request, sent as {@code name}.
     */
    public enum AdResult {
        Success("success"),
        Failed("failed");

        public final String name;

        AdResult(String name) {
            this.name = name;
        }
    }
}
