/*
 * A documented, runtime-retained annotation for type declarations with a required string value
 * that has no default.
 */
package com.brinonix.services.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThreadConfined {
    String value();
}
