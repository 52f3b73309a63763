package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class zzf implements GoogleSignInApi {
    public zzf() {
    }

    @Override
    public final PendingResult<Status> 紥捳曂逃擝撶紵鉤(GoogleApiClient client) {
        // The third argument is always false here.
        return zzh.紥捳曂逃擝撶紵鉤(client, client.彛茤詡爣(),
                false);
    }
}
