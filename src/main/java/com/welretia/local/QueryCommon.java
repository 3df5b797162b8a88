/*
 * String codes identifying two queries, described in their doc comments.
 */
package com.welretia.local;

public class QueryCommon {

	/** 查询所有货源信息 */
	public static final String QUERY_GET_HUOYUAN = "Q101";
	
	/** 根据查询条件查询货源信息 */
	public static final String QUERY_GET_HUOYUAN_BYAREA = "Q102";
	
	
}
