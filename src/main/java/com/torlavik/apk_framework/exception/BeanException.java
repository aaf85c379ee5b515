/*
 * Checked exception with no message, raised only by its create helper.
 */
package com.torlavik.apk_framework.exception;

public class BeanException extends BaseException{

    /**
     * Always throws a new BeanException, so it never returns normally.
     */
    public static void create() throws BeanException{
        throw  new BeanException();
    }

}
