package com.drateno.mas;

public class Yodo1Mas {

    /**
     * Ad formats, each with the lower-case name that the analytics send.
     */
    public enum AdType {
        Banner("banner"),
        Interstitial("interstitial"),
        Reward("reward"),
        Native("native");

        private final String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
