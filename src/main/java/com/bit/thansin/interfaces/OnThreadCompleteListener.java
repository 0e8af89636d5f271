/*
 * Callback receiving a single string result when background work completes.
 */
package com.bit.thansin.interfaces;

public interface OnThreadCompleteListener {
    void onThreadComplete(String result);
}
