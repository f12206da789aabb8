/*
 * Runtime field annotation carrying a required text for the selected state and an optional text
 * for the unselected state.
 */
package com.syrora.jiatianxia.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Select {
	/**选中后的文字*/
	public	String selected();
	/**未选中后的文字*/
	public String noSelected() default "";
}
