/*
 * Callback signalling that a code-fill attempt started, then giving its transaction id and status.
 */
package com.bit.thansin.interfaces;

public interface CodeFillListener {
    void onCodeFillStarted();
    void onCodeFillResult(String transactionId, int status);
}
