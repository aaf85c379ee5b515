/*
 * Abstract holder of string-keyed values in a HashMap, offering push, get and removal for
 * subclasses to build on. keySet and entrySet return live views, and toMap returns the stored map
 * itself, so changes made through them alter the held data.
 */
package com.torlavik.apk_framework.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 自定义 - KEY - Value
 * 
 * 核心方法数据存储对象： mData
 * 核心方方法：push 数据压入
 * 核心方法：get 数据取得
 * 
 */
public abstract class KVExtra {
	private Map<String , Object> mData ;
	public KVExtra(){
		mData = new HashMap<String , Object>();
	}
	
	/**
	 * A repeated id replaces the earlier value.
	 */
	public   void push(String id , Object data) {
		mData.put(id, data);
	}
	
	public   Object get(String id){
		return mData.get(id);
	}
	
	public   boolean containsKey(String id){
		return mData.containsKey(id);
	}
	
	public void remove(String id){
		mData.remove(id);
	}
	
	public void clear(){
		mData.clear();
	}
	
	public Set<String> keySet(){
		return mData.keySet();
	}
	
	public Set<Map.Entry<String,Object>> entrySet(){
		return mData.entrySet();
	}
	
	public int size(){
		return mData.size();
	}
	
	public Map<String, Object> toMap(){
		return mData;
	}
	
	/**
	 * Collects each extra's own map in list order; lsts must not be null.
	 */
	public static List<Map<String, Object>> toMapList(List<? extends KVExtra> lsts){
		List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		for(KVExtra extra :lsts) array.add(extra.toMap());
		return array;
	}
}
