/*
 * Key and value pair with no setters, built directly or by splitting a string at the first
 * separator, with lenient numeric reads through Format.
 */
package com.torlavik.apk_framework.lib;

/**
 * "KEY = VALUE"类型对象
 * @ClassName: KV
 * 
 */
@SuppressWarnings("rawtypes")
public class KV  implements Value{
	private   String key;
	private Object value;
	public static KV parse(String str , char splitChar){
		KV ret = null;
		if(!ValidateType.NULL.check(str)){
			int pos = str.indexOf(splitChar);
			// The separator must be present and not first: parse("a=1",'=') gives key "a" and
			// value "1", "=1" and "a" give null, and "a=" keeps a null value.
			if(pos <1) return null;
			String key = str.substring(0, pos);
			if(ValidateType.NULL.check(key)) return null;
			String value = null;
			if((pos +1) < str.length()) value = str.substring(pos+1).trim();
			ret = new KV(key.trim() ,value);
		}
		return ret;
	}
	
	public KV(String k , Object val){
		this.key = k;
		this.value = val;
	}
	public boolean equalKey( String k){
		if(k == null || this.key == null) return false;
		return k.equals(this.key);
	}
	public String  getKey(){
		return this.key;
	}
	public Object getValue(){
		return this.value;
	}
	
	public int getIntValue(){
		return Format.parseInt(value,0);
	}
	 
	public long getLongValue(){
		return Format.parseLong(value,0);
	}
	
	public double getDoubleValue(){
		return Format.parseDouble(value,0);
	}
	
	public float getFloatValue(){
		return Format.parseFloat(value,0);
	}
	
	/**
	 * Prints only the value, and "null" when there is none.
	 */
	public String toString(){
		return "" + value;
	}

}
