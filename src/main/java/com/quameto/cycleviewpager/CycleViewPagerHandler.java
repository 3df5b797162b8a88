/*
 * Handler subclass that only keeps the Context it was built with, overriding no message handling.
 */
package com.quameto.cycleviewpager;

import android.content.Context;
import android.os.Handler;

/**轮播图控件handler逻辑处理器
 */
public class CycleViewPagerHandler extends Handler {
	
	Context context;

	public CycleViewPagerHandler(Context context) {
		super();
		this.context = context;
	}

}
