/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity and SettingsActivity use. An access token issued by the stand-in
 * login (ui.AccountKitActivity); the app only checks it against null.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccessToken implements Parcelable {
    /**
     * AccountKit's AccessToken also offers getters such as getToken and getAccountId; this stub
     * keeps the token string private, with no getter.
     */
    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in.readString());
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
