/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses, and the initial phone number that ui.AccountKitActivity reads. The login
 * configuration put into the AccountKitActivity intent under
 * AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION. With no service behind it, the login
 * type, response type and SMS whitelist are accepted and not kept.
 */
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.accountkit.PhoneNumber;

public final class AccountKitConfiguration implements Parcelable {
    private final PhoneNumber initialPhoneNumber;

    private AccountKitConfiguration(PhoneNumber initialPhoneNumber) {
        this.initialPhoneNumber = initialPhoneNumber;
    }

    PhoneNumber getInitialPhoneNumber() {
        return initialPhoneNumber;
    }

    public static class AccountKitConfigurationBuilder {
        private PhoneNumber initialPhoneNumber;

        public AccountKitConfigurationBuilder(LoginType loginType,
                                              AccountKitActivity.ResponseType responseType) {
        }

        public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber phoneNumber) {
            this.initialPhoneNumber = phoneNumber;
            return this;
        }

        /** Region codes (e.g. "ID") SMS may be sent to; not kept. */
        public AccountKitConfigurationBuilder setSMSWhitelist(String[] smsWhitelist) {
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(initialPhoneNumber);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(initialPhoneNumber, flags);
    }

    public static final Parcelable.Creator<AccountKitConfiguration> CREATOR =
            new Parcelable.Creator<AccountKitConfiguration>() {
                @Override
                public AccountKitConfiguration createFromParcel(Parcel in) {
                    return new AccountKitConfiguration(
                            in.<PhoneNumber>readParcelable(PhoneNumber.class.getClassLoader()));
                }

                @Override
                public AccountKitConfiguration[] newArray(int size) {
                    return new AccountKitConfiguration[size];
                }
            };
}
