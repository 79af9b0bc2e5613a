/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if no MD5 digest can be obtained.
 */
package com.drabetro.mobile.group;

import java.security.MessageDigest;

public class Md5Util {
	
	public static String md5(String str){
		MessageDigest md5=null;
		try {
			md5=MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray=new byte[charArray.length];
		for (int i=0,len=charArray.length;i<len;i++) {
			// Each char keeps only its low byte, so a character above U+00FF is hashed as that
			// byte alone.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);
		
		StringBuffer sb = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads values below 16, so 0x0a gives "0a" and not "a".
            if (val < 16)
            {
                sb.append("0");
            }
            sb.append(Integer.toHexString(val));
        }
		return sb.toString();
	}
}
