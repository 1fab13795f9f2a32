/*
 * Service exception for API-level failures. It adds constructors for one or two mixed int and
 * string arguments, and static factories that pair a fixed message key with its arguments. Several
 * factories also set an indirection mask on the message. Number arguments are turned into strings,
 * and a null enum value is reported as the text "(null)".
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.util.enums.ExtensibleEnum;

public class APIException extends ServiceException {
	private static final long serialVersionUID = 1L;
	
	public APIException(MessageDBO msg) {
		super(msg, null);
	}
	
	public APIException(MessageDBO msg, Throwable cause) {
		super(msg, cause);
	}

	public APIException(String id) {
		super(id, (String[])null, null);
	}
	
	public APIException(String id, String[] args) {
		super(id, args, null);
	}
	
	/**
	 * Arguments keep their order, so ("k", "a", 7) yields {"a", "7"}.
	 */
	public APIException(String id, String arg0, int arg1) {
		super(id, new String[] { arg0, String.valueOf(arg1) }, null);
	}
	
	public APIException(String id, int arg0, String arg1) {
		super(id, new String[] { String.valueOf(arg0), arg1 }, null);
	}
	
	public APIException(String id, String arg0, String arg1) {
		super(id, new String[] { arg0, arg1 }, null);
	}
	
	public APIException(String id, int arg0, int arg1) {
		super(id, new String[] { String.valueOf(arg0), String.valueOf(arg1) }, null);
	}

	public APIException(String id, int arg) {
		super(id, new String[] { String.valueOf(arg) }, null);
	}
	
	public APIException(String id, String arg) {
		super(id, new String[] { arg }, null);
	}
	
	public APIException(String id, Throwable cause) {
		super(id, (String[])null, cause);
	}
	
	public APIException(String id, String[] args, Throwable cause) {
		super(id, args, cause);
	}
	
	public APIException(String id, int arg, Throwable cause) {
		super(id, new String[] { String.valueOf(arg) }, cause);
	}
	
	public APIException(String id, String arg, Throwable cause) {
		super(id, new String[] { arg }, cause);
	}
	
	/**
	 * Takes the binary class name after the last dot and turns '$' into '.', so a nested type
	 * com.x.Outer$Kind is reported as Outer.Kind. Unlike badEnum, which uses getSimpleName, this
	 * keeps the enclosing class name.
	 */
	public static APIException badExtensibleEnum(Class<? extends ExtensibleEnum<?>> cls, String value) {
		String name = cls.getName();
		name = name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
		return new APIException("APIBadEnum", name, value != null ? value : "(null)");
	}

	/**
	 * Both enum factories use the APIBadEnum key, with the type name and the value as its two
	 * arguments.
	 */
	public static APIException badEnum(Class<? extends Enum<?>> cls, String value) {
		return new APIException("APIBadEnum", cls.getSimpleName().replace('$', '.'),
				(value != null) ? value : "(null)");
	}

	public static APIException parentOnly(String dbo) {
		APIException ex = new APIException("ParentOnlyDBO", dbo);
		// The mask differs by factory: 1 here, 3 where the message also takes a field name, 5
		// where the third argument is a using DBO name.
		ex.getMessageObject().setIndirectionMask(1);
		return ex;
	}
	
	public static APIException invalid(String dbo, String field) {
		APIException ex = new APIException("GenericInvalid", dbo, field);
		ex.getMessageObject().setIndirectionMask(3);
		return ex;
	}
	
	/**
	 * Four arguments are passed in order: the DBO name and id, then the using DBO name and id.
	 */
	public static APIException inuse(String dbo, String id, String usingdbo, String usingid) {
		APIException ex = new APIException("GenericInUse", new String[] { dbo, id, usingdbo, usingid });
		ex.getMessageObject().setIndirectionMask(5);
		return ex;
	}
	
	/**
	 * The expected and actual counts are passed as decimal strings after the DBO name.
	 */
	public static APIException malformed(String dbo, int expected, int got) {
		APIException ex = new APIException("APIBadDBO", new String[] { dbo, String.valueOf(expected),
				String.valueOf(got) });
		ex.getMessageObject().setIndirectionMask(1);
		return ex;
	}
	
	public static APIException dead(String dbo) {
		APIException ex = new APIException("APIObjectDead", dbo);
		ex.getMessageObject().setIndirectionMask(1);
		return ex;
	}

	public static APIException live(String dbo) {
		APIException ex = new APIException("APIObjectLive", dbo);
		ex.getMessageObject().setIndirectionMask(1);
		return ex;
	}

	public static APIException noRows(String dbo, String id) {
		APIException ex = new APIException("GenericNoRows", dbo, id);
		ex.getMessageObject().setIndirectionMask(1);
		return ex;
	}
	
	public static APIException collision(String dbo, String field, String value) {
		APIException ex = new APIException("GenericExists", new String[] { dbo, field, value });
		ex.getMessageObject().setIndirectionMask(3);
		return ex;
	}
	
	/**
	 * Delegates with the value converted by String.valueOf, so the message matches the string
	 * overload.
	 */
	public static APIException collision(String dbo, String field, int value) {
		return collision(dbo, field, String.valueOf(value));
	}
	
	/**
	 * The key is the only message argument.
	 */
	public static APIException missing(String key) {
		return new APIException("APIProtoMissing", key);
	}
	
	/**
	 * The exception's toString becomes the message argument, and the exception itself becomes the
	 * cause.
	 */
	public static APIException unexpected(Throwable e) {
		return new APIException("UnexpectedException", e.toString(), e);
	}
	
	/**
	 * needRoot, needEngine and needSystem all build the same APIAccessDenied message with no
	 * arguments, so callers cannot tell them apart by key.
	 */
	public static APIException needRoot() {
		return new APIException("APIAccessDenied");
	}

	public static APIException needEngine() {
		return new APIException("APIAccessDenied");
	}

	public static APIException needSystem() {
		return new APIException("APIAccessDenied");
	}

	/**
	 * The privilege's toString is the single argument.
	 */
	public static APIException needPerm(Privilege perm) {
		return new APIException("APIAccessDeniedPerm", perm.toString());
	}	
	
	public static APIException needLevel(String level) {
		return new APIException("APIAccessDeniedLevel", level);
	}
	
	public static APIException badIndex(int index) {
		return new APIException("APIBadIndex", index);
	}

	public static APIException badArgs() {
		return new APIException("APIIncorrectArgs");
	}

	public static APIException pollTimeout() {
		return new APIException("PollingOperationTimedOut");
	}
	
	public static APIException unsupportedVersion(Version version) {
		return new APIException("APIUnsupportedVersion", version.toString());
	}

}
