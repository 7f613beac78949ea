package com.drateno.mas.helper;

import com.drateno.mas.helper.model.Yodo1MasRegionDetail;

public class Yodo1MasRegionDetailHelper {
    private static volatile Yodo1MasRegionDetailHelper instance;

    private volatile Yodo1MasRegionDetail regionDetail;

    private Yodo1MasRegionDetailHelper() {
    }

    public static Yodo1MasRegionDetailHelper getInstance() {
        if (instance == null) {
            synchronized (Yodo1MasRegionDetailHelper.class) {
                if (instance == null) {
                    instance = new Yodo1MasRegionDetailHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The region detail the SDK holds; null until one is set.
     */
    public Yodo1MasRegionDetail getRegionDetail() {
        return regionDetail;
    }

    public void setRegionDetail(Yodo1MasRegionDetail regionDetail) {
        this.regionDetail = regionDetail;
    }
}
