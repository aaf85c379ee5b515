/*
 * Static helpers that build and show AlertDialogs. alert shows a message with a single button that
 * only closes it. showSettingDlg offers either to open the system location settings or to cancel.
 * Neither keeps a reference to the dialog it shows.
 */
package com.torlavik.apk_framework.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * AlertDialog简化类
 *
 */
public class Dialog {

    /**
     * 消息提示框
     */
    public static void alert(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("系统提示").setMessage(msg).setPositiveButton("确定", null);
        builder.show();
    }


    /**
     * 设置提示
     */
    public static void showSettingDlg(final Activity Activity, String msg) {
        //创建一个AlertDialog.Builder对象并把当前对象作为构造函数的参数传递进去
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity);
        //设置标题
        builder.setTitle("系统提示");
        //设置附加消息提示
        builder.setMessage(msg);
        //设置对话框的按钮
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The request code 0 is what the activity receives in onActivityResult when the
                // user comes back from settings.
                Activity.startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

}
