package com.brinonix.services.common.text;

import com.brinonix.services.common.annotation.ThreadConfined;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts charsequences and byte arrays to strings and back.  Is safe for
 * reuse per thread without locking.
 */
@ThreadConfined("get()")
public final class StringConverter {
		
	// ************************************************************************
	// UTF-8 CODERS
	// ************************************************************************
	
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	/**
	 * Characters that cannot be encoded become this single byte instead of throwing.
	 */
	private static final byte[] UTF_8_REPLACEMENT_BYTE = new byte[] { (byte) '\u007f' };
	
	// ************************************************************************
	// UTF-8 ENCODER
	// ************************************************************************

	public static CharsetEncoder newEncoder() {
		return UTF_8.newEncoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE)
				.replaceWith(UTF_8_REPLACEMENT_BYTE);
	}

	private final CharsetEncoder utf8Enc = newEncoder();
	
	// ************************************************************************
	// UTF-8 DECODER
	// ************************************************************************
	
	public static CharsetDecoder newDecoder() {
		return UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}
	
	private final CharsetDecoder utf8Dec = newDecoder();
	
	
	// ************************************************************************
	// CHAR BUFFER
	// ************************************************************************
	
	public static final int CHAR_BUFFER_SIZE = 1024;
	private final CharBuffer cbuf = CharBuffer.allocate(CHAR_BUFFER_SIZE);
		
	// ************************************************************************
	// BYTE BUFFER
	// ************************************************************************
	
	public static final int BYTE_BUFFER_SIZE = 4 * CHAR_BUFFER_SIZE;
	/**
	 * Four bytes per char covers the longest UTF-8 sequence, so a full char buffer always fits.
	 */
	private final ByteBuffer bbuf = ByteBuffer.allocate(BYTE_BUFFER_SIZE);

	
	// ************************************************************************
	// BYTE TO STRING
	// ************************************************************************
	
	public final String fromLatin1(byte[] bary) {
		int len = bary.length;
		// Inputs up to CHAR_BUFFER_SIZE reuse the shared char array; String copies it, so reuse is
		// fine within one thread.
		char[] cary = len > CHAR_BUFFER_SIZE ? new char[len] : cbuf.array();
		for (int i=0; i<len; i++)
			cary[i] = (char) (bary[i] & 0xff);
		return new String(cary,0,len);
	}
	
	public final String fromLatin1(byte[] bary, int offset, int len) {
		char[] cary = len > CHAR_BUFFER_SIZE ? new char[len] : cbuf.array();
		for (int i=0; i<len; i++)
			cary[i] = (char) (bary[offset++] & 0xff);
		return new String(cary,0,len);
	}

	/**
	 * Does a copy safe, naive conversion of a buffer to a string by picking off each byte.
	 * Obviously this should only be used for latin1.
	 * @param bbuf The buffer to be used-- its position is advanced to its limit.
	 * @return A string representation of the bytes in the buffer.
	 */
	public final String fromLatin1(ByteBuffer bbuf) {
		int len = bbuf.remaining();
		if ( len == 0 ) return "";
		if ( bbuf.hasArray() ) {
			// Reads through the backing array directly, adding the array offset of the buffer.
			String s = fromLatin1(bbuf.array(),bbuf.arrayOffset() + bbuf.position(),bbuf.remaining());
			bbuf.position(bbuf.limit());
			return s;
		}
		char[] cary = len > CHAR_BUFFER_SIZE ? new char[len] : cbuf.array();
		for ( int i = 0; i < len; i++ )
			cary[i] = (char) (((int) bbuf.get()) & 0xff);
		return new String(cary,0,len); 
	}
	
	/**
	 * Does a copy safe, naive conversion of a buffer to a string by picking off each byte.
	 * Obviously this should only be used for latin1.  This method will modify the buffer limit
	 * but restore it on exit.
	 * @param bbuf The buffer to be used-
	 * @param len The number of bytes to decode, starting from bbuf.position().
	 * @return A string representation of the bytes in the buffer.
	 * @throws BufferUnderflowException If len is off the end of the buffer.
	 * @throws NegativeArraySizeException If len < 0.
	 */
	public final String fromLatin1(ByteBuffer bbuf, int len) {
		int lim = bbuf.limit();
		int tmp = bbuf.position() + len;
		// The sum on the line above is computed first but is only used after len is known not to
		// be negative.
		if ( len < 0 ) throw new NegativeArraySizeException("len=" + len);
		if ( tmp > lim ) throw new BufferUnderflowException();
		bbuf.limit(tmp);
		String ret = fromLatin1(bbuf);
		// On an exception above, the limit is left shortened.
		bbuf.limit(lim);
		return ret;
	}
	
	// ************************************************************************
	// STRING TO BYTE
	// ************************************************************************

	/**
	 * Does a copy safe, naive conversion of a string to bytes.  Obviously this should only be used for latin1. The
	 * returned buffer is owned by the {@link StringConverter} instance.  It should be consumed immediately or
	 * the contents will be copied- and doing so immediately is safe.
	 * @param s The string
	 * @return A byte buffer.
	 */
	@SuppressWarnings("cast")
	public final ByteBuffer toLatin1(String s) {
		if ( s == null || s.length() == 0 ) {
			bbuf.position(0).limit(0);
			return bbuf;
		}
		int len = s.length();
		// Long strings get their own buffer; short ones reuse the shared one, which the next call
		// overwrites.
		ByteBuffer bbuf = len > CHAR_BUFFER_SIZE ? ByteBuffer.allocate(len) : this.bbuf;
		byte[] bary = bbuf.array();
		for ( int i = 0; i < len; i++ )
			bary[i] = (byte)s.charAt(i);
		bbuf.position(0).limit(len);
		return bbuf;
	}

	public final byte[] toLatin1Bytes(String s) {
		if ( s == null )
			return EMPTY_BYTE_ARRAY;
		int len = s.length();
		if ( len == 0 )
			return EMPTY_BYTE_ARRAY;
		byte[] bytes = new byte[len];
		for ( int i = 0; i < len; i++ )
			bytes[i] = (byte)s.charAt(i);
		return bytes;
	}
	

	
	// ************************************************************************
	// UTF-8 CONVERSION
	// ************************************************************************

	public final String fromUtf8(byte[] bary) {
		return fromUtf8(ByteBuffer.wrap(bary));
	}

	public final String fromUtf8(byte[] bary, int offset, int len) {
		return fromUtf8(ByteBuffer.wrap(bary,offset,len));
	}
	
	/**
	 * Decodes a string from a buffer using utf-8.  Restores the buffer limit at the end.
	 * @param bbuf The buffer containing utf-8 encoded bytes.
	 * @param len The number of bytes upto the limit to read.
	 * @return A string representation of the bytes in the buffer.
	 * @throws BufferUnderflowException If len is off the end of the buffer.
	 * @throws NegativeArraySizeException If len < 0.
	 */
	public final String fromUtf8(ByteBuffer bbuf, int len) {
		int lim = bbuf.limit();
		int tmp = bbuf.position() + len;
		if ( len < 0 ) throw new NegativeArraySizeException("len=" + len);
		if ( tmp > lim ) throw new BufferUnderflowException();
		bbuf.limit(tmp);
		String ret = fromUtf8(bbuf);
		bbuf.limit(lim);
		return ret;
	}
	
	public final String fromUtf8(ByteBuffer bbuf) {
		CharBuffer cbuf;
		int len = bbuf.remaining();
		// UTF-8 never decodes to more chars than bytes, so remaining() is enough capacity.
		if ( len > CHAR_BUFFER_SIZE )
			cbuf = CharBuffer.allocate(len);
		else {
			cbuf = this.cbuf;
			cbuf.clear();
		}
		// reset is needed because the decoder is reused between calls.
		utf8Dec.reset();
		utf8Dec.decode(bbuf, cbuf, true);
		utf8Dec.flush(cbuf);
		cbuf.flip();
		return cbuf.toString();
	}
	
	/**
	 * @param s The string.
	 * @return Byte buffer ready to consume.
	 */
	public final ByteBuffer toUtf8(CharSequence s) {
		if ( s == null || s.length() == 0 ) {
			bbuf.limit(0).position(0);
			return bbuf;
		}
		return toUtf8(CharBuffer.wrap(s));
	}
	
	/**
	 * @param cbuf The charbuffer.
	 * @return Byte buffer ready to consume.
	 */
	public final ByteBuffer toUtf8(CharBuffer cbuf) {
		ByteBuffer bbuf;
		int len = cbuf.remaining();
		if ( len > CHAR_BUFFER_SIZE )
			bbuf = ByteBuffer.allocate(len<<2); //multiply by 4
		else {
			bbuf = this.bbuf;
			bbuf.clear();
		}
		utf8Enc.reset();
		utf8Enc.encode(cbuf, bbuf, true);
		utf8Enc.flush(bbuf);
		bbuf.flip();
		return bbuf;
	}

	public final byte[] toUtf8Bytes(CharSequence s) {
		// Copies out of the shared buffer so the result outlives the next call.
		ByteBuffer bb = toUtf8(s);
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}
	
	// ************************************************************************
	// HELPERS
	// ************************************************************************
	
	/**
	 * @return Gets the current converter for a particular thread.
	 */
	public static final StringConverter get() {
		// Each thread gets its own instance, as the shared buffers and coders are not safe across
		// threads.
		return conv.get();
	}

	/*** thread confined instance ***/
	private static final ThreadLocal<StringConverter> conv = new ThreadLocal<StringConverter>() {
		@Override
		protected final StringConverter initialValue() {
			return new StringConverter();
		}
	};
}
