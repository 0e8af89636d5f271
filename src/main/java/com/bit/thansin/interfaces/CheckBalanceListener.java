/*
 * Callback for a balance lookup: one result with a status, then a completion signal.
 */
package com.bit.thansin.interfaces;

public interface CheckBalanceListener {
    void onBalanceResult(String balance, int status);
    void onBalanceCheckDone();
}
