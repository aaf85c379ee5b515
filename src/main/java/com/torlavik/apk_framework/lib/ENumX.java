/*
 * Contract for enum-like objects carrying a name and an Integer value, comparable by instance or
 * by id.
 */
package com.torlavik.apk_framework.lib;

/**
 * 
 * 枚举对象基础接口，直接使用将达到定义enum的功能
 * 
 */
public interface ENumX {
	public String getName();
	public Integer getValue();
	public boolean equals( ENumX enumx);
	public boolean equals( Integer id);
}
