package com.normetro.ubeeqo.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class instantiates a new credential object from a parcel source
 */

final class CredentialsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // The Java argument order reads username first, then password, matching writeToParcel.
        Credentials credentials = new Credentials(source.readString(), source.readString());
        // Reads the token written by writeToParcel
        credentials.setToken(source.readString());
        return credentials;
    }

    @Override
    public final Object[] newArray(int size) {
        // Credentials[] keeps the array element type correct, even though the method is declared
        // to return Object[].
        return new Credentials[size];
    }
}
