/*
 * Checked exception carrying a validation message, raised directly or through runError.
 */
package com.torlavik.apk_framework.exception;

public class ValidateException extends BaseException {

    public ValidateException(String message){
        super(message);
    }

    /**
     * Always throws a ValidateException carrying the given message, so it never returns normally.
     */
    public static void runError(String message) throws ValidateException {
        throw new ValidateException(message);
    }

}
