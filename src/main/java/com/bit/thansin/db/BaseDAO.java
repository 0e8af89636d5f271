/*
 * Base for the DAO classes, holding the DatabaseHelper and the context taken from it.
 */
package com.bit.thansin.db;

import android.content.Context;

public abstract class BaseDAO<E> {

    protected Context context;

    protected DatabaseHelper helper;


    public BaseDAO(DatabaseHelper helper) {
        this.helper = helper;
        this.context = this.helper.context;
    }

}
