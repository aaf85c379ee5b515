package com.torlavik.apk_framework.exception;

abstract class BaseException extends Exception {



}
