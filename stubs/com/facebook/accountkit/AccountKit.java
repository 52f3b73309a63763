/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity and SettingsActivity use, and the login that ui.AccountKitActivity performs
 * (logInWithPhoneNumber). Holds the current login in static state: a login through ui.AccountKitActivity makes its phone number the current
 * account and issues a fresh access token; logOut clears both. Callbacks run at once on the
 * calling thread.
 */
package com.facebook.accountkit;

import java.util.UUID;

public final class AccountKit {
    private static Account currentAccount;
    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    /** Calls onSuccess with the current account, or onError when nobody is logged in. */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        Account account;
        synchronized (AccountKit.class) {
            account = currentAccount;
        }
        if (callback == null) {
            return;
        }
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        }
    }

    /** The current access token, or null when logged out. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Clears the current account and access token. */
    public static synchronized void logOut() {
        currentAccount = null;
        currentAccessToken = null;
    }

    /**
     * Stand-in plumbing for ui.AccountKitActivity, not called by the app: logs phoneNumber in
     * (fresh token, current account) and returns the successful result; with a null phone number
     * nothing changes and the result carries an ARGUMENT_ERROR.
     */
    public static synchronized AccountKitLoginResult logInWithPhoneNumber(PhoneNumber phoneNumber) {
        if (phoneNumber == null) {
            return new AccountKitLoginResult(null,
                    new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR));
        }
        currentAccount = new Account(phoneNumber);
        currentAccessToken = new AccessToken(UUID.randomUUID().toString());
        return new AccountKitLoginResult(currentAccessToken, null);
    }
}
