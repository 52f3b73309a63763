package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzm extends zzo {

    zzm(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void 紥捳曂逃擝撶紵鉤(Api.AnyClient anyClient) throws RemoteException {
        // The cast holds because zzo binds its client type to zzg.
        zzg signInClient = (zzg) anyClient;
        ((zzu) signInClient.慚奙晄螙()).紥捳曂逃擝撶紵鉤(new zzn(this), signInClient.涅攃鼘());
    }

    @Override
    protected final Result 紥捳曂逃擝撶紵鉤(Status status) {
        // Status is itself a Result, so a failure is returned as the status.
        return status;
    }
}
