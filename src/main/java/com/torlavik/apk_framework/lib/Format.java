/*
 * Lenient conversion of loosely typed values (strings, boxed numbers, booleans) into Long,
 * Integer, Float and Double. The valueOf* methods return null for null, for strings that
 * ValidateType.NULL accepts, for unsupported types and for any parse failure. parseInt and
 * parseLong replace that null with a default, while parseDouble and parseFloat parse the value's
 * string form directly. Booleans map to 1 or 0 only in the long and int paths.
 */
package com.torlavik.apk_framework.lib;

/**
 * @ClassName: Format
 * 
 */
public class Format{

	public static Long valueOfLong(Object value){
		Long ret = null;
    	if(value == null || (value instanceof String && ValidateType.NULL.check(  value ) )) {;}
		else 
		{
			try {
			if(value instanceof Long) {
				ret  = (Long)value;
			} else if((value instanceof Integer) || (value instanceof String)){
				// Integer and String go through decimal text without trimming, so "1.5" or " 12"
				// throw and yield null; other Number types such as Double are truncated by
				// longValue().
				ret = Long.valueOf("" + value); 
			} else if(value instanceof Boolean){
				ret = ((Boolean)value) ? 1L:0L;
			} else if(value instanceof Number){
				Number num = (Number)value;
				ret = num.longValue();
			} 
			}catch( Throwable e) {ret = null;}
		}
		return ret;
	}
	public static long parseLong( Object value){ 
		return parseLong(value ,0L);  
	}
	public static long parseLong(Object value , long defaultValue){
		Long ret = valueOfLong(value);
		return (ret !=null) ? ret:defaultValue; 
	}
	
	public static Integer valueOfInt(Object value){
		Integer ret = null;
    	if(value == null || (value instanceof String && ValidateType.NULL.check( value ) )) {;}
		else 
		{
			try {
			if( value instanceof String ){
				// Only the int path trims, so " 42 " gives 42 here but null from valueOfLong.
				ret =  Integer.valueOf(((String) value).trim());
			} else if(value instanceof Integer) {
				ret  = (Integer)value;
			} else if(value instanceof Long){
				Long iv = (Long) value;
				// Longs outside int range give null instead of wrapping, e.g. 3000000000L returns
				// null, while a Double 3.9 in the branch below is truncated to 3.
				if(iv >= Integer.MIN_VALUE && iv <= Integer.MAX_VALUE) ret = Integer.valueOf("" + iv);
			} else if(value instanceof Boolean){
				ret = ((Boolean)value) ? 1:0;
			} else if(value instanceof Number){
				Number num = (Number)value;
				ret = num.intValue();
			} 
			}catch( Throwable e) {ret = null;}
		}
		return ret;
	}
	
	public static Float valueOfFloat(Object value){
		Float ret = null;
    	if(value == null || (value instanceof String && ValidateType.NULL.check( value ) )) {;}
		else 
		{
			try {
			if(value instanceof String || (value instanceof Integer) || (value instanceof Long) || (value instanceof Double) || (value instanceof Float)){
				// Boolean is neither listed here nor a Number, so it falls through and gives null.
				ret = Float.valueOf("" + value); 
			}  else if(value instanceof Number){
				Number num = (Number)value;
				ret = num.floatValue();
			} 
			}catch( Throwable e) {ret = null;}
		}
		return ret;
	}
	
	public static Double valueOfDouble(Object value){
		Double ret = null;
    	if(value == null || (value instanceof String && ValidateType.NULL.check( value ) )) {;}
		else 
		{
			try {
			if(value instanceof String || (value instanceof Integer) || (value instanceof Long) || (value instanceof Double) ||  (value instanceof Float) ){
				ret = Double.valueOf("" + value); 
			}  else if(value instanceof Number){
				Number num = (Number)value;
				ret = num.doubleValue();
			} 
			}catch( Throwable e) {ret = null;}
		}
		return ret;
	}

	
	public static int parseInt( Object value , int defaultValue) {
		Integer ret = valueOfInt(value);
		return (ret !=null) ? ret:defaultValue; 
	}
	
	public static int parseInt( Object value) {
		return parseInt( value , 0 ); 
	}
	

	/**
	 * Anything other than exactly "0" or "false" after trimming counts as true, so "", "no" and
	 * "FALSE" all give true; str must not be null.
	 */
	public static boolean parseBoolean(String str){
		String val = str.trim();
		boolean ret = !"0".equals(val) && !String.valueOf(false).equals(val);
		return ret;
	}
	public static boolean parseBoolean(Integer value ){
		return (value != null) && !value.equals(0);
	}
	
	public static boolean parseBoolean(Long value ){
		return (value != null) && !value.equals(0L) ;
	}
	
	public static double parseDouble( Object value){
		return parseDouble(value, 0);
	}
	
	public static double parseDouble(Object value , double defaultValue){
		double ret = defaultValue;
		// The value's text is parsed, so a Boolean fails on "true" and the default comes back,
		// e.g. parseDouble("2.5x", 1.0) returns 1.0.
		if(!ValidateType.NULL.check(value)){
			try{
				ret = Double.parseDouble("" + value);
			} catch(Throwable e){}
		}
		return ret ;
	}


	/**
	 * Delegates to the Object overload with a default of 0.
	 */
	public static float parseFloat( String value){
		return parseFloat(value, 0);
	}
	
	public static float parseFloat(Object value , float defaultValue){
		float ret = defaultValue;
		if(!ValidateType.NULL.check(value)){
			try{
				ret = Float.parseFloat("" + value);
			} catch(Throwable e){}
		}
		return ret ;
	}

}
