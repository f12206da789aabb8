package com.syrora.jiatianxia.dialog;

/**
 * DialogLoading passes "time_out" and a null obj when its timer removes the overlay.
 */
public interface DialogLoadCallBack {
	/**
	 * @param method    
	 * @param obj
	 */
	public void onClick(String method, Object obj);

}
