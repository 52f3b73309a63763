package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zaa
        implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        // The array has the concrete element type so callers can cast it.
        return new GoogleSignInOptionsExtensionParcelable[size];
    }

    @Override
    public final Object createFromParcel(Parcel p) {
        // The returned value is the end position that bounds the loop below.
        int end = SafeParcelReader.彛茤詡爣(p);
        Bundle bundle = null;
        int firstInt = 0;
        int secondInt = 0;
        // Fields not present keep 0 or null; unknown ids go to the default branch, so extra fields
        // do not stop the read.
        while (p.dataPosition() < end) {
            int header = SafeParcelReader.紥捳曂逃擝撶紵鉤(p);
            switch (SafeParcelReader.紥捳曂逃擝撶紵鉤(header)) {
                case 1:
                    firstInt = SafeParcelReader.幇灑噳(p, header);
                    break;
                case 2:
                    secondInt = SafeParcelReader.幇灑噳(p, header);
                    break;
                case 3:
                    bundle = SafeParcelReader.纝蔈俚纔驋遪陫鸝稅霘七(p, header);
                    break;
                default:
                    SafeParcelReader.彛茤詡爣(p, header);
                    break;
            }
        }
        // Checked against end once every field is read.
        SafeParcelReader.憪卩贩蕁潁峹衣闔翅淭麹(p, end);
        // Argument order matches field ids 1, 2 and 3.
        return new GoogleSignInOptionsExtensionParcelable(firstInt, secondInt, bundle);
    }
}
