/*
 * Checked exception with no message, built through BaseException's no-argument constructor.
 */
package com.torlavik.apk_framework.exception;

public class NotFoundWebException extends BaseException {



}
