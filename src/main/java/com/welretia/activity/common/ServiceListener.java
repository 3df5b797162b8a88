package com.welretia.activity.common;

/**
 * 处理Http执行的接口
*/
public interface ServiceListener {

	/**  
	 * Http执行结束
	 * @param p_SubID 执行的ID
	 * @param p_Data 结果的Json格式对象
	 * @param p_IsSuccess 是否是正常返回
	 */  
	public void Finished(int p_SubID,Object p_Data,boolean p_IsSuccess);
}
