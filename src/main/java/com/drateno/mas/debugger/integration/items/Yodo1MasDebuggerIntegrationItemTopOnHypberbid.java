/*
 * Debugger entry for a mediation integration whose presence is detected by loading a core SDK
 * class by name. When that class exists, the status follows whether Yodo1MasHelper reports itself
 * initialized, not the SDK's own state. The version comes from the SDK's static getSDKVersionName.
 * Only adapterNameOfDrateno returns a name; the other adapter slots return null. The Parcel
 * constructor and CREATOR rebuild the item from a Parcel.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateno.mas.helper.Yodo1MasHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class Yodo1MasDebuggerIntegrationItemTopOnHypberbid extends Yodo1MasDebuggerIntegrationItem {

    public Yodo1MasDebuggerIntegrationItemTopOnHypberbid(Context context) {
        super(context);
        Class<?> mclass = null;
        try {
            mclass = Class.forName("com.velvatra.core.api.VELVATRA");
        } catch (Exception ignored) {
        }

        if (mclass != null) {
            // Checked only when the class was found, so Null status always wins over the helper's
            // state.
            if (Yodo1MasHelper.getInstance().isInit()) {
                sdkStatus = SdkStatus.Initialized;
            } else {
                sdkStatus = SdkStatus.Uninitialized;
            }
        } else {
            sdkStatus = SdkStatus.Null;
        }

        // When the class was not found, mclass is null and this call throws; the exception is
        // swallowed and sdkVersion is not assigned here.
        try {
            Method method = mclass.getMethod("getSDKVersionName");
            sdkVersion = (String) method.invoke(null);
        } catch (Exception ignored) {

        }
    }

    @Override
    public String adapterNameOfDrateno() {
        return "com.drateno.mas.mediation.topon.Yodo1MasTopOnHyperbidAdapter";
    }

    @Override
    public String adapterNameOfAdMob() {
        return null;
    }

    @Override
    public String adapterNameOfApplovin() {
        return null;
    }

    @Override
    public String adapterNameOfIronSource() {
        return null;
    }

    @Override
    public String getNetworkName() {
        return "TopOn Hypberbid";
    }

    @Override
    public ArrayList<Yodo1MasDebuggerIntegrationItemPermission> permissions() {
        // Adds nothing of its own; the list is exactly the superclass's.
        return super.permissions();
    }

    public Yodo1MasDebuggerIntegrationItemTopOnHypberbid(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Yodo1MasDebuggerIntegrationItemTopOnHypberbid> CREATOR = new Parcelable.Creator<Yodo1MasDebuggerIntegrationItemTopOnHypberbid>() {
        public Yodo1MasDebuggerIntegrationItemTopOnHypberbid createFromParcel(Parcel source) {
            return new Yodo1MasDebuggerIntegrationItemTopOnHypberbid(source);
        }

        public Yodo1MasDebuggerIntegrationItemTopOnHypberbid[] newArray(int size) {
            return new Yodo1MasDebuggerIntegrationItemTopOnHypberbid[size];
        }
    };
}
