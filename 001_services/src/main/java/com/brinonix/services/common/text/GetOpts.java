/*
 * Parses command-line style arguments against an option spec such as "ab:c", where a letter
 * followed by ':' takes a value. Each short flag, each flag with its value, and each long "--name"
 * or "--name=value" option is passed to the optional callback in order. Parsing stops at the first
 * argument that is not an option, or after a "--" delimiter, and the unparsed tail is returned.
 * The badArg helpers build the exceptions thrown for unknown letters or missing values.
 */
package com.brinonix.services.common.text;

import com.brinonix.services.common.ServiceException;

public abstract class GetOpts {
	public interface Callback {
		void handleOption(char c, String arg) throws ServiceException;
		void handleOption(String arg, String val) throws ServiceException;
	}
	
	public static final String MSG_API_INCORRECT_ARGS = "APIIncorrectArgs";
	public static final String MSG_API_MALFORMED_ARG = "APIMalformedArg";

	private static final String[] EMPTY_ARRAY = new String[0]; 
	
	public static String[] parse(String options, String[] args, Callback cb) throws ServiceException {
		if ( options == null || args == null )
			throw new ServiceException(MSG_API_INCORRECT_ARGS);
		// The spec is rejected before any argument is read, so a bad spec fails even when args is
		// empty.
		if ( options.indexOf(':') == 0 || /* leading colon not allowed */
				options.indexOf('-') >= 0 || /* not allowed */
				options.indexOf(' ') >= 0 || /* not allowed */
				options.indexOf((char)9) >= 0 || /* tab */
				options.indexOf((char)10) >= 0 || /* linefeed */
				options.indexOf((char)12) >= 0 || /* form feed */
				options.indexOf((char)13) >= 0 || /* carriage return */
				options.indexOf("::") >= 0 /* not allowed (case of -X: being followed by -Y) */ ) {
			throw new ServiceException(MSG_API_INCORRECT_ARGS);
		}
		int x = 0;
		char c;
		while ( x < args.length ) {
			String t = args[x];
			if ( t == null )
				throw new ServiceException(MSG_API_INCORRECT_ARGS);
			int len = t.length();
			// A lone "-" or a plain word ends parsing, and that argument is kept in the returned
			// tail.
			if ( len < 2 || t.charAt(0) != '-' ) return fix(args,x);
			x++;
			if ( t.charAt(1) == '-' ) {
				// x was already advanced, so "--" itself is dropped from the tail.
				if ( len == 2 ) return fix(args,x); /* "--" is a delimiter */
				String s = null;
				t = t.substring(2);
				int i = t.indexOf('=');
				// Requiring i > 0 keeps "--=v" as name "=v" with a null value.
				if ( i > 0 ) {
					s = t.substring(i+1);
					t = t.substring(0,i);
				}
				if ( cb != null )
					cb.handleOption(t, s);
				continue;
			}
			// Letters in one token are handled left to right: with spec "ab:", "-abfoo" gives a
			// with null, then b with "foo".
			for ( int i = 1; i < len; i++ ) {
				c = t.charAt(i);
				if ( c == ':' ) throw badArg(':',null);
				int y = options.indexOf(c);
				if ( y < 0 ) throw badArg(c,null);
				y++;
				if ( y < options.length() && options.charAt(y) == ':' ) {
					/*        -c[arg] */
					/*     ||| |      */
					/*     xyc|       */
					String arg = t.substring(i+1);
					if ( arg.length() == 0 ) {
						// A value letter at the end of the token takes the next argument, so "-b"
						// as the last argument throws.
						if ( x >= args.length ) throw badArg(c,null);
						arg = args[x++];
					}
					if ( cb != null )
						cb.handleOption(c, arg);
					break;
				}
				else {
					if ( cb != null )
						cb.handleOption(c, null);
				}
			}
		}
		return EMPTY_ARRAY;
	}
		
	/**
	 * Returns args from index x; when x is 0 the caller's own array comes back uncopied.
	 */
	private static String[] fix(String[] args, int x) throws ServiceException {
		if ( args == null ) return EMPTY_ARRAY;
		int len = args.length - x;
		if ( x <= 0 )
			return args;
		else if ( len > 0 ) {
			String[] a = new String[len];
			System.arraycopy(args, x, a, 0, len);
			return a;
		}
		else
			return EMPTY_ARRAY;
	}
	
	/**
	 * The message argument reads like the input, for example "-x val".
	 */
	public static ServiceException badArg(char opt, String arg) {
		StringBuilder sb = new StringBuilder()
			.append('-').append(opt);
		if ( arg != null ) sb.append(' ').append(arg);
		return new ServiceException(MSG_API_MALFORMED_ARG,sb.toString());
	}
	
	public static ServiceException badArg(String opt, String arg) {
		StringBuilder sb = new StringBuilder()
			.append('-').append('-').append(opt);
		if ( arg != null ) sb.append('=').append(arg);
		return new ServiceException(MSG_API_MALFORMED_ARG,sb.toString());
	}
}
