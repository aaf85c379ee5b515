/*
 * Checked exception with no message, raised through its static create helper.
 */
package com.torlavik.apk_framework.exception;

public class NotFoundSpException extends BaseException {

    /**
     * Always throws, so callers can use it as a one-line raise.
     */
    public static void create() throws NotFoundSpException{
        throw new NotFoundSpException();
    }

}
