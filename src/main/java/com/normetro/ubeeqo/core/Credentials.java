package com.normetro.ubeeqo.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is basically a data-model representing user credentials
 */

public class Credentials implements Parcelable{
    // Defines private member fields respectively holding the username, password and auth token
    private String username, password, token;
    // Public member fields indicating whether the remember me and auto login options have been set
    public boolean rememberMe, autoLogin;
    // Default host address
    public String host;

    // Default constructor
    public Credentials(){
        // Only token is preset here; username and password stay null.
        rememberMe = false;
        autoLogin = false;
        host = "";
        token = "";
    }

    // Constructor with username and password
    public Credentials(String username, String password){
        rememberMe = false;
        autoLogin = false;
        host = "";
        token = "";
        this.username = username;
        this.password = password;
    }

    // Sets auth token
    public final void setToken(String token){
        this.token = token;
    }

    public final String getUsername(){return username;}
    public final String getPassword(){return password;}
    public final String getToken(){return token;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CredentialsCreator: username, password,
        // then token.
        dest.writeString(username);
        dest.writeString(password);
        // rememberMe, autoLogin and host are not written, so they fall back to their defaults
        // after unparceling.
        dest.writeString(token);
    }

    // Creator object for resurrecting Credential
    public static final Parcelable.Creator CREATOR = new CredentialsCreator();
}
