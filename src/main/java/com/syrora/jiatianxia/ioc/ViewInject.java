package com.syrora.jiatianxia.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field for BaseActivity.initInjectedView: the field gets findViewById(id()), and a
 * non-empty method name binds that method of the field's owner as the listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/** 控件id */
	public int id();

	/** 点击事件方法名, 方法签名 name(View) */
	public String click() default "";

	/** 长按事件方法名, 方法签名 boolean name(View) */
	public String longClick() default "";

	/** 列表项点击方法名, 方法签名 name(AdapterView, View, int, long) */
	public String itemClick() default "";

	/** 列表项长按方法名, 方法签名 boolean name(AdapterView, View, int, long) */
	public String itemLongClick() default "";

	/** 列表项选中/未选中方法名 */
	public Select select() default @Select(selected = "");
}
