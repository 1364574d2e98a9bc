/*
 * Holds an on/off flag and a message for a permission request, plus a link back to the
 * PermissionBuilder that made it. Only the flag and the message cross a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order. A config rebuilt from a Parcel has a null
 * builder.
 */
package com.xy.sxsdk.fanpermission;

import android.os.Parcel;
import android.os.Parcelable;

public class FanPermissionConfig implements Parcelable {
    private boolean enabled;
    private String message;
    private PermissionBuilder builder;

    public String getMessage() {
        return this.message;
    }

    /**
     * Returns this, so the setters can be chained straight after PermissionBuilder.build().
     */
    public FanPermissionConfig setMessage(String msg) {
        this.message = msg;
        return this;
    }


    public FanPermissionConfig(PermissionBuilder builder) {
        this.builder = builder;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public FanPermissionConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PermissionBuilder getBuilder() {
        return this.builder;
    }

    /**
     * The raw Creator overrides return Object and hand off to typed helpers that call the Parcel
     * constructor or allocate the array.
     */
    public static final Parcelable.Creator<FanPermissionConfig> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.createConfig(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createConfigArray(size);
        }

        public FanPermissionConfig createConfig(Parcel parcel) {
            return new FanPermissionConfig(parcel);
        }

        public FanPermissionConfig[] createConfigArray(int size) {
            return new FanPermissionConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // 构建器不参与序列化
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The boolean travels as one byte, 1 or 0; the constructor reads any nonzero byte back as
        // true.
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.message);
    }

    protected FanPermissionConfig(Parcel parcel) {
        this.enabled = parcel.readByte() != 0;
        this.message = parcel.readString();
    }
}
