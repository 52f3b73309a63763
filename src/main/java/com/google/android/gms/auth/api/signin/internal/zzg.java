package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class zzg extends GmsClient {
    private final GoogleSignInOptions 涅攃鼘;

    public zzg(Context context,
               Looper looper,
               ClientSettings settings,
               GoogleSignInOptions options,
               GoogleApiClient.ConnectionCallbacks callbacks,
               GoogleApiClient.OnConnectionFailedListener listener) {
        super(context, looper, 91, settings, callbacks, listener);
        // A null options value is replaced by a builder default.
        if (options == null) {
            options = new GoogleSignInOptions.Builder().奓箯危癃();
        }
        // With no scopes in settings the options are used as they are; otherwise each scope is
        // added and the options rebuilt.
        if (!settings.涅攃鼘().isEmpty()) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(options);
            for (Scope scope : settings.涅攃鼘()) {
                builder.紥捳曂逃擝撶紵鉤(scope);
            }
            options = builder.奓箯危癃();
        }
        this.涅攃鼘 = options;
    }

    @Override
    protected final String 彛茤詡爣() {
        // Must match the descriptor queried in the binder lookup below.
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    protected final String p_() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    protected final IInterface 紥捳曂逃擝撶紵鉤(IBinder binder) {
        // A null binder gives a null interface.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        // In the same process Binder returns the local object, which is used directly; otherwise a
        // zzv proxy wraps the binder.
        if (queryLocalInterface instanceof zzu) {
            return (zzu) queryLocalInterface;
        }
        return new zzv(binder);
    }

    @Override
    public final boolean 奓箯危癃() {
        return true;
    }

    @Override
    public final int 鴽閒岤該隫鄧压橋愔桵鈨() {
        return 12451000;
    }

    @Override
    public final Intent 幇灑噳() {
        // Built from the client's context and the options fixed in the constructor.
        return zzh.紥捳曂逃擝撶紵鉤(匒嘞偔纣饇孁聚亊韝札(), this.涅攃鼘);
    }

    public final GoogleSignInOptions 涅攃鼘() {
        return this.涅攃鼘;
    }
}
