/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. The result that
 * ui.AccountKitActivity returns under the extra "account_kit_log_in_result": either an access
 * token or an error (the other one is null).
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * In the SDK, AccountKitLoginResult is an interface with further members such as wasCancelled and
 * getAuthorizationCode. Here it is a final class that holds only a token or an error.
 */
public final class AccountKitLoginResult implements Parcelable {
    private final AccessToken accessToken;
    private final AccountKitError error;

    AccountKitLoginResult(AccessToken accessToken, AccountKitError error) {
        this.accessToken = accessToken;
        this.error = error;
    }

    /** The token of a successful login, or null. */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** The error of a failed login, or null. */
    public AccountKitError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(accessToken, flags);
        dest.writeParcelable(error, flags);
    }

    public static final Parcelable.Creator<AccountKitLoginResult> CREATOR =
            new Parcelable.Creator<AccountKitLoginResult>() {
                @Override
                public AccountKitLoginResult createFromParcel(Parcel in) {
                    ClassLoader loader = AccountKitLoginResult.class.getClassLoader();
                    AccessToken token = in.readParcelable(loader);
                    AccountKitError error = in.readParcelable(loader);
                    return new AccountKitLoginResult(token, error);
                }

                @Override
                public AccountKitLoginResult[] newArray(int size) {
                    return new AccountKitLoginResult[size];
                }
            };
}
