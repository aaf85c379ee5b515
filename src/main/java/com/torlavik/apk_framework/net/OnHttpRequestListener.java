/*
 * Base callback for HTTP results. Subclasses implement parse, which execute calls with the
 * response body when the body passes the NULL check. error shows the code and reason as a toast,
 * or only logs the reason, depending on errorNotice. parseDefault reads a JSON body's code field,
 * treating 0 as success and passing any other code with its message to error.
 */
package com.torlavik.apk_framework.net;

import android.content.Context;
import android.util.Log;

import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.lib.ValidateType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OnHttpRequestListener {


    /**
     * Defaults to true, so errors are shown to the user unless false is passed to the other
     * constructor.
     */
    boolean errorNotice = true;
    public OnHttpRequestListener() {
        errorNotice = true;
    }

    public OnHttpRequestListener(boolean errorNotice) {
        this.errorNotice = errorNotice;
    }

    public boolean getErrorNotice() {
        return errorNotice;
    }

    /**
     * 请求结果后要执行的方法
     * @param context
     * @param json
     */
    public void execute(Context context, String json) {
        if (!ValidateType.NULL.check(json)) {
            parse(json);
        }
    }

    /**
     * 解析json格式字符串
     * @param json
     */
	public abstract void parse(String json);
	
	/**
	 * 请求异常
	 * @param errorCode	错误码
	 * @param reason	错误原因
	 */
	public void error(int errorCode, String reason) {
        // When the reason fails the NULL check here, it is neither shown nor logged.
        if (!ValidateType.NULL.check(reason) && errorNotice) {
            String msg = errorCode +":"+reason;
            Tools.showToast(msg);
        } else if (!ValidateType.NULL.check(reason)) {
            Log.d("error", reason);
        }
    }


    /**
     * 解析默认框架要求格式的json数据
     * @param json
     */
	public boolean parseDefault(String json) {
	    boolean result = false;
        try {
            JSONObject joData = new JSONObject(json);
            // A body without a code field returns false without calling error; a body that is not
            // JSON is shown raw in a toast.
            if (joData.has("code")) {
                int code = joData.getInt("code");
                if (0 != code) {
                    // If message is missing, getString throws, and the catch below shows the raw
                    // body instead.
                    String message = joData.getString("message");
                    error(code, message);
                } else {
                    result = true;
                }
            }
        } catch (JSONException e) {
            Tools.showToast(json);
        }
        return result;
    }
}
