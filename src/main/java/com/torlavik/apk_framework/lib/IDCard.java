/*
 * Parses an 18-character identity number (17 digits followed by a digit or X) to check its
 * checksum and to derive the area code, birth date, age and sex. The constructor runs every check
 * at once, and validate() and the getters only read the stored results. Age, sex and area stay
 * null when the format check fails.
 */
package com.torlavik.apk_framework.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: IDCard
 * 
 */
public class IDCard {
	private String number;
	private boolean isValidate;
	private String area;
	private String borth_day;
	private Integer age;
	private Integer sex;
	
	public static IDCard build(String idnumber){
		return new IDCard(idnumber);
	}
	
	public IDCard(String idnumber){
		this.number = idnumber;
		_check();
	}
	public boolean validate(){
		return this.isValidate;
	}
	private void _check(){
		isValidate = false;
		if(ValidateType.NULL.check(this.number)) return;
        number = number.trim();
        Pattern p = Pattern.compile("^\\d{18}$|^\\d{17}X$",Pattern.CASE_INSENSITIVE); 
        Matcher m = p.matcher(number); 
        if (!m.find()) return; 
        area = number.substring(0 , 6);
        borth_day = number.substring(6,14);
        int y = Format.parseInt(borth_day.substring(0,4));
        // Age is the current year minus the birth year, lowered by one when the MMDD birthday
        // value exceeds Tools.getIntMonthDay().
        age = Tools.getIntYear() - y;
        int d = Format.parseInt(borth_day.substring(4,8));
        if(d > Tools.getIntMonthDay()) age--;
        // The 17th character (index 16) sets sex: an even digit gives 2 and an odd one gives 1.
        int s = Format.parseInt(""+ number.charAt(16));
        if(s % 2 == 0) sex = 2;
        else sex = 1;
        int idLen = number.length();
        long sum = 0;
		for(int i = 0 ; i< idLen ; i++){
			char value = number.charAt(i);
			//1、身份证各位加权求和，末位X按10计
			if(idLen -1 == i && ('x' == value || 'X' == value)){
				sum += 10;
				break;
			}else{
				int iv = Format.parseInt("" + number.charAt(i));
				// Position i gets weight 2^(17-i) mod 11, so the check digit has weight 1 and a
				// trailing X counts as 10; a valid number sums to 1 mod 11.
				long wi = getPow(2 ,idLen - i -1)  % 11;
				sum += iv * wi;
			}
		}
		//2、校验码
        if((sum % 11) == 1)
        	this.isValidate = true;
	}
	
	public Integer getAge(){
		return this.age;
	}
	public Integer getSex(){
		return this.sex;
	}
	public String getArea(){
		return area;
	}

	/**
	 * Integer power by repeated multiplication; the largest exponent used, 17, keeps 2^17 well
	 * within long.
	 */
	private long getPow(int num , int mi){
		long ret = 1L;
		for(int i = 0 ; i< mi ; i++)
			ret *= num;
		return ret;
	}


}
