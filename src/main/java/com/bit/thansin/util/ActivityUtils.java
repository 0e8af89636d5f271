/*
 * Adds a fragment to a container view in one committed transaction, rejecting a null manager or
 * fragment before any transaction begins.
 */
package com.bit.thansin.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.internal.$Gson$Preconditions;

public class ActivityUtils {

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int frameId){
        $Gson$Preconditions.checkNotNull(fragmentManager);
        $Gson$Preconditions.checkNotNull(fragment);
        // commit() only schedules the add, so the fragment attaches on a later main-thread pass
        // and not during this call.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }
}
