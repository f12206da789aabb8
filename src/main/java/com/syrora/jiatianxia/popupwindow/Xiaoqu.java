/*
 * Plain data holder pairing an account identifier with a friend's nickname.
 */
package com.syrora.jiatianxia.popupwindow;

public class Xiaoqu {
/**账号名称/用户id(唯一标识)*/
public String disname;
/**朋友的昵称*/
public String friendname;
}
