/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. An error, read by the app as getErrorType().getMessage(); the
 * stand-in's AccountKit gives its two types.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitError implements Parcelable {

    /**
     * AccountKit's enum has more types, such as network and server errors, and a getCode method;
     * only these two types and getMessage exist here.
     */
    public enum Type {
        /** The login was started without a phone number to log in with. */
        ARGUMENT_ERROR("No phone number to log in with"),
        /** There is no logged-in account. */
        LOGIN_INVALIDATED("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorType.name());
    }

    public static final Parcelable.Creator<AccountKitError> CREATOR = new Parcelable.Creator<AccountKitError>() {
        @Override
        public AccountKitError createFromParcel(Parcel in) {
            return new AccountKitError(Type.valueOf(in.readString()));
        }

        @Override
        public AccountKitError[] newArray(int size) {
            return new AccountKitError[size];
        }
    };
}
