/*
 * Socket protocol subclass that the message service creates with a null base argument.
 */
package com.torlavik.apk_framework.service;

import com.torlavik.apk_framework.net.SocketProtocal;

/**
 * 消息监听类
 *
 */
public class Message extends SocketProtocal {

    protected Message() {
        super(null);
    }

}
