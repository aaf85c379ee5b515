/*
 * Checked exception with no message, built through BaseException's no-argument constructor.
 */
package com.torlavik.apk_framework.exception;

public class NotInitialize_G_Exception extends BaseException {



}
