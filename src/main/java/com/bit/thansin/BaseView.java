/*
 * View contract: setPresenter hands the view its presenter of type T.
 */
package com.bit.thansin;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
