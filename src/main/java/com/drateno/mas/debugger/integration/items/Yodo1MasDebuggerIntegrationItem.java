package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One integrated ad network in the debugger's list: whether its SDK is there and initialized, its
 * version, and the permissions it needs.
 */
public abstract class Yodo1MasDebuggerIntegrationItem implements Parcelable {

    public enum SdkStatus {
        Initialized,
        Uninitialized,
        Null
    }

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    protected SdkStatus sdkStatus;
    protected String sdkVersion;
    private final ArrayList<Yodo1MasDebuggerIntegrationItemPermission> permissions = new ArrayList<>();

    public Yodo1MasDebuggerIntegrationItem(Context context) {
        for (String permission : REQUIRED_PERMISSIONS) {
            boolean granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            permissions.add(new Yodo1MasDebuggerIntegrationItemPermission(permission, granted));
        }
    }

    public Yodo1MasDebuggerIntegrationItem(Parcel in) {
        sdkStatus = SdkStatus.valueOf(in.readString());
        sdkVersion = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readString();
            permissions.add(new Yodo1MasDebuggerIntegrationItemPermission(name, in.readInt() != 0));
        }
    }

    public abstract String adapterNameOfDrateno();

    public abstract String adapterNameOfAdMob();

    public abstract String adapterNameOfApplovin();

    public abstract String adapterNameOfIronSource();

    public abstract String getNetworkName();

    public SdkStatus getSdkStatus() {
        return sdkStatus;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public ArrayList<Yodo1MasDebuggerIntegrationItemPermission> permissions() {
        return permissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sdkStatus.name());
        dest.writeString(sdkVersion);
        dest.writeInt(permissions.size());
        for (Yodo1MasDebuggerIntegrationItemPermission permission : permissions) {
            dest.writeString(permission.getName());
            dest.writeInt(permission.isGranted() ? 1 : 0);
        }
    }
}
