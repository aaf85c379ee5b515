/*
 * Single-method contract for an object that runs one action when execute() is called.
 */
package com.torlavik.apk_framework.lib;

/**
 * 执行对象接口
 * 
 *
 */
public interface Executor {
	public void execute();
}
