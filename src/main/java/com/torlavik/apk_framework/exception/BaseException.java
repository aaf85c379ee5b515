/*
 * Package-private checked base from which every exception in this package derives.
 */
package com.torlavik.apk_framework.exception;

abstract class BaseException extends Exception {

    BaseException() {
    }

    BaseException(String message) {
        super(message);
    }

}
