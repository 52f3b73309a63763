package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Every callback throws by default; subclasses override only the ones they expect, so any other
 * call fails loudly.
 */
public class zzc extends zzt {
    public zzc() {
    }

    @Override
    public void 紥捳曂逃擝撶紵鉤(GoogleSignInAccount account, Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void 紥捳曂逃擝撶紵鉤(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void 彛茤詡爣(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
