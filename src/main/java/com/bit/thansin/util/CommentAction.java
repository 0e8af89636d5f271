/*
 * Holds three fixed action strings: new, update and delete.
 */
package com.bit.thansin.util;

public class CommentAction {

    public static String commentActionNew = "new";
    public static String commentActionUpdate = "update";
    public static String commentActionDelete = "delete";
}
