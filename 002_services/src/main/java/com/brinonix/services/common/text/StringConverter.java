package com.brinonix.services.common.text;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Simple, efficient and safe conversion of bytes to Strings and vice-versa. This class performs usual conversions (e.g.
 * UTF-8) whilst ensuring that all input never causes any exceptions. MalformedInput and UnmappableCharacter errors are
 * replaced with the replacement character '\uFFFD' when decoding and with the byte 0x7F when encoding. Instances of
 * {@code StringConverter} are not thread safe instances but see {@link StringConverter#get()}.
 * 
 */
public class StringConverter {
    
    // ------------------------------------------------------------------------------------------------------
    // Converters
    // ------------------------------------------------------------------------------------------------------
    
    private final static Charset           UTF_8                   = Charset.forName("UTF-8");
    
    /**
     * Unpaired surrogates are malformed input to the encoder, so each one is written as this
     * single byte instead of raising an exception.
     */
    private final static byte[]            UTF_8_REPLACEMENT_BYTE  = { (byte) 0x7F };
    
    /**
     * Each instance owns its coder pair, so an instance may only be used by one thread at a time.
     * The coders are reset before every use.
     */
    private final CharsetEncoder           utf8Enc                 = UTF_8.newEncoder()
                                                                      .onMalformedInput(CodingErrorAction.REPLACE)
                                                                      .onUnmappableCharacter(CodingErrorAction.REPLACE)
                                                                      .replaceWith(UTF_8_REPLACEMENT_BYTE);

    private final CharsetDecoder           utf8Dec                 = UTF_8.newDecoder()
                                                                      .onMalformedInput(CodingErrorAction.REPLACE)
                                                                      .onUnmappableCharacter(CodingErrorAction.REPLACE);
    
    // ------------------------------------------------------------------------------------------------------
    // Buffers
    // ------------------------------------------------------------------------------------------------------
    
    public final static int                CHAR_BUFFER_SIZE        = 1024;                             
                                                                  
    /**
     * Shared by all the conversions of this instance. Any String or buffer built from it is valid
     * only until the next call on the same instance.
     */
    private final CharBuffer               cbuf                    = CharBuffer.allocate(CHAR_BUFFER_SIZE);

    public final static int                BYTE_BUFFER_SIZE        = 4096;    
    private final ByteBuffer               bbuf                    = ByteBuffer.allocate(BYTE_BUFFER_SIZE);
 

    // ------------------------------------------------------------------------------------------------------
    // Latin1 Conversions
    // ------------------------------------------------------------------------------------------------------
    
    /**
     * Method to convert {@code [byte]} octets to a Latin-1 encoded String. This 8bit encoding is compatible with ASCII.
     * 
     * @param bary the {@code byte[]} to encode
     * @return the encoded string
     */
    public String fromLatin1 (byte[] bary) {
        
        int len = bary.length;
        
        // Arrays of 1024 bytes or fewer reuse the shared char array. new String copies the chars,
        // so the returned String survives later calls.
        char[] cary = len > CHAR_BUFFER_SIZE ? new char[len] : cbuf.array();
        
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF stops sign extension, so byte 0xE9 becomes U+00E9 rather than
            // U+FFE9.
            cary[i] = (char)(bary[i] & 0xFF);
        }
        
        return new String(cary, 0, len);
    }
    
    
    /**
     * Method to convert {@code [byte]} octets to a Latin-1 encoded String. This 8bit encoding is compatible with ASCII.
     * 
     * @param bary the {@code byte[]} to encode
     * @param offset the offset of the first octet
     * @param len the maximum number of octets to read from the array
     * @return the encoded string
     */
    public String fromLatin1 (byte[] bary, int offset, int len) {
        
        char[] cary = len > CHAR_BUFFER_SIZE ? new char[len] : cbuf.array();
        
        for (int i = 0; i < len; i++) {
            cary[i] = (char)(bary[offset++] & 0xFF);
        }
        
        return new String(cary, 0, len);
    }
    
    
    /**
     * Method to convert the remaining bytes of a buffer to a Latin-1 encoded String. This 8bit encoding is compatible
     * with ASCII.
     * 
     * @param bbuf the buffer to convert
     * @return the encoded string
     */
    public String fromLatin1 (ByteBuffer bbuf) {
        
        // The buffer's position is advanced by all remaining bytes, so the caller sees it fully
        // consumed.
        int len = bbuf.remaining();
        
        char[] cary = len > CHAR_BUFFER_SIZE ? new char[len] : cbuf.array();
        
        for (int i = 0; i < len; i++) {
            cary[i] = (char)(bbuf.get() & 0xFF);
        }
        
        return new String(cary, 0, len);
    }
    
    
    /**
     * Method to convert bytes of a buffer to a Latin-1 encoded String. This 8bit encoding is compatible with ASCII.
     * 
     * @param bbuf the buffer to convert
     * @param len the number of bytes to read from the buffer
     * @return the encoded string
     */
    public String fromLatin1 (ByteBuffer bbuf, int len) {
        
        // This narrows the limit for the call and restores it afterwards. On return the position
        // has advanced by exactly len, and bytes beyond it are left unread.
        int lim = bbuf.limit();
        int tmp = bbuf.position() + len;
        
        // A negative length is rejected before the underflow check, so it is reported as an
        // array-size error.
        if (len < 0) {
            throw new NegativeArraySizeException("len=" + len);
        }
        
        if (tmp > lim) {
            throw new BufferUnderflowException();
        }
        
        bbuf.limit(tmp);
        
        String ret = fromLatin1(bbuf);
        
        bbuf.limit(lim);
        
        return ret;
    }
    
    
    /**
     * Method to convert a String to an {@code [byte]} representation in a Latin-1 encoded String. This 8bit encoding is
     * compatible with ASCII.</p>
     * 
     * <p>
     * <b>Note:</b> This method returns an internal buffer that should be used <b>before</b> any other StringConverter methods are
     * called.
     * </p>
     * 
     * @param s the string to encode
     * @return the encoded string
     */
    public ByteBuffer toLatin1 (String s) {
        
        int len;
        
        // For null or empty input this returns the shared buffer with position and limit 0, so
        // remaining() is 0.
        if ((s == null) || (len = s.length()) == 0) {
            this.bbuf.position(0).limit(0);
            return this.bbuf;
        }
        
        // Strings over 1024 chars get a fresh buffer. Shorter ones overwrite the shared buffer,
        // which the next call on this instance will overwrite again.
        ByteBuffer bbuf = len > CHAR_BUFFER_SIZE ? ByteBuffer.allocate(len) : this.bbuf;
        byte[] bary = bbuf.array();
        
        for (int i = 0; i < len; i++) {
            // The cast keeps only the low 8 bits. Chars above U+00FF wrap, so U+20AC becomes 0xAC.
            bary[i] = (byte)s.charAt(i);
        }
        
        bbuf.position(0).limit(len);
        
        return bbuf;
    }
    
    
    /**
     * Method to convert a String to an {@code [byte]} representation in a Latin-1 encoded String. This 8bit encoding is
     * compatible with ASCII.
     * 
     * @param s the string to encode
     * @return the encoded string
     */
    public byte[] toLatin1Bytes (String s) {
        int len;
        if ((s == null) || (len = s.length()) == 0) {
            // A fresh array is returned on every call, so the result never aliases the shared
            // buffer.
            return new byte[0];
        }
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte)s.charAt(i);
        }
        return bytes;
    }
    
    
    // ------------------------------------------------------------------------------------------------------
    // UTF-8 Conversions
    // ------------------------------------------------------------------------------------------------------
    
    
    /**
     * Method to convert {@code [byte]} octets to a UTF-8 encoded String.
     * 
     * @param bary the {@code byte[]} to encode
     * @return the encoded string
     */
    public String fromUtf8 (byte[] bary) {    
        return fromUtf8(ByteBuffer.wrap(bary));
    }
    
    
    /**
     * Method to convert {@code [byte]} octets to a UTF-8 encoded String.
     * 
     * @param bary the {@code byte[]} to encode
     * @param offset the offset of the first octet
     * @param len the maximum number of octets to read from the array
     * @return the encoded string
     */
    public String fromUtf8 (byte[] bary, int offset, int len) {    
        return fromUtf8(ByteBuffer.wrap(bary, offset, len));
    }
    
    
    /**
     * Method to convert bytes of a buffer to a UTF-8 encoded String.
     * 
     * @param bbuf the buffer to convert
     * @param len the number of bytes to read from the buffer
     * @return the encoded String
     */
    public String fromUtf8 (ByteBuffer bbuf, int len) {
        
        int lim = bbuf.limit();
        int tmp = bbuf.position() + len;
        
        if (len < 0) {
            throw new NegativeArraySizeException("len=" + len);
        }
        
        if (tmp > lim) {
            throw new BufferUnderflowException();
        }
        
        bbuf.limit(tmp);
        
        String ret = fromUtf8(bbuf);
        
        bbuf.limit(lim);
        
        return ret;
    }
    
    
    /**
     * Method to convert the remaining bytes of a buffer to a UTF-8 encoded String.
     * 
     * @param bbuf the buffer to convert
     * @return the encoded String
     */
    public String fromUtf8 (ByteBuffer bbuf) {
        
        // UTF-8 never yields more chars than input bytes, because a 4-byte sequence decodes to a
        // surrogate pair. A char buffer of len chars therefore always fits. Malformed sequences
        // are replaced by one U+FFFD each.
        int len = bbuf.remaining();
        
        CharBuffer cbuf;
        
        if (len > CHAR_BUFFER_SIZE) {
            cbuf = CharBuffer.allocate(len);
        } else {
            cbuf = this.cbuf;
            cbuf.clear();
            
        }
        
        // The reset clears state left by an earlier decode. endOfInput=true plus flush makes a
        // trailing partial sequence become U+FFFD rather than staying buffered.
        utf8Dec.reset();
        utf8Dec.decode(bbuf, cbuf, true);
        utf8Dec.flush(cbuf);
        
        // flip sets the limit to the number of chars written, so toString returns only the decoded
        // text.
        cbuf.flip();
        
        return cbuf.toString();
    }
    
    
    /**
     * Method to convert a String to an {@code [byte]} representation of a UTF-8 encoded String.</p>
     * 
     * <p>
     * <b>Note:</b> This method returns an internal buffer that should be used <b>before</b> any other StringConverter methods
     * are called.
     * </p>
     * 
     * @param s the string to encode
     * @return the encoded string
     */
    public ByteBuffer toUtf8 (String s) {
        
        int len;
        
        if ((s == null) || (len = s.length()) == 0) {
            this.bbuf.limit(0).position(0);
            return this.bbuf;
        }
        
        CharBuffer cbuf = CharBuffer.wrap(s);
        ByteBuffer bbuf;
        
        // A UTF-8 encoding takes at most 4 bytes per char, so len << 2 always fits. For 1024 chars
        // or fewer, at most 3 bytes per char gives 3072, which fits in the 4096-byte shared
        // buffer.
        if (len > CHAR_BUFFER_SIZE) {
            bbuf = ByteBuffer.allocate(len << 2);
        } else {
            bbuf = this.bbuf;
            bbuf.clear();
        }
        
        utf8Enc.reset();
        utf8Enc.encode(cbuf, bbuf, true);
        utf8Enc.flush(bbuf);
        // The result is ready to read from position 0, and its limit is the encoded length.
        bbuf.flip();
        return bbuf;
    }
    
    
    /**
     * Method to convert a String to an {@code [byte]} representation of a UTF-8 encoded String.
     * 
     * @param s the string to encode
     * @return the encoded string
     */
    public byte[] toUtf8Bytes (String s) {
        ByteBuffer bb = toUtf8(s);
        // This copies out of the buffer returned by toUtf8, which may be the shared one, so the
        // array stays valid after later calls.
        byte[] bytes = new byte[bb.remaining()];
        bb.get(bytes);
        return bytes;
    }
    
    
    // ------------------------------------------------------------------------------------------------------
    // Singleton
    // ------------------------------------------------------------------------------------------------------
    

    /**
     * The {@code StringConverter} is not thread safe but each method returns without generating garbage. The thread can
     * construct the required Strings, forward them to an API (e.g. to offer to a BlockingQueue or forward to an IO API) and
     * the {@code StringConverter} can be reused immediately. </p>
     * 
     * <p>
     * However, a {@code BlockingQueue} thread is a good example of where this approach can't be used to return an internal
     * buffer back to a producer thread. In this case, either some form of copying must be used or a {@code StringConvertor}
     * instance should be instantiated.
     * </p>
     * 
     * <p>
     * This method offers a thread safe solution and provides each separate thread with its own instance. The thread simply
     * consumer the internal buffers for its own purposes or, alternative, the buffers can be wrapped to prevent them being
     * modified and read the data.
     * </p>
     * 
     * <p>
     * The downside here is that each {@code StringConverter} instance holds its own internal buffers.
     * </p>
     * 
     * @return the thread local {@code StringConverter} - well, kind of.
     */
    public static StringConverter get () {
       return conv.get();    
    }
    
    /**
     * Each thread lazily gets its own instance on its first call to get(). Buffers returned
     * through it must not be handed to another thread.
     */
    private final static ThreadLocal<StringConverter> conv = new ThreadLocal<StringConverter>() {
        @Override
        protected StringConverter initialValue() {
            return new StringConverter();
        }
    };
}
