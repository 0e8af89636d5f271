/*
 * Wraps one received message text, stored once by the constructor.
 */
package com.bit;

public class SMSReceiveEvent {

    private String message;

    public SMSReceiveEvent(String message) {
        this.message = message;
    }
}
