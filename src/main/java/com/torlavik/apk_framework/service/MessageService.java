/*
 * Background service that keeps a socket open to the configured server and turns incoming JSON
 * commands into notifications and broadcasts within this app. create binds it with auto-create,
 * and onBind starts a thread that runs the read loop. The loop connects, reads while the static
 * run flag stays true, and closes the connection once the flag clears. The flag and the message
 * handle are static, so they are shared with callers of setRunStatus and sysnLoginUser.
 */
package com.torlavik.apk_framework.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.lib.ValidateType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息监听后台
 *
 */
public class MessageService extends Service implements Runnable {

    /**
     * Written by onDestroy, run and setRunStatus, and read by the loop thread only between reads.
     */
    private static boolean isRun = false;

    /**
     * Created by the first run and then kept, so a later run reuses the same handle. Until then
     * sysnLoginUser does nothing.
     */
    private static Message messageHandle = null;

    /**
     * Clears the flag when the service is destroyed, so the loop thread ends after its current read.
     */
    @Override
    public void onDestroy() {
        setRunStatus(false);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        InterBinder binder = new InterBinder();
        // The loop runs until the flag clears, so it gets its own thread instead of holding the
        // binding caller.
        new Thread(this).start();
        return binder;
    }

    private void sleep(long millSec) {
        try {
            Thread.sleep(millSec);
        } catch (InterruptedException e) {
            // An interrupt is only printed, so the loop carries on as if the full pause had
            // passed.
            e.printStackTrace();
        }
    }

    public class InterBinder extends Binder {
        public MessageService getService() {
            return MessageService.this;
        }
    }


    public static void setRunStatus(boolean _isRun) {
        isRun = _isRun;
    }

    public static void create(Context context) {
        // The callbacks are empty, and the connection is never kept. Binding only serves to create
        // the service and start its loop.
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
            }


            public void onServiceDisconnected(ComponentName name) {

            }
        };


        Intent intent = new Intent(context, MessageService.class);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public static void sysnLoginUser() {
        if (messageHandle != null) {
            messageHandle.sysnLoginUser();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 监听消息指令
     */
    public void run() {
        String serverIP = G.getConfig().getServerIP();
        int port = G.getConfig().getServerPort();

        if (messageHandle == null)
            messageHandle = new Message();

        // The flag is set before connecting, so a stop requested earlier is overwritten here.
        setRunStatus(true);
        messageHandle.pconnect(serverIP, port);
        while (isRun) {
            try {
                String reciveMessage = messageHandle.read();
                // Heartbeats and empty reads are skipped. Bad JSON or a failed read falls to the
                // catch, which pauses ten seconds before reading again. A stop can therefore wait
                // out that pause.
                if (!Message.HEART_TEST.equals(reciveMessage) && !ValidateType.NULL.check(reciveMessage) ) {
                    JSONObject json = new JSONObject(reciveMessage);
                    if(json != null && json.has("command")){
                        String command = json.getString("command");
                        if(!ValidateType.NULL.check(command)){
                            parseCommand(command, json);
                        }
                    }
                }
            } catch (Throwable e) {
                //消息发生未知错误,10秒后重新接收
                sleep(10 * 1000);
            }
        }

        messageHandle.close();
        setRunStatus(false);
    }

    /**
     * 消息指令集合
     */
    private void parseCommand(String command, JSONObject json) {
        if (ValidateType.NULL.check(command) || json == null) {
            return;
        }

        // The message must be "title,text", and the text may hold commas; anything with no comma
        // shows no notification.
        if (Message.NOTIFY.equals(command)) {
            if (json.has("message")) {
                try {
                    String message = json.getString("message");
                    if (!ValidateType.NULL.check(message)) {
                        // For example, "Update,Now ready, tap" gives the title "Update" and the
                        // text "Now ready, tap".
                        String[] msgs = message.split(",", 2);
                        if (msgs != null && msgs.length > 1) {
                            Tools.notification(this, G.getConfig().getSmallIcon(), msgs[0], msgs[1], null);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        //发送广播
        Intent intent  = new Intent();
        // Every command, including notify, is broadcast with the full JSON under "message", to
        // this app alone.
        intent.setAction(G.getPacketName("MESSAGE"));
        intent.setPackage(getPackageName());
        intent.putExtra("message", json.toString());
        sendBroadcast(intent);
    }
}
