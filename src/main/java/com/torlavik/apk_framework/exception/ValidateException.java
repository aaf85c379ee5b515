package com.torlavik.apk_framework.exception;

public class ValidateException extends BaseException {

    public static void runError(String message){

    }

}
