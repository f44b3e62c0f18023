package com.cyvero.xzg.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * 检查字符串是否是:空串(""),空(null),空白(" ")字符串
	 * @param cs
	 * @return
	 */
	public static boolean isBlank(CharSequence cs) {
		int strLen;
		// The assignment inside the condition sets strLen only when cs is non-null.
		if (cs == null || (strLen = cs.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (Character.isWhitespace(cs.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查字符串是否不是:空串(""),空(null),空白(" ")字符串
	 * @param cs
	 * @return
	 */
	public static boolean isNotBlank(CharSequence cs) {
		return !isBlank(cs);
	}
	
	/**
	 * 检查字符串是否是:空串(""),空(null)字符串，空白(" ")不算空
	 * @param cs
	 * @return
	 */
	public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

	/**
	 * 检查字符串是否不是:空串(""),空(null)字符串，空白(" ")不算空
	 * @param cs
	 * @return
	 */
	public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }
	
	/**
	 * <p>Checks if the CharSequence contains only Unicode digits.
	 * A decimal point is not a Unicode digit and returns false.</p>
	 *
	 * <p><code>null</code> will return <code>false</code>.
	 * An empty CharSequence (length()=0) will return <code>false</code>.</p>
	 *
	 * <pre>
	 * StringUtils.isNumeric(null)   = false
	 * StringUtils.isNumeric("")     = false
	 * StringUtils.isNumeric("  ")   = false
	 * StringUtils.isNumeric("123")  = true
	 * StringUtils.isNumeric("12 3") = false
	 * StringUtils.isNumeric("ab2c") = false
	 * StringUtils.isNumeric("12-3") = false
	 * StringUtils.isNumeric("12.3") = false
	 * </pre>
	 *
	 * @param cs  the CharSequence to check, may be null
	 * @return {code true} if only contains digits, and is non-null
	 */
	public static boolean isNumeric(final CharSequence cs) {
	    if (cs == null || cs.length() == 0) {
	        return false;
	    }
	    final int sz = cs.length();
	    for (int i = 0; i < sz; i++) {
	        // Character.isDigit accepts any Unicode digit, not just 0-9. A leading "-" or "+"
	        // makes the result false.
	        if (!Character.isDigit(cs.charAt(i))) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * 只替换第一次出现的oldString
	 */
	public static final String replace(String line, String oldString, String newString) {
	    int i = 0;
	    // Only the first occurrence is replaced, e.g. replace("a.b.c", ".", "-") gives "a-b.c". An
	    // empty oldString matches at 0, so newString is prepended.
	    if ((i = line.indexOf(oldString, i)) >= 0) {
	        char[] line2 = line.toCharArray();
	        char[] newString2 = newString.toCharArray();
	        int oLength = oldString.length();
	        StringBuffer buf = new StringBuffer(line2.length);
	        buf.append(line2, 0, i).append(newString2);
	        i += oLength;
	        buf.append(line2, i, line2.length - i);
	        return buf.toString();
	    }
	    return line;
	}
	
	/**
	 * 把字符转为整数
	 * @param str
	 * @param def
	 * @return
	 */
	public static int toInt(String str, int def) {
		// Negative numbers return def because "-" fails isNumeric. Digit strings past the int
		// range, e.g. "99999999999", hit NumberFormatException and also return def.
		if (str == null || isBlank(str) || !isNumeric(str)) {
			return def;
		}
		try {
			return Integer.valueOf(str).intValue();
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	/**
	 * 对字符串进行UTF-8编码
	 * @param string
	 * @return
	 */
	public static byte[] getBytesUtf8(String string) {
    	byte[] bs = null;
    	try {
    		// A null input returns null, not an empty array.
    		if (string != null) {
    			bs = string.getBytes("UTF-8");
    		}
		} catch (Exception e) {
			System.out.println(e);
		}
        return bs;
    }
	
	public static boolean validateLength(String str,int limit) {
		boolean result = true;
		if (isBlank(str)) {
			return result;	//为空返回正常
		}
		try {
			// The length is counted in GBK bytes after trimming: 2 per Chinese character, 1 per
			// ASCII character. With limit 10, five Chinese characters pass. An encoding failure
			// returns false.
			int length = str.trim().getBytes("GBK").length;
			result = length > limit ? false:true;
        } catch (Exception e) {
        	System.out.println(e);
        	result = false;
        }
		return result;
	}
	
	public static String formatWithSplit(String str) {
        StringBuffer resultBuffer = new StringBuffer();
        // Only the text before the first and second "." is used, and a trailing "." is lost ("5."
        // gives "5"). Example: "1234567.1234" gives "1,234,567.123,4"; the fraction is grouped
        // from the left.
        String[] arr = str.split("\\.");
        // 处理前面
        StringBuffer preBuffer = new StringBuffer(arr[0]);// 不用考虑不够3的倍数的情况
        int length = preBuffer.length();
        // A leading "-" is not counted as a digit, so "-123" stays "-123" and "-1234" becomes
        // "-1,234".
        int sign = arr[0].startsWith("-") ? 1 : 0;
        while (length - sign > 3) {
            length -= 3;
            preBuffer.insert(length, ',');
        }
        resultBuffer.append(preBuffer);
        if (arr.length > 1) {
            // 处理后面
            StringBuffer tailBuffer = new StringBuffer(arr[1]);
            length = tailBuffer.length();
            if (length % 3 == 0) {
                length -= 3;
            } else {
                length  = length - (length % 3);
            }
            while (length > 0) {
                tailBuffer.insert(length, ',');
                length -= 3;
            }
            resultBuffer.append(".").append(tailBuffer);
        }
        return resultBuffer.toString();
    }
	
	/**
	 * 检查是否为以1开头的11位数字
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
		boolean result;
		if (StringUtils.isBlank(mobile)) {
			result = false;
		} else {
			// matches() needs the whole string to fit, and \d here is only ASCII 0-9. Example:
			// "13800000000" passes, "+8613800000000" fails.
			Pattern pattern = Pattern.compile("1\\d{10}");
	        Matcher matcher = pattern.matcher(mobile);
	        result = matcher.matches();
		}
        return result;
	}
	
	public static boolean isCorrectPwd(String pwd) {
		boolean result = false;
		if (isNotBlank(pwd)) {
			int pwdLen = pwd.length();
			// The length is in UTF-16 chars. Only the space character is rejected; tabs and other
			// whitespace pass as long as the string is not all whitespace.
			if (pwdLen >= 6 && pwdLen <= 16 && pwd.indexOf(" ") == -1) {
				result = true;
			}
		}
		return result;
	}
}
