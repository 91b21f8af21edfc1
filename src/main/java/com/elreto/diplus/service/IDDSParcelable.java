/*
 * Parcelable that carries a DiplusDataService across a Parcel as a strong binder. The sending side
 * writes only the binder. The receiving side rebuilds an interface from it through the AIDL Stub,
 * and locally the object can wrap a P2000Service directly.
 */
package com.elreto.diplus.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.elreto.diplus.safe.DiplusDataService;

public class IDDSParcelable implements Parcelable {
    public final DiplusDataService service;
    public static final Creator<IDDSParcelable> CREATOR = new Parcelable.Creator<IDDSParcelable>() {
        public IDDSParcelable createFromParcel(Parcel in) {
            return new IDDSParcelable(in);
        }

        public IDDSParcelable[] newArray(int size) {
            return new IDDSParcelable[size];
        }
    };

    public IDDSParcelable(Parcel IN) {
        // Stub.asInterface returns the local object when the binder lives in this process, and a
        // proxy otherwise.
        this.service = DiplusDataService.Stub.asInterface(IN.readStrongBinder());
    }

    public IDDSParcelable(P2000Service service) {
        this.service = service;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel OUT, int flags) {
        // service must be non-null here, because asBinder() is called on it.
        OUT.writeStrongBinder(this.service.asBinder());
    }
}
