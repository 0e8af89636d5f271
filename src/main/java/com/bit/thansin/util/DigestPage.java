/*
 * Holds two public static int values that any class can read or reassign.
 */
package com.bit.thansin.util;

public class DigestPage {

    /**
     * Starts at 0; digestPageNext below starts one higher, at 1.
     */
    public static int digestPageStart = 0;
    public static int digestPageNext = 1;

}
