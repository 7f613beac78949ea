/*
 * Debugger entry for an ad network integration detected by loading its SDK class by name. If the
 * class is present, the status comes from the SDK's static isInitialize() and the version from its
 * public static SDK_VERSION field. If the class is absent, the status is Null and no version is
 * read. Adapter names are given only for the adapterNameOfDrateno and adapterNameOfApplovin slots.
 * The Parcel constructor and CREATOR rebuild the item from a Parcel.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;

public class Yodo1MasDebuggerIntegrationItemYso extends Yodo1MasDebuggerIntegrationItem {

    public Yodo1MasDebuggerIntegrationItemYso(Context context) {
        super(context);
        Class<?> mClass = null;
        try {
            mClass = Class.forName("com.ysocorp.ysonetwork.YsoNetwork");
        } catch (Exception ignored) {

        }

        if (mClass != null) {
            try {
                Method m = mClass.getMethod("isInitialize");
                // Static method, so invoke gets a null receiver. A null result fails
                // Boolean.TRUE.equals and counts as Uninitialized.
                Boolean isInitialize = (Boolean) m.invoke(null);
                if (Boolean.TRUE.equals(isInitialize)) {
                    sdkStatus = SdkStatus.Initialized;
                } else {
                    sdkStatus = SdkStatus.Uninitialized;
                }
            } catch (Exception e) {
                // Any reflection or cast failure reports Uninitialized rather than Null, because
                // the class itself was found.
                sdkStatus = SdkStatus.Uninitialized;
            }
            try {
                // Unlike the status lookup, a failure here is not swallowed: it leaves the
                // constructor as a RuntimeException. For a static field, the argument passed to
                // get is ignored.
                sdkVersion = (String) mClass.getField("SDK_VERSION").get(mClass);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // Neither lookup runs, and sdkVersion is not assigned here.
            sdkStatus = SdkStatus.Null;
        }
    }

    @Override
    public String adapterNameOfDrateno() {
        return "com.drateno.mas.mediation.yso.Yodo1MasYsoAdapter";
    }

    @Override
    public String adapterNameOfAdMob() {
        return null;
    }

    @Override
    public String adapterNameOfApplovin() {
        return "com.applovin.mediation.adapters.YsoNetworkMediationAdapter";
    }

    @Override
    public String adapterNameOfIronSource() {
        return null;
    }

    @Override
    public String getNetworkName() {
        return "YSO Network";
    }

    public Yodo1MasDebuggerIntegrationItemYso(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Yodo1MasDebuggerIntegrationItemYso> CREATOR = new Parcelable.Creator<Yodo1MasDebuggerIntegrationItemYso>() {
        public Yodo1MasDebuggerIntegrationItemYso createFromParcel(Parcel source) {
            return new Yodo1MasDebuggerIntegrationItemYso(source);
        }

        public Yodo1MasDebuggerIntegrationItemYso[] newArray(int size) {
            return new Yodo1MasDebuggerIntegrationItemYso[size];
        }
    };
}
