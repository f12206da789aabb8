package com.syrora.jiatianxia.dialog;

import android.widget.PopupWindow;

/**
 * DialogImpl calls this with both arguments null when a loading dialog times out.
 */
public interface DialogPopupCallBack {
	/**
	 * 带PopupWindow值的对话框回调接口
	 * @param pop    
	 * @param obj
	 */
	public void onClick(PopupWindow pop,Object obj);

}
