/*
 * Compared by value with the stored int; 0 and any number above 4 match no type.
 */
package com.bit.thansin.util;

/**
 * Values of the LOGIN_IN_TYPE pref and the "login_type" request field; 0 means logged out.
 */
public class LoginType {

    public static int FACEBOOK = 1;
    public static int EMAIL = 2;
    public static int MCONNECT = 3;
    public static int GOOGLE = 4;
}
