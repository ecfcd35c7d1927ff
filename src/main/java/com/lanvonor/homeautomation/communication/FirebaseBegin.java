/*
 * Request keyed "firebasebegin" sending a Firebase token along with user and session token.
 */
package com.lanvonor.homeautomation.communication;

public class FirebaseBegin {
    public String key="firebasebegin";
    public String user;
    public String token;
    public String firebaseToken;
}
