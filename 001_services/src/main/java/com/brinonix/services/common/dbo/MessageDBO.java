/*
 * A message with a severity, a message key, metadata such as timestamp, user, process and
 * component, and an ordered list of MessageArgDBO arguments. Each argument is either a literal
 * string or a key, and the datatypes are also summarised as an int mask where bit i stands for
 * argument i. Rendering goes through a process-wide Localizer held in an atomic reference, and
 * falls back on the generic localizer when the configured one fails. Marshaling flattens arguments
 * to their string values plus the mask, and unmarshaling must rebuild the arguments before it
 * applies the mask.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MessageDBO extends UUIDKeyedDBObject<MessageDBO> implements Cloneable {
	private static final Logger log = Logger.getLogger(MessageDBO.class.getName());

	public static final String TYPE_KEY = "Message";

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		return true;
	}

	// severity
	public enum Severity {
		ERROR('E'), WARNING('W'), INFO('I'), AUDIT('A');

		public static final Class<Severity> CLASS = Severity.class;

		/**
		 * Unknown characters, for example 'X', decode to ERROR, not to the INFO default that new
		 * messages start with.
		 */
		public static Severity fromDB(char c) {
			switch (c) {
				case 'A':
					return AUDIT;
				case 'E':
					return ERROR;
				case 'I':
					return INFO;
				case 'W':
					return WARNING;
			}
			return ERROR;
		}

		public final char code;

		Severity(char code) {
			this.code = code;
		}

		public static Severity fromObject(Object o) throws APIException {
			return !(o instanceof String) ? null : TextUtils.toEnum(CLASS, (String) o);
		}

	}

	public static final Class<MessageDBO> CLASS = MessageDBO.class;

	// translation
	private static final AtomicReference<Localizer> LOCALIZER = new AtomicReference<Localizer>(Localizer.Generic.getInstance());

	// fields
	private int timestamp = 0;
	private String userUuid = "";
	private int processId = 0;
	private Severity severity = Severity.INFO;
	private String type = "";
	private String messageKey = "";
	/**
	 * Order matters: each argument's sequence equals its index, and bit positions in the
	 * indirection mask follow the same order.
	 */
	private List<MessageArgDBO> args = new ArrayList<MessageArgDBO>();
	private String componentUuid = null;

	public MessageDBO() {
	}

	/**
	 * The mask is applied only after setArgs has created the arguments, and only when args is
	 * non-null. The timestamp is seconds since the epoch, truncated to int.
	 */
	public MessageDBO(final int indirectionMask, final Severity severity, final String messageKey, final String... args) {
		this.severity = severity;
		this.messageKey = messageKey;
		if (args != null) {
			setArgs(args);
			setIndirectionMask(indirectionMask);
		}
		this.timestamp = (int) (System.currentTimeMillis() / 1000L);
	}

	public MessageDBO(final Severity severity, final String messageKey, final String... args) {
		this.severity = severity;
		this.messageKey = messageKey;
		if (args != null)
			setArgs(args);
		this.timestamp = (int) (System.currentTimeMillis() / 1000L);
	}

	public static Localizer getLocalizer() {
		return LOCALIZER.get();
	}
	
	public static void setLocalizer(final Localizer localizer) {
		// Null is replaced by the generic instance, so the shared reference is never null.
		LOCALIZER.set((localizer != null) ? localizer : Localizer.Generic.getInstance());
	}
	
	public static boolean compareAndSetLocalizer(final Localizer expected, final Localizer replacement) {
		// Null on either side stands for the generic instance, and the comparison is by identity,
		// so compareAndSetLocalizer(null, x) succeeds only while the generic instance itself is
		// installed.
		return LOCALIZER.compareAndSet((expected != null) ? expected : Localizer.Generic.getInstance(), (replacement != null) ? replacement : Localizer.Generic.getInstance());
	}

	public MessageArgDBO getArg(int index) {
		return args.get(index);
	}

	public List<MessageArgDBO> getArgs() {
		// Returns the live list, so callers that add or reorder elements through it skip the
		// sequence and UUID stamping done by addArg and setArgs.
		return args;
	}

	public String getComponentUuid() {
		return componentUuid;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public int getProcessId() {
		return processId;
	}

	public Severity getSeverity() {
		return severity;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public int getIndirectionMask() {
		// Example: arguments typed KEY, STRING, KEY set bits 0 and 2, a mask of 5.
		int mask = 0;
		for (int i = 0; i < args.size(); i++)
			if (args.get(i).getDatatype() == MessageArgDBO.Datatype.KEY)
				mask |= (1 << i);
		return mask;
	}

	public String translate() {

		try {
			// A null result, or any Throwable other than ThreadDeath from the configured
			// localizer, leads to rendering with the generic localizer instead.
			final String s = getLocalizer().render(this);
			if (s != null) {
				return s;
			} else
				log.fine("translate() returned null; falling back on generic localizer");
		} catch (final ThreadDeath td) {
			// ThreadDeath is rethrown so that the catch-all below does not swallow a thread being
			// stopped.
			throw td;
		} catch (final Throwable t) {
			log.log(Level.FINE, "translate() failed; falling back on generic localizer", t);
		}

		return Localizer.Generic.getInstance().render(this);
	}

	public void addArg(final MessageArgDBO newArg) {
		// Stamps the message UUID current at add time; arguments added before the UUID is set keep
		// that earlier value.
		newArg.setMessageUuid(getUuid());
		// The sequence equals the argument's new index in the list.
		newArg.setSequence(args.size());
		this.args.add(newArg);
	}

	public void setArgs(final List<MessageArgDBO> newArgList) {
		this.args.clear();
		if (newArgList != null) {
			// The argument objects are shared, not copied, so the given arguments are renumbered 0
			// to n-1 and rebound to this message in place.
			this.args.addAll(newArgList);
			for (int i = 0; i < this.args.size(); i++) {
				this.args.get(i).setSequence(i);
				this.args.get(i).setMessageUuid(getUuid());
			}
		}
	}

	public void setArgs(String[] newArgList) {
		this.args.clear();
		// Creates fresh arguments with the default STRING datatype, so any earlier mask is lost
		// and must be reapplied through setIndirectionMask. A null array throws
		// NullPointerException, which the constructors avoid by checking for null first.
		for (int i = 0; i < newArgList.length; i++) {
			MessageArgDBO arg = new MessageArgDBO();
			arg.setSequence(i);
			arg.setValue(newArgList[i]);
			arg.setMessageUuid(this.uuid);
			args.add(arg);
		}
	}

	public void setComponentUuid(String componentUuid) {
		this.componentUuid = componentUuid;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public void setSeverity(Severity severity) {
		if (severity != null)
			this.severity = severity;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimestamp() {
		this.timestamp = (int) (System.currentTimeMillis() / 1000L);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}
	
	public void setIndirectionMask(int mask) {
		for (final MessageArgDBO arg : args) {
			// Takes one low bit per argument in list order; bits beyond the argument count are
			// ignored. Example: mask 5 over three arguments gives KEY, STRING, KEY.
			arg.setDatatype((mask & 1) == 1 ? MessageArgDBO.Datatype.KEY : MessageArgDBO.Datatype.STRING);
			mask >>= 1;
		}
	}

	public static void sanityCheckUserUuid(String userUuid) throws APIException {
		// Rejects whatever UserDBO.isNone reports as no user.
		if (UserDBO.isNone(userUuid))
			throw APIException.invalid("Message", "ID");
	}

	public static void sanityCheckProcessId(int processId) throws APIException {
		// Zero is accepted; only negative process IDs are rejected.
		if (processId < 0)
			throw APIException.invalid("Process", "ID");
	}

	// CHECKSTYLE:OFF
	public static MessageDBO inUse(final String objectType, final String objectName, final String referencingType, final String referencingName, final String parentType, final String parentName) {
		// Mask 21 marks arguments 0, 2 and 4 (objectType, referencingType, parentType) as keys,
		// while the names at 1, 3 and 5 stay literal strings.
		return message(1 << 4 | 1 << 2 | 1 << 0, "GenericInUseChild", objectType, objectName, referencingType, referencingName, parentType, parentName);
	}

	public static MessageDBO inUse(final String objectType, final String objectName, final String referencingType, final String referencingName) {
		// Mask 5 marks objectType and referencingType, arguments 0 and 2, as keys, while both
		// names stay literal.
		return message(1 << 2 | 1 << 0, "GenericInUse", objectType, objectName, referencingType, referencingName);
	}

	// CHECKSTYLE:ON
	
	public static MessageDBO message(int indirectionMask, String key, String... args ) {
		// Every message built here has AUDIT severity, whatever the key.
		return new MessageDBO(indirectionMask, Severity.AUDIT, key, args);
	}

	// object overrides
	@Override
	public MessageDBO clone() {
		try {
			final MessageDBO clone = (MessageDBO) super.clone();
			// Both the list and each argument are copied, so changing the clone's arguments leaves
			// the original message untouched.
			clone.args = new ArrayList<MessageArgDBO>(args.size());
			for (final MessageArgDBO arg : args)
				clone.args.add(arg.clone());
			return clone;
		} catch (final CloneNotSupportedException cnse) {
			throw new UnsupportedOperationException(cnse);
		}
	}

	@Override
	public String toString() {
		List<MessageArgDBO> args = this.args;
		String[] arr = new String[args.size()];
		for (int i = 0; i < args.size(); i++) {
			arr[i] = args.get(i).getValue();
		}

		return new StringBuilder(256)
			.append(TYPE_KEY).append('[')
			.append("uuid=").append(getUuid())
			.append(", timestamp=").append(getTimestamp())
			.append(", userUuid=").append(getUserUuid())
			.append(", processId=").append(getProcessId())
			.append(", severity=").append(getSeverity())
			.append(", type=").append(getType())
			.append(", componentUuid=").append(getComponentUuid())
			.append(", messageKey=").append(getMessageKey())
			.append(", indirectionMask=").append(getIndirectionMask())
			.append(", args={").append(TextUtils.join('|', arr)).append("}")
			.append(']').toString();
	}

	// marshaling
	private Object[] toArrayV1() {
		
		args = getArgs();
		
		String[] arr = new String[args.size()];
		for (int i = 0; i < args.size(); i++) {
			arr[i] = args.get(i).getValue();
		}
		
		// Slot 9 holds only the argument values; their datatypes travel solely as the mask in slot
		// 8.
		return new Object[] {
				getUuid(), 				// 0 uuid 				string
				getTimestamp(), 		// 1 timestamp			int
				getUserUuid(),			// 2 userUuid			string
				getProcessId(),			// 3 processId			int
				getSeverity(),			// 4 severity			string
				getType(),				// 5 type				string
				getComponentUuid(),		// 6 eventComp			string
				getMessageKey(),		// 7 key				string
				getIndirectionMask(),	// 8 indirection map	int
				arr						// 9 args				[string]
		};
	}

	private MessageDBO fromArrayV1(final Object[] data) throws APIException {
		checkArray(10, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		setTimestamp(TextUtils.toInt(data[1], getTimestamp()));
		setUserUuid(TextUtils.toString(data[2], getUserUuid()));
		setProcessId(TextUtils.toInt(data[3], getProcessId()));
		// A non-String severity slot gives null, which setSeverity ignores, so the current
		// severity is kept.
		setSeverity(Severity.fromObject(data[4]));
		setType(TextUtils.toString(data[5], getType()));
		setComponentUuid(TextUtils.toString(data[6], getComponentUuid()));
		setMessageKey(TextUtils.toString(data[7], getMessageKey()));
		
		Object o = data[9];
		// Only an Object array replaces the arguments; anything else leaves the current ones in
		// place. Each element goes through String.valueOf, so a null element becomes the text
		// "null".
		if (o instanceof Object[]) {
			Object[] ary = (Object[])o;
			String[] args = new String[ary.length];
			for (int i=0; i<ary.length; i++)
				args[i] = String.valueOf(ary[i]);
			setArgs(args);
		}
		
		// Must come after setArgs, which resets every argument to STRING. The fallback is the mask
		// of the arguments now held, which is 0 if they were just rebuilt.
		setIndirectionMask(TextUtils.toInt(data[8], getIndirectionMask()));
		return this;
	}

	@Override
	public Object[] toArray() {
		return toArrayV1();
	}

	@Override
	public Object[] toArray(Version version) {
		return toArrayV1();
	}

	@Override
	public MessageDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1(data);
	}

	@Override
	public MessageDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1(data);
	}

}
