/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. The login configuration put
 * into the AccountKitActivity intent under AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION.
 * The SMS whitelist is only stored.
 */
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.accountkit.PhoneNumber;

public final class AccountKitConfiguration implements Parcelable {
    private final LoginType loginType;
    private final AccountKitActivity.ResponseType responseType;
    private final PhoneNumber initialPhoneNumber;
    private final String[] smsWhitelist;

    private AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType,
                                    PhoneNumber initialPhoneNumber, String[] smsWhitelist) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.initialPhoneNumber = initialPhoneNumber;
        this.smsWhitelist = smsWhitelist;
    }

    PhoneNumber getInitialPhoneNumber() {
        return initialPhoneNumber;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private PhoneNumber initialPhoneNumber;
        private String[] smsWhitelist;

        public AccountKitConfigurationBuilder(LoginType loginType,
                                              AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber phoneNumber) {
            this.initialPhoneNumber = phoneNumber;
            return this;
        }

        /** Region codes (e.g. "ID") SMS may be sent to; stored only. */
        public AccountKitConfigurationBuilder setSMSWhitelist(String[] smsWhitelist) {
            this.smsWhitelist = smsWhitelist == null ? null : smsWhitelist.clone();
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, initialPhoneNumber,
                    smsWhitelist == null ? null : smsWhitelist.clone());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginType == null ? null : loginType.name());
        dest.writeString(responseType == null ? null : responseType.name());
        dest.writeParcelable(initialPhoneNumber, flags);
        dest.writeStringArray(smsWhitelist);
    }

    public static final Parcelable.Creator<AccountKitConfiguration> CREATOR =
            new Parcelable.Creator<AccountKitConfiguration>() {
                @Override
                public AccountKitConfiguration createFromParcel(Parcel in) {
                    String login = in.readString();
                    String response = in.readString();
                    PhoneNumber phone = in.readParcelable(PhoneNumber.class.getClassLoader());
                    String[] whitelist = in.createStringArray();
                    return new AccountKitConfiguration(
                            login == null ? null : LoginType.valueOf(login),
                            response == null ? null : AccountKitActivity.ResponseType.valueOf(response),
                            phone, whitelist);
                }

                @Override
                public AccountKitConfiguration[] newArray(int size) {
                    return new AccountKitConfiguration[size];
                }
            };
}
