/*
 * Receives the index or button code of the dialog choice a user made.
 */
package com.syrora.jiatianxia.dialog;

/**
 * 对话框
 * 
 */
public interface DialogCallBack {

    public void onClick(int position);

}
