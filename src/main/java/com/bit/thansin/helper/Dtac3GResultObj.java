/*
 * Serializable holder for status, error, redirect, promotion and subscriber fields, each starting
 * at zero or an empty string rather than null.
 */
package com.bit.thansin.helper;

import java.io.Serializable;

public class Dtac3GResultObj implements Serializable {

    int statusCode = 0;
    String statusMessage = "";
    String transactionId = "";

    int errorCode = 0;
    String description = "";

    String redirectUrl = "";

    String digest = "";
    int isPromotion = 0;
    String msisdn = "";

    public Dtac3GResultObj() {

    }
}
