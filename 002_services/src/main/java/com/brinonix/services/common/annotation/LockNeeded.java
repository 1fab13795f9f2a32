/*
 * A documented, runtime-retained annotation for fields and methods whose required value element
 * holds one string and has no default.
 */
package com.brinonix.services.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface LockNeeded {
    String value();
}
