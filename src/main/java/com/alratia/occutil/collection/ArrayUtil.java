/*
 * Converts a string array to a boxed Integer or Long array of the same length, parsing each
 * element as decimal; a null or non-numeric element throws NumberFormatException and no array is
 * returned.
 */
package com.alratia.occutil.collection;

public class ArrayUtil {

	public static Integer[] changeString2Integer(String[] strParam) {
		Integer[] iReturn = new Integer[strParam.length];
		for (int i = 0; i < strParam.length; i++)
			iReturn[i] = new Integer(strParam[i]);
		return iReturn;
	}

	public static Long[] changeString2Long(String[] strParam) {
		Long[] lReturn = new Long[strParam.length];
		for (int i = 0; i < strParam.length; i++)
			lReturn[i] = new Long(strParam[i]);
		return lReturn;
	}

}
