package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class zzn extends zzc {
    private final zzm 紥捳曂逃擝撶紵鉤;

    zzn(zzm operation) {
        // Only the single-Status callback is forwarded; the other two still throw from zzc.
        this.紥捳曂逃擝撶紵鉤 = operation;
    }

    @Override
    public final void 彛茤詡爣(Status status) throws RemoteException {
        this.紥捳曂逃擝撶紵鉤.彛茤詡爣(status);
    }
}
