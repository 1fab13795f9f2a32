/*
 * Annotation kept only in source, recording an analyzer finding's id, a reason category and a
 * comment.
 */
package com.brinonix.services.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FindBugs {
	public enum Reason {
		WRONG,
		TECHNICALITY,
		INTENTIONAL,
		UNREACHABLE;
	}
	
	String id();
	Reason reason();
	String comment();
}
