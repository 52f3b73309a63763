package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

abstract class zzo<R extends Result>
        extends BaseImplementation.ApiMethodImpl<R, zzg> {

    public zzo(GoogleApiClient client) {
        // Every operation is tied to Auth.涅攃鼘 and runs against a zzg client.
        super(Auth.涅攃鼘, client);
    }

}
