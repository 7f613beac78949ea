package com.drateno.mas.helper;

public class Yodo1MasHelper {
    private static volatile Yodo1MasHelper instance;

    private volatile boolean init = false;

    private Yodo1MasHelper() {
    }

    public static Yodo1MasHelper getInstance() {
        if (instance == null) {
            synchronized (Yodo1MasHelper.class) {
                if (instance == null) {
                    instance = new Yodo1MasHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the SDK has been initialized.
     */
    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }
}
