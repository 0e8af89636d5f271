/*
 * Callback delivering an updated amount string, then a separate completion signal.
 */
package com.bit.thansin.interfaces;

public interface UpdateBalanceListener {
    void onBalanceUpdated(String amount);
    void onBalanceUpdateDone();
}
