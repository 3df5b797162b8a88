package com.welretia.function;

public class FInt {
	/**
	 * Zero-pads to p_nSize characters, e.g. (7,3) gives "007"; longer values are returned
	 * unchanged.
	 */
	public static String ToString(int p_nData,int p_nSize)
	{
		String s=String.valueOf(p_nData);
		for(int i=s.length();i<p_nSize;i++)
		{
			s="0"+s;
		}
		return s;
	}

	public static int Parse(String p_sValue,int p_nDefault) {
		// Empty text skips parsing and returns p_nDefault.
		if(p_sValue.length()!=0){
			try {
				p_nDefault=Integer.valueOf(p_sValue) ;
			} catch (Exception e) {
				// keep the default value when the text is not a number
			}
		}
		return p_nDefault;
	}}
