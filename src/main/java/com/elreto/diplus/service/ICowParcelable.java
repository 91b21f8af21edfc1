/*
 * Carries an ICowService across a Parcel: writing stores only the service's binder, and reading
 * turns that binder back into a service through ICowService.Stub.asInterface.
 */
package com.elreto.diplus.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import cow.LocalCowService;

public class ICowParcelable implements Parcelable {

    public final ICowService service;

    public ICowParcelable(Parcel in) {
        // Reads the one strong binder that writeToParcel writes, so both sides must keep this
        // single-field layout.
        IBinder binder = in.readStrongBinder();
        this.service = ICowService.Stub.asInterface(binder);
    }

    public static final Creator<ICowParcelable> CREATOR = new Creator<ICowParcelable>() {
        @Override
        public final ICowParcelable createFromParcel(Parcel in) {
            return new ICowParcelable(in);
        }

        @Override
        public final ICowParcelable[] newArray(int size) {
            return new ICowParcelable[size];
        }
    };
    public ICowParcelable(LocalCowService proxy){
        this.service = proxy;
    }
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Fails if service is null, since asBinder is called on it.
        dest.writeStrongBinder(service.asBinder());
    }
}
