/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. Result callback of AccountKit.getCurrentAccount.
 */
package com.facebook.accountkit;

public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}
