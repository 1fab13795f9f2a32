/*
 * Turns a stored message into display text. Generic shows the key in braces, such as "{key}".
 * Arguments follow after a colon, such as "{key: (k)[v]}". A null message gives "Message[(null)]".
 */
package com.brinonix.services.common.text;

import com.brinonix.services.common.dbo.MessageArgDBO;
import com.brinonix.services.common.dbo.MessageDBO;

import java.util.List;

/**
 * A message localizer.
 */
public interface Localizer {	
	String render(MessageDBO message);
	
	/**
	 * A generic message localizer that uses the message key and
	 * substitution values to create a message.
	 */
	class Generic implements Localizer {
		@Deprecated
		public static final Generic INSTANCE = new Generic();
		
		public static final Generic getInstance() {
			return INSTANCE;
		}
		
		private Generic() {}
		
		/**
		 * A null key throws here from messageKey.length(), unlike render.
		 */
		public String renderBulk(String messageKey) {
			return new StringBuilder(messageKey.length()+2)
				.append('{').append(messageKey).append('}')
				.toString();
		}
		
		public String render(MessageDBO message) {
			if ( message == null )
				return "Message[(null)]";
			// getArgs must not return null, or isEmpty throws.
			List<MessageArgDBO> args = message.getArgs();
			String messageKey = message.getMessageKey();
			if ( args.isEmpty() ) {
				if ( messageKey == null ) return "{(null)}";
				return new StringBuilder(messageKey.length()+2)
					.append('{').append(messageKey).append('}')
					.toString();
			}
			StringBuilder sb = new StringBuilder(128)
				.append('{').append(messageKey);
			sb.append(": ");
			for ( MessageArgDBO arg : args ) {
				// KEY arguments go in parentheses and all others in brackets: key "Err" with KEY
				// "A" and value "5" gives "{Err: (A)[5]}".
				if ( arg.getDatatype() == MessageArgDBO.Datatype.KEY )
					sb.append('(').append(arg.getValue()).append(')');
				else
					sb.append('[').append(arg.getValue()).append(']');
			}
			return sb.append('}').toString();
		}
	}
}
