/*
 * Debug output that prints stack traces or writes to the Android log under tag "TEST", but only
 * while G.getDebugHomeUrl() is non-null.
 */
package com.torlavik.apk_framework.lib;

import android.util.Log;

import com.torlavik.apk_framework.data.G;

/**
 * @ClassName: Debug
 *
 */
public class Debug{
	public static void exception(Throwable e){
		if(G.getDebugHomeUrl() != null)e.printStackTrace();
	}
	public static void log(Object m){
		if(G.getDebugHomeUrl() != null){
			// Values that ValidateType.NULL accepts are dropped without any output.
			if(ValidateType.NULL.check(m)){;
			}else if(m instanceof Throwable){
				exception((Throwable)m);
			}else if(m instanceof String ){
				Log.d("TEST" , (String)m );
			}else Log.d("TEST" , "" + m );
		}
	}
	
}
