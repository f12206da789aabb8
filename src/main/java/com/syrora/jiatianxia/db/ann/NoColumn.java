/*
 * Declares a member-less annotation that is kept at runtime and may be placed only on fields.
 */
package com.syrora.jiatianxia.db.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoColumn {

}
