package com.syrora.jiatianxia.db.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 成员变量的名字作为字段名，类型作为字段类型
 * */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * 字段名
     * */
    public String name() default "";
    
    /**
     * 主键
     * */
    public boolean pk() default false;

    /**
     * 自增，pk有效
     * */
    public boolean auto() default true;

}
