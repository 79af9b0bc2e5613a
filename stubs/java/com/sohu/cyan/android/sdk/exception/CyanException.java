// Stands in for the Changyan comment SDK's CyanException: a failed request.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

    /** The error text (read under this name by the app). */
    public String j;

    public CyanException(String message) {
        super(message);
        j = message;
    }
}
