/*
 * Accepts passwords of 6 to 16 characters, but all-digit ones need at least 8: "abc123" passes,
 * "1234567" fails.
 */
package com.selnomex.util;

import android.text.TextUtils;

public class PasswordUtils {

	private PasswordUtils(){
		
	}
	
	public static boolean isValid(String pwd){
		//密码长度在6-16之间
		boolean isValid = !StringUtils.isEmpty(pwd) 
				&& pwd.length() >= 6 && pwd.length() <= 16;
		if(isValid) {
			//纯数字要求长度为8或8以上
			isValid = !TextUtils.isDigitsOnly(pwd) || pwd.length() >= 8;
		}
		return isValid;
	}
	
}
