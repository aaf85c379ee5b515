/*
 * Static helpers around org.json that parse strings into JSONObject or JSONArray, read nested
 * values by dotted path, convert them to typed results, merge arrays and encode objects as JSON
 * text. Parse and lookup failures are logged through Debug and turned into null instead of being
 * thrown. Every typed getter goes through getValue, which falls back to ModelX.getValue for
 * intermediate values that are not JSON.
 */
package com.torlavik.apk_framework.lib;

import java.lang.reflect.Array;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Json
 *
 */
public class Json { 
    /**
     * If either array is null or empty, the other one is returned as the same instance; otherwise
     * a new array holds the old items followed by the new ones, each read as a JSONObject.
     */
    public static JSONArray merge(JSONArray apiCacheData, JSONArray newArray  , boolean nonNullValue ) {
    	JSONArray ret;
    	if(apiCacheData == null || apiCacheData.length() < 1)
    		ret = newArray;
    	else if(newArray == null || newArray.length() < 1 ) 
    		ret = apiCacheData;
    	else{
    		ret = new JSONArray();
        	for(int i = 0 ; i < apiCacheData.length() ;  i ++){
        		JSONObject oj = toJSONObject(apiCacheData , i);
        		// With nonNullValue, items that are not JSONObjects are skipped; without it they
        		// are put as null, e.g. [1,{a:1}] merged with [{b:2}] gives [null,{a:1},{b:2}].
        		if(nonNullValue && oj == null ) continue;
    			ret.put(oj);
        	}
    		for(int i = 0 ; i < newArray.length() ; i ++) {
    			JSONObject oj = toJSONObject(newArray,i);
        		if(nonNullValue&& oj == null ) continue;
    			ret.put(oj);
    		}
    	}
        
        return ret;
    }
    public static JSONObject toJSONObject(JSONArray array , int index){
    	JSONObject ret = null;
		try {
			ret = array.getJSONObject(index);
		} catch (JSONException e) {
			Debug.log(e);
		}
    	return ret;
    }
    
    public static JSONObject toJSONObject( String string) {
    	JSONObject ret = null;
    	try {
			ret = new JSONObject(string);
		} catch (JSONException e) {
			Debug.log (e);
		}
    	return ret;
    }
    
    public static Object get(JSONArray array , int index){
    	Object o = null;
    	try {
			o =  array.get(index);
		} catch (JSONException e) {
			Debug.log(e);
		}
    	return o;
    }
    public static JSONArray toJSONArray( String string) {
    	JSONArray ret = null;
    	try {
			ret = new JSONArray(string);
		} catch (JSONException e) {
			Debug.log (e);
		}
    	return ret;
    }
     
	/**
	 * 按"a.b.c"形式的KEY路径逐级取值
	 * @param data 数据
	 * @param key	KEY路径
	 * @return   取得的值 
	 */
	public static Object getValue(JSONObject data, String key) {
		// Walks one segment at a time, e.g. "user.address.city" on
		// {"user":{"address":{"city":"Oslo"}}} returns "Oslo"; a missing key at any level gives
		// null.
		if(data == null || ValidateType.NULL.check(key)) return null;
		String[] items = key.split("\\.");
		if(items.length < 1) return null;
		Object value = data;
		for(int i = 0 ; i < items.length ; i ++){
			// Arrays can't be indexed by path, so a JSONArray met before the last segment ends the
			// lookup with null, while one reached by the last segment is returned.
			if(ValidateType.NULL.check(items[i]) || value instanceof  JSONArray) return null;	
			if(value instanceof JSONObject){
				JSONObject jo = (JSONObject)value;
				if(!jo.has(items[i])) return null;
				try {
					value = jo.get(items[i]);
				} catch (JSONException e) {
					Debug.log(e);
					return null;
				}
			} else
			value = ModelX.getValue(value, items[i]);
			// An explicit JSON null comes back from jo.get as JSONObject.NULL, which is not Java
			// null, so it passes this check and is returned.
			if(value==null) return null; 
		}
		return value;
	}
	public static <T> T getItemValue( Class<T> cls , String json ,  String key) {
		JSONObject data = toJSONObject( json);
		return getItemValue(cls , data , key);
	}
	
