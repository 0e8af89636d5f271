/*
 * Presenter contract with one method, start(), taking nothing.
 */
package com.bit.thansin;

public interface BasePresenter {
    void start();
}
