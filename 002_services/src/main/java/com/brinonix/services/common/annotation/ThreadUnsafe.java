/*
 * A documented runtime marker annotation with no elements, for type declarations; APIRequest
 * carries it.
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
public @interface ThreadUnsafe {
}
