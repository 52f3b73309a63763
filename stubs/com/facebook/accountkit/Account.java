/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. The logged-in account, as passed to AccountKitCallback.onSuccess by AccountKit.getCurrentAccount.
 */
package com.facebook.accountkit;

public final class Account {
    /**
     * Only the phone number is kept; AccountKit's Account also gives getId and getEmail.
     */
    private final PhoneNumber phoneNumber;

    Account(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
