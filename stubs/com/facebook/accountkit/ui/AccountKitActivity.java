/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. The login screen: with no
 * server to verify against, it finishes at once. With a configuration (extra
 * ACCOUNT_KIT_ACTIVITY_CONFIGURATION) holding an initial phone number it logs that number in
 * (it becomes AccountKit's current account, with a fresh access token) and returns RESULT_OK
 * with an AccountKitLoginResult carrying the token under "account_kit_log_in_result". Without a
 * configuration or phone number it returns RESULT_CANCELED with a result carrying an error.
 * Needs an <activity> entry in the app's manifest.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    private static final String RESULT_KEY = "account_kit_log_in_result";

    /**
     * The SDK's ResponseType also has CODE; only TOKEN is defined here.
     */
    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = null;
        try {
            configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        } catch (RuntimeException e) {
            // A missing or foreign extra is treated as no configuration.
        }
        PhoneNumber phoneNumber = configuration == null ? null : configuration.getInitialPhoneNumber();
        AccountKitLoginResult result = AccountKit.logInWithPhoneNumber(phoneNumber);
        Intent data = new Intent();
        data.putExtra(RESULT_KEY, result);
        setResult(result.getError() == null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