	/**
	 * Converts by target class: cls null returns the raw value, and a class outside the listed
	 * ones, e.g. Boolean, gives null. The cast is unchecked, so a value of another JSON type fails
	 * only at the caller's assignment.
	 */
	public static <T> T getItemValue( Class<T> cls , JSONObject data ,  String key) {
		Object value = getValue(data , key);
		Object ret = null;
		if(value == null) return null;
		//数据类型转换
		if(cls == null) ret = value;
		else{ 
			try{
				if(JSONArray.class.isAssignableFrom(cls)) ret = value;
				else if(JSONObject.class.isAssignableFrom(cls)) ret = value;
				else if(Integer.class.isAssignableFrom(cls)) ret = Format.valueOfInt(value);
				else if(String.class.isAssignableFrom(cls)) ret = "" + value;
				else if(Long.class.isAssignableFrom(cls)) ret = Format.valueOfLong(value);
				else if(Double.class.isAssignableFrom(cls)) ret = Format.valueOfDouble(value);
			} catch (Exception e){
				e.printStackTrace();
				ret = null;
			}
		}
		return (T)ret;
	}
	
	public static int getIntValue(JSONObject data , String key){
		Object value = getValue(data , key);
		// A value that cannot be converted to an int also gives 0.
		int ret = (value == null) ? 0:Format.parseInt(value, 0);
		return ret;		
	}
	
	public static long getLongValue(JSONObject data , String key){
		Object value = getValue(data , key);
		// Same rule as getIntValue; e.g. the string "12.5" gives 0 because valueOfLong rejects
		// decimal text.
		long ret = (value == null) ? 0:Format.parseLong(value, 0);
		return ret;		
	}
	
	public static float getFloatValue(JSONObject data ,String key){
		Object value = getValue(data , key);
		// parseFloat reads the value's text, so the string "12.5" gives 12.5 here, unlike the long
		// getter.
		float ret = (value == null) ? 0:Format.parseFloat(value, 0);
		return ret;
	}
	
	public static double getDoubleValue(JSONObject data ,String key){
		Object value = getValue(data , key);
		double ret = (value == null) ? 0:Format.parseDouble(value, 0);
		return ret;
	}
    
    public static String getStringValue(JSONObject data ,String key){
    	Object value = getValue(data , key);
    	// Only actual String values are returned; a number such as 5 gives null, not "5".
    	String ret = (value == null) ? null:((value instanceof String) ? (String)value:null);
    	return ret;
    }
    
    public static JSONObject  getJsonObject(JSONObject data ,String key){
    	JSONObject ret = null;
    	// The key may be a dotted path; getValue gives null for a missing one.
    	if(data == null) return null;
    	Object value = getValue(data , key);
    	ret = (value == null) ? null:((value instanceof JSONObject) ? (JSONObject)value:null);
    	return ret;
    }
    
   
    
    public static JSONArray getJsonArray(JSONObject data ,String key){
    	JSONArray ret = null;
    	if(data == null) return null;
    	Object value = getValue(data , key);
    	ret = (value == null) ? null:((value instanceof JSONArray) ? (JSONArray)value:null);
    	return ret;
    }
   
    
	/**
	 * Strings are returned unchanged as already-encoded JSON, and those that ValidateType.NULL
	 * accepts become "null"; null data becomes "{}"; lists and Object, String, int or long arrays
	 * become JSON arrays; any other object goes through ModelX.beanToMap. Any exception gives
	 * "{}".
	 */
	public static String encode( Object data) {
		String retStr = null;
		try {
			//字串、空值、JSON对象、数组、Bean => JSON_STR
			if(data instanceof String) retStr = ValidateType.NULL.check(data) ? "null":(String)data;
			else if(data == null) retStr = "{}";
			else if(data instanceof JSONObject || data instanceof JSONArray) retStr = data.toString();
			else if(data instanceof List || (data instanceof Object[])|| (data instanceof String[])
					|| (data instanceof int[])	|| (data instanceof long[])	){
                // A List is encoded through its array of items.
                if(data instanceof List) data = ((List<?>) data).toArray();
                if(false == data.getClass().isArray()) throw new JSONException("Not a primitive array: " + data.getClass());
                final int length = Array.getLength(data);
                JSONArray arr = new JSONArray();
                for (int i = 0; i < length; ++i) {
                	// Array.get boxes int and long elements, e.g. int[]{1,2} becomes "[1,2]".
                	arr.put(Array.get(data, i));
                }
				retStr = arr.toString();
			} else {
				JSONObject jo = new JSONObject(ModelX.beanToMap(data) );
				retStr = jo.toString(); 
			} 
		} catch (Exception e) {
			Debug.log(e);
			retStr = "{}";
		}
		return retStr;
	}
	
	/**
	 * Parses objects only; a string holding a JSON array fails in toJSONObject and gives null.
	 */
	public static JSONObject 	decode(String jsonStr) {
		if(ValidateType.NULL.check(jsonStr)) return null;
		return toJSONObject(jsonStr);
	}
	
}
