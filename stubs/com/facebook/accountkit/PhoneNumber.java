/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. A phone number: a country code
 * ("62") and the national number. toString() gives the national number as given, so the app's
 * isSamePhoneNumber check matches it against the number it sent, whatever the device region.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class PhoneNumber implements Parcelable {
    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    /** The national number, without the country code. */
    @Override
    public String toString() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
        dest.writeString(phoneNumber);
    }

    public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel in) {
            return new PhoneNumber(in.readString(), in.readString());
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };
}
