/*
 * Serializes API requests to a JSON text stream and parses them back, handling UTF-8 bytes and
 * JSON escapes by hand through the inherited single-byte read1 and write1 calls. Callers frame
 * each request with writeHeader, then writeEntry calls, then writeFooter; the entry writers pass
 * values through writeValue into the array, hash, string and number writers. The haveFirstEntry
 * flag, shared by every entry writer and by writeHash, decides whether a comma goes before the
 * next key. On input, readRequest polls with isTokenAvailable, then uses the recursive readValue
 * family, which passes one character of lookahead to the next reader through savedChar.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.enums.ExtensibleEnum;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

class JsonProtocolImpl extends AbstractProtocolImpl {

  /**
   * Added to (lead << 10) + trail, this yields the code point of a surrogate pair: for D83D DE00,
   * 0x360F400 + 0xDE00 + 0x10000 - 0x3600000 - 0xDC00 = 0x1F600.
   */
  private static final int SURROGATE_OFFSET = 0x10000 - (0xD800 << 10) - 0xDC00;

  private static final String JSON_ARRAY_BEGIN    = "[ ";
  private static final String JSON_ARRAY_EMPTY    = "[]";
  private static final String JSON_ARRAY_END      = " ]";

  /**
   * Goes between entries and between array elements; the line break is layout only, since the
   * readers skip space, tab, CR and LF between tokens.
   */
  private static final String JSON_COMMA_SEPARATOR   = ",\r\n ";

  private static final String JSON_HASH_BEGIN     = "{ ";
  private static final String JSON_HASH_EMPTY     = "{}";
  private static final String JSON_HASH_END       = " }";

  private static final String JSON_KEY_CMD        = "*cmd";

  private static final String JSON_LITERAL_FALSE  = "false";
  private static final String JSON_LITERAL_NULL   = "null";
  private static final String JSON_LITERAL_TRUE   = "true";

  private static final String JSON_REQUEST_BEGIN  = "[ { ";
  /**
   * Used when writeHeader runs while a request is still framed: it closes the open object and
   * starts another in the same outer array, and readRequest keeps only the last object of that
   * array.
   */
  private static final String JSON_REQUEST_CANCEL = "},\n{ ";
  private static final String JSON_REQUEST_END    = "\n} ]\n";

  /**
   * True between writeHeader and writeFooter; it selects the opening form in writeHeader and makes
   * writeFooter throw when unset.
   */
  private boolean framed = false;
  /**
   * False until the current object has an entry; writeEntryKey reads it to put the comma before
   * every key but the first.
   */
  private boolean haveFirstEntry = false;
  /**
   * One character of lookahead left by the previous reader (a number's terminator, or a token
   * peeked by isTokenAvailable or readArray); 0 means none, and no reader stores a NUL here
   * because each rejects it as corrupt.
   */
  private char savedChar = 0;

  /**
   * Shared boxed NaN, returned for the NaN marker string and for number text that cannot be
   * parsed.
   */
  private static final Double NAN = Double.NaN;

  /*-------------------------*\
  -- Character set handling --
  \*-------------------------*/

  private static boolean isSurrogate(char c) {
    return ((c >= 0xD800) && (c < 0xE000));
  }

  private static boolean isLeadSurrogate(char c) {
    return ((c >= 0xD800) && (c < 0xDC00));
  }

  private static boolean isTrailSurrogate(char c) {
    return ((c >= 0xDC00) && (c < 0xE000));
  }

  /**
   * Splits a supplementary code point into UTF-16 units: for U+1F600, x becomes 0xF600, giving
   * 0xD83D and 0xDE00. The value passed must lie from 0x10000 to 0x10FFFF.
   */
  private static void appendSurrogatePair(StringBuilder sb, int x) {
    x -= 0x10000;
    sb.append((char)((x >> 10) | 0xD800));
    sb.append((char)((x & 0x03FF) | 0xDC00));
  }

  /*--------------------*\
  -- Instance creation --
  \*--------------------*/

  /**
   * Constructs an instance of JsonProtocolImpl.
   */

  JsonProtocolImpl(APIConnection conn) {
    super(conn);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#getProtocol()
   */

  @Override
  public Protocol getProtocol() {
    return Protocol.JSON;
  }

  /*-------------------*\
  -- Array routines --
  \*-------------------*/

  private void writeArray(Collection<?> value) throws IOException {
    // Null writes the null literal and an empty collection writes [], so the bracket-and-separator
    // path below always has a first element.
    if (value == null) {emit(JSON_LITERAL_NULL); return;}
    Iterator<?> iter = value.iterator();
    if (!iter.hasNext()) {emit(JSON_ARRAY_EMPTY); return;}
    // A null key makes writeArrayBegin emit only the opening bracket, with no key or comma.
    writeArrayBegin(null);
    try {
      writeValue(iter.next());
      while (iter.hasNext()) {
        writeArraySeparator();
        writeValue(iter.next());
      }
    }
    finally {
      // In finally so the closing bracket is emitted even if a nested write throws.
      writeArrayEnd();
    }
  }

  private void writeArray(Object[] value) throws IOException {
    if (value == null) {emit(JSON_LITERAL_NULL); return;}
    int len = value.length;
    if (len == 0) {emit(JSON_ARRAY_EMPTY); return;}
    writeArrayBegin(null);
    try {
      writeValue(value[0]);
      for (int i = 1; i < len; ++i) {
        writeArraySeparator();
        writeValue(value[i]);
      }
    }
    finally {
      writeArrayEnd();
    }
  }

  /*------------------*\
  -- Entry routines --
  \*------------------*/

  private void writeChar(int c) throws IOException {
    if (c < 32) {
      write1('\\');
      switch (c) {
        case 8:  write1('b'); return;
        case 9:  write1('t'); return;
        case 10: write1('n'); return;
        case 12: write1('f'); return;
        case 13: write1('r'); return;
        default:
          write1('u');
          write4(Hex.encode((char)c));
          return;
      }
    }
    if (c < 0x80) {
      // Quote and backslash must be escaped in JSON; the slash escape is optional and readEscape
      // accepts it.
      if ((c == '"') || (c == '\\') || (c == '/')) write1('\\');
      write1(c);
      return;
    }
    if (c < 0x800) {
      // Two-byte form: U+00E9 gives 0xC0|0x03 = 0xC3 and 0x80|0x29 = 0xA9.
      write1(0xC0 | (c >> 6));
      write1(0x80 | (c & 0x3F));
      return;
    }
    if (c < 0x10000) {
      // The three-byte form is used only outside the surrogate block and outside U+FDD0 to U+FDEF;
      // those values fall through to the replacement bytes at the end.
      if ((c < 0xD800) || ((c >= 0xE000) && (c < 0xFDD0)) || (c >= 0xFDF0)) {
        write1(0xE0 | (c >> 12));
        write1(0x80 | ((c >> 6) & 0x3F));
        write1(0x80 | (c & 0x3F));
        return;
      }
    }
    else if (c < 0x110000) {
      // Four-byte form for U+10000 to U+10FFFF, the values writeString builds from surrogate
      // pairs: 0x1F600 gives F0 9F 98 80.
      write1(0xF0 | (c >> 18));
      write1(0x80 | ((c >> 12) & 0x3F));
      write1(0x80 | ((c >> 6) & 0x3F));
      write1(0x80 | (c & 0x3F));
      return;
    }
    // EF BF BD is the UTF-8 of U+FFFD, written for surrogates, for U+FDD0 to U+FDEF and for values
    // past U+10FFFF.
    write1(0xEF);
    write1(0xBF);
    write1(0xBD);
  }

  private void writeEntryKey(String key) throws IOException {
    // Every keyed write starts here, so commas depend on this one flag; writeHeader and writeHash
    // clear it at the start of each object.
    if (haveFirstEntry) emit(JSON_COMMA_SEPARATOR);
    else haveFirstEntry = true;
    writeKey(key);
    emit(": ");
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String)
   */

  @Override
  public final void writeEntry(String key) throws IOException {
    // Writes the key with the null literal; the Collection and BitSet overloads send null values
    // here.
    writeEntryKey(key);
    emit(JSON_LITERAL_NULL);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,boolean)
   */

  @Override
  public final void writeEntry(String key, boolean value) throws IOException {
    writeEntryKey(key);
    emit(value ? JSON_LITERAL_TRUE : JSON_LITERAL_FALSE);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,char)
   */

  @Override
  public final void writeEntry(String key, char value) throws IOException {
    // The char goes through writeChar as a single code point, so a lone surrogate char is written
    // as U+FFFD.
    writeEntryKey(key);
    write1('"');
    writeChar(value);
    write1('"');
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,Collection)
   */

  @Override
  public final void writeEntry(String key, Collection<?> value) throws IOException {
    // Null is checked before writeEntryKey because writeEntry(key) writes the key itself; checking
    // afterwards would emit the key twice.
    if (value == null) {
      writeEntry(key);
      return;
    }
    writeEntryKey(key);
    Iterator<?> iter = value.iterator();
    if (!iter.hasNext()) {emit(JSON_ARRAY_EMPTY); return;}
    // Gives the same output as writeArray, built from the constants directly.
    emit(JSON_ARRAY_BEGIN);
    try {
      writeValue(iter.next());
      while (iter.hasNext()) {
        emit(JSON_COMMA_SEPARATOR);
        writeValue(iter.next());
      }
    }
    finally {
      emit(JSON_ARRAY_END);
    }
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,double)
   */

  @Override
  public final void writeEntry(String key, double value) throws IOException {
    writeEntryKey(key);
    // Boxed so that infinities and NaN go through writeNumber's mapping instead of Java's plain
    // text for them.
    writeNumber(Double.valueOf(value));
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,Enum)
   */

  @Override
  public final void writeEntry(String key, Enum<?> value) throws IOException {
    writeEntryKey(key);
    // A null enum writes the null literal; otherwise the constant's name() is written as a JSON
    // string.
    writeString(value);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,int)
   */

  @Override
  public final void writeEntry(String key, int value) throws IOException {
    writeEntryKey(key);
    emit(String.valueOf(value));
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,long)
   */

  @Override
  public final void writeEntry(String key, long value) throws IOException {
    writeEntryKey(key);
    emit(String.valueOf(value));
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,Map)
   */

  @Override
  public final void writeEntry(String key, Map<?, ?> value) throws IOException {
    writeEntryKey(key);
    writeHash(value);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,Number)
   */

  @Override
  public final void writeEntry(String key, Number value) throws IOException {
    writeEntryKey(key);
    writeNumber(value);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,Object)
   */

  @Override
  public final void writeEntry(String key, Object obj) throws IOException {
    writeEntryKey(key);
    writeValue(obj);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,BitSet)
   */

  @Override
  public final void writeEntry(String key, BitSet value) throws IOException {
    if (value == null) {
      writeEntry(key);
      return;
    }
    writeEntryKey(key);
    // The BitSet is written as its toString() text inside a JSON string, and the reader returns
    // that as a plain String.
    writeString(value.toString());
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,Object[])
   */

  @Override
  public final void writeEntry(String key, Object[] value) throws IOException {
    writeEntryKey(key);
    writeArray(value);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,String)
   */

  @Override
  public final void writeEntry(String key, String value) throws IOException {
    writeEntryKey(key);
    writeString(value);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeEntry(String,Marshallable)
   */

  @Override
  public final void writeEntry(String key, Marshallable value) throws IOException {
    writeEntryKey(key);
    writeValue(value);
  }

  /*------------------*\
  -- Hash routines --
  \*------------------*/

  private void writeHash(Map<?, ?> value) throws IOException {
    // Null and empty maps are written as literals so the loop below always opens and closes a
    // non-empty object.
    if (value == null) {emit(JSON_LITERAL_NULL); return;}
    if (value.isEmpty()) {emit(JSON_HASH_EMPTY); return;}
    emit(JSON_HASH_BEGIN);
    // The nested object's entries start their own comma sequence.
    haveFirstEntry = false;
    try {
      for (Map.Entry<?, ?> entry: value.entrySet())
        writeEntry(String.valueOf(entry.getKey()), entry.getValue());
    }
    finally {
      emit(JSON_HASH_END);
      // Back in the enclosing object, which already holds this hash's key, so its next entry needs
      // a comma.
      haveFirstEntry = true;
    }
  }

  /*------------------------*\
  -- Request/response API --
  \*------------------------*/

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeHeader(int)
   */

  @Override
  public final void writeHeader(int cmd) throws IOException {
    // A second header before writeFooter abandons the open request: that object is closed and a
    // new one is opened in the same outer array.
    if (framed) {
      emit(JSON_REQUEST_CANCEL);
    }
    else {
      // Pending out-of-band data is flushed before the opening bracket, and out-of-band writing
      // stays off until writeFooter turns it back on.
      flushOOBData();
      emit(JSON_REQUEST_BEGIN);
      framed = true;
      canWriteOOBData = false;
    }
    haveFirstEntry = false;
    // The command goes first as a hex string, such as 26 as "1a", which readRequest parses in base
    // 16; a negative int such as -1 becomes "ffffffff".
    writeEntry(JSON_KEY_CMD, Integer.toHexString(cmd));
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeFooter()
   */

  @Override
  public final void writeFooter() throws IOException, ProtocolException {
    // Throws instead of writing a closing bracket that has no matching opener.
    if (!framed) {
      log.warning("writeFooter out of frame");
      throw ProtocolException.corrupted();
    }
    // Closes the object and the outer array, re-enables out-of-band data and flushes the buffer.
    emit(JSON_REQUEST_END);
    framed = false;
    canWriteOOBData = true;
    buffer.flush();
  }

  /*------------------*\
  -- Utility methods --
  \*------------------*/

  static String toString(Number value) {
    String s = value.toString();
    switch (s.length()) {
      case 8:
        return (s.charAt(0) == 'I') ? "9E999999" : s;
      case 3:
        return (s.charAt(0) == 'N') ? null : s;
      case 9:
        return (s.charAt(1) == 'I') ? "-9E999999" : s;
    }
    return s;
  }

  private void writeNumber(Number value) throws IOException {
    String s = toString(value);
    emit((s == null) ? "\"\\u004EaN\"" : s);
  }

  /**
   * Keys and enum names are written as JSON strings, with the same escaping as other string
   * values.
   */
  private void writeKey(String key) throws IOException {
    writeString(key);
  }

  private void writeString(Enum<?> value) throws IOException {
    if (value == null) {
      emit(JSON_LITERAL_NULL);
      return;
    }
    writeKey(value.name());
  }

  private void writeString(ExtensibleEnum<?> value) throws IOException {
    if (value == null) {
      emit(JSON_LITERAL_NULL);
      return;
    }
    writeKey(value.name());
  }

  /*
   * Note: Unpaired surrogate characters in the string are written as U+FFFD.
   */

  private void writeString(String value) throws IOException {
    if (value == null) {
      emit(JSON_LITERAL_NULL);
      return;
    }
    write1('"');
    int len = value.length();
    char c, trail;
    for (int i = 0; i < len; ++i) {
      // A pair is combined only when a lead is directly followed by a trail; the pair then uses
      // two positions, hence the extra ++i.
      if (isLeadSurrogate(c = value.charAt(i))
          && (i + 1 < len)
          && isTrailSurrogate(trail = value.charAt(i + 1)))
      {
        // For D83D DE00 this passes 0x1F600, which writeChar writes as one four-byte sequence.
        writeChar((c << 10) + trail + SURROGATE_OFFSET);
        ++i;
      }
      else {
        writeChar(c);
      }
    }
    write1('"');
  }

  private void writeValue(Object obj) throws IOException {
    // Checks run in this order, so an object that matches several types takes the first branch: a
    // Marshallable that is also a List is marshalled, and Set and Map are tried only after
    // Object[], List and BitSet.
    if (obj == null) emit(JSON_LITERAL_NULL);
    else if (obj instanceof String) writeString((String)obj);
    else if (obj instanceof Number) writeNumber((Number)obj);
    else if (obj instanceof Enum) writeString((Enum<?>)obj);
    else if (obj instanceof ExtensibleEnum) writeString((ExtensibleEnum<?>)obj);
    else if (obj instanceof Boolean) emit(((Boolean)obj).booleanValue() ? JSON_LITERAL_TRUE : JSON_LITERAL_FALSE);
    else if (obj instanceof Character) writeString(obj.toString()); // pessimize for Character objects
    else if (obj instanceof Marshallable) {
      // Marshallable output depends on the connection's version; only a non-current version calls
      // toArray(version), which can throw.
      Version version = conn.getVersion();
      if (version == Version.CURRENT) { // optimization for current version
        writeArray(((Marshallable)obj).toArray());
      }
      else { // non-current version
        try {
          writeArray(((Marshallable)obj).toArray(version));
        } catch (APIException apie) {
          // A failed conversion is logged and written as null, so the rest of the request stays
          // well-formed JSON.
          String ref = obj.getClass().getName();
          log.log(Level.WARNING, "Cannot marshal object of class "+ref+" at version "+version, apie);
          emit(JSON_LITERAL_NULL);
        }
      }
    }
    else if (obj instanceof Object[]) writeArray((Object[])obj);
    else if (obj instanceof List) writeArray((List<?>)obj);
    else if (obj instanceof BitSet) writeString(((BitSet)obj).toString());
    else if (obj instanceof Set) writeArray((Set<?>)obj);
    else if (obj instanceof Map) writeHash((Map<?,?>)obj);
    else {
      // Unsupported types also become null instead of aborting the write.
      String ref = obj.getClass().getName();
      log.warning("Cannot marshal object of class "+ref);
      emit(JSON_LITERAL_NULL);
    }
  }

  /*-----------------------*\
  -- Asynchronous methods --
  \*-----------------------*/

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeArrayBegin(String)
   */

  @Override
  public final void writeArrayBegin(String key) throws IOException {
    // A null or empty key starts an unkeyed array, as writeArray does for nested values.
    if (!TextUtils.isEmpty(key)) {
      writeEntryKey(key);
    }
    emit(JSON_ARRAY_BEGIN);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeArrayEnd()
   */

  @Override
  public final void writeArrayEnd() throws IOException {
    emit(JSON_ARRAY_END);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeArraySeparator()
   */

  @Override
  public final void writeArraySeparator() throws IOException {
    emit(JSON_COMMA_SEPARATOR);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeRawValue(Object[])
   */

  @Override
  public final void writeRawValue(Object[] data) throws IOException {
    // Writes a bare array value with no key or leading comma, so the caller places any separators.
    writeArray(data);
  }

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#writeRawValue(Number)
   */

  @Override
  public final void writeRawValue(Number number) throws IOException {
    writeNumber(number);
  }

  /*------------------------------*\
  -- Request and response readers --
  \*------------------------------*/

  /**
   * @see com.brinonix.services.common.api.AbstractProtocolImpl#readRequest(boolean)
   */

  @Override
  public APIRequest readRequest(boolean isServer) throws IOException, ServiceException {
    // Returns null while no token is buffered yet, so callers can poll; once a token is seen, the
    // whole value is read through findToken and read1 without that check.
    check();
    if (!isTokenAvailable()) return null;
    APIRequest req = null;
    Map<?, ?> map = null;
    Object obj = readValue();
    // A request is an outer array of objects, and only its last object is used, matching
    // writeHeader's repeat form, which leaves earlier objects abandoned.
    if (obj instanceof Object[]) {
      Object[] parts = (Object[])obj;
      if (parts.length >= 1) {
        obj = parts[parts.length - 1];
        if (obj instanceof Map) map = (Map<?, ?>)obj;
      }
    }
    if (map == null) {
      log.warning("request obj -> " + ((obj == null) ? "null" : obj.getClass().getName()));
      throw ProtocolException.corrupted();
    }
    // *cmd is removed so it is not copied into the request parameters below.
    Object cmdString = map.remove(JSON_KEY_CMD);
    if (cmdString instanceof String) {
      try {
        long cmd = Long.parseLong((String)cmdString, 16);
        // Zero and values over 32 bits are rejected; values above 0x7FFFFFFF wrap when cast, so
        // "ffffffff" yields command -1, the same int writeHeader encoded.
        if ((cmd > 0) && (cmd <= 0xFFFFFFFFL)) {
          req = new APIRequest((int)cmd);
        }
        else {
          log.warning("*cmd=" + Long.toHexString(cmd));
        }
      }
      catch (NumberFormatException nfe) {
        log.warning("*cmd: " + nfe);
      }
    }
    if (req == null) throw ProtocolException.corrupted();
    // The remaining entries become request parameters, with values kept as readValue built them.
    for (Map.Entry<?, ?> entry: map.entrySet()) {
      Object key = entry.getKey();
      if (!(key instanceof String)) {
        log.warning("key -> " + ((key == null) ? "null" : key.getClass().getName()));
        throw ProtocolException.corrupted();
      }
      req.put((String)key, entry.getValue());
    }
    return req;
  }

  /*---------------------------------------------*\
  -- Raw value deserialization and lex/yacc bits --
  \*---------------------------------------------*/

  private Number readNumber(char c) throws IOException, ServiceException {
    // Collects characters while the NumberParserState machine accepts them; the character that
    // ends the number is kept in savedChar for the next token read.
    StringBuilder sb = new StringBuilder(24);
    NumberParserState state = NumberParserState.RESET.nextState(c);
    while (!state.done()) {
      sb.append(c);
      if ((c = (char)read1()) == '\0') {
        log.warning("NUL");
        throw ProtocolException.corrupted();
      }
      state = state.nextState(c);
    }
    String s = sb.toString();
    savedChar = c;
    switch (state) {
      case INVALID:
        log.warning("Invalid number: " + s);
        throw ProtocolException.corrupted();
      case STOP_FP:
        break;
      case STOP_INTEGER:
        try {
          // Ten or more characters may exceed int, so the text is parsed as long and narrowed when
          // it fits: "2147483648" stays Long, "-123456789" becomes Integer.
          if (s.length() >= 10) {
            long l = Long.parseLong(s);
            int i = (int)l;
            return ((i == l) ? (Number)Integer.valueOf(i) : (Number)Long.valueOf(l));
          }
          return Integer.parseInt(s);
        }
        catch (NumberFormatException nfe) {
          // Shorter integers that still fail are logged and become NaN; at 19 characters or more
          // the text falls through to Double.parseDouble, so "99999999999999999999" reads as
          // 1.0E20.
          if (s.length() < 19) {
            log.warning("STOP_INTEGER NumberFormatException: [" + s + ']');
            return NAN;
          }
        }
        break;
      default:
        throw new IllegalStateException(state.name());
    }
    try {
      // Floating-point text and integers too long for long end here; text that cannot be parsed
      // becomes NaN.
      return Double.parseDouble(s);
    }
    catch (NumberFormatException nfe) {
      return NAN;
    }
  }

  private Object readValue() throws IOException, ServiceException {
    // Dispatches on the first non-blank character; each keyword check stops at the first byte that
    // does not match.
    char c = findToken();
    String s;
    switch (c) {
      case '"':
        s = readString();
        // Identity comparison: readString returns the literal "NaN" only for the escaped NaN
        // marker, so an ordinary "NaN" string, a separate String object, is returned as text.
        return (s == "NaN") ? NAN : s;
      case '[':
        return readArray();
      case 'f':
        if (((read1() == 'a') &&
            ((read1() == 'l') &&
            ((read1() == 's') &&
            ((read1() == 'e')))))) return Boolean.FALSE;
        log.warning("Found bare 'f' without 'alse'");
        throw ProtocolException.corrupted();
      case 'n':
        if (((read1() == 'u') &&
            ((read1() == 'l') &&
            ((read1() == 'l'))))) return null;
        log.warning("Found bare 'n' without 'ull'");
        throw ProtocolException.corrupted();
      case 't':
        if (((read1() == 'r') &&
            ((read1() == 'u') &&
            ((read1() == 'e'))))) return Boolean.TRUE;
        log.warning("Found bare 't' without 'rue'");
        throw ProtocolException.corrupted();
      case '{':
        return readHash();
    }
    // Any other start must be a minus sign or a digit; readNumber checks the rest.
    if ((c == '-') || ((c >= '0') && (c <= '9'))) {
      return readNumber(c);
    }
    log.warning("Unexpected bare character in stream: " + Integer.toHexString(c));
    throw ProtocolException.corrupted();
  }

  private String readString() throws IOException, ProtocolException {
    StringBuilder sb = new StringBuilder(64);
    // Decodes raw UTF-8 bytes and JSON escapes into UTF-16 until an unescaped quote; findToken has
    // already consumed the opening quote.
    int c = read1();
    char x;
    // Set when the first character came from an escape; only then can the result be the NaN
    // marker.
    boolean escapedFirst = false;
    while (c != '"') {
      if (c < 0x80) {       // 0XXXXXXX
        if (c == '\\') {
          x = readEscape();   // readEscape() guarantees only UTF-16 values
          if (sb.length() == 0) escapedFirst = true;
          if (!isSurrogate(x)) sb.append(x);
          else {
            if (isTrailSurrogate(x)) {
              log.warning("Isolated UTF-16 trail surrogate");
              throw ProtocolException.corrupted();
            }
            // An escaped lead surrogate must be followed at once by an escaped trail; any other
            // next byte gives 0, which fails the trail test.
            char trail = ((read1() == '\\') ? readEscape() : 0);
            if (!isTrailSurrogate(trail)) {
              log.warning("Isolated UTF-16 lead surrogate");
              throw ProtocolException.corrupted();
            }
            int code = (x << 10) + trail + SURROGATE_OFFSET;
            // Rejects code points whose low 16 bits are FFFE or FFFF, such as U+1FFFE.
            if ((code & 0xFFFE) == 0xFFFE) {
              log.warning("Illegal character U+" + TextUtils.fixedHex(code, 8));
              throw ProtocolException.corrupted();
            }
            sb.append(x).append(trail);
          }
        }
        else if (c < 32) {
          throw ProtocolException.corrupted();
        }
        else {
          sb.append((char)c);
        }
      }
      else if (c < 0xC0) throw ProtocolException.corrupted();
      else if (c < 0xE0) {  // 110XXXXX
        // Two-byte form; the 0x80 minimum rejects overlong C0 and C1 leads: C3 A9 gives 0xE9, but
        // C0 80 gives 0 and is refused.
        c = readExtensionBytes((c & 0x1F), 1, 0x80);
        sb.append((char)c);
      }
      else if (c < 0xF0) {  // 1110XXXX
        c = readExtensionBytes((c & 0x0F), 2, 0x800);
        x = (char)c;
        // Three-byte values must be at least 0x800 and are refused when they are surrogates,
        // U+FDD0 to U+FDEF, U+FFFE or U+FFFF.
        if ((c >= 0x0FFFE) ||
            (((c >= 0x0FDD0) && (c <= 0x0FDEF))) ||
            isSurrogate(x))
        {
          log.warning("Illegal character U+" + TextUtils.fixedHex(c, 4));
          throw ProtocolException.corrupted();
        }
        sb.append(x);
      }
      else if (c >= 0xF5) {
        log.warning("Illegal byte 0x" + TextUtils.fixedHex(c, 2));
        throw ProtocolException.corrupted();
      }
      else {                // 11110XXX
        // Four-byte values are stored as a surrogate pair; lead bytes F0 to F4 and the checks
        // below keep them within U+10000 to U+10FFFF.
        c = readExtensionBytes((c & 0x07), 3, 0x10000);
        if ((c > 0x10FFFF) ||
            ((c & 0xFFFE) == 0xFFFE))
        {
          log.warning("Illegal character U+" + TextUtils.fixedHex(c, 8));
          throw ProtocolException.corrupted();
        }
        else {
          appendSurrogatePair(sb, c);
        }
      }
      c = read1();
    }
    String s = sb.toString();
    // Returns the literal for the escaped marker so that readValue's identity test can tell it
    // from a plain "NaN".
    return (escapedFirst && "NaN".equals(s)) ? "NaN" : s;
  }

  /**
   * Reads count continuation bytes, each of the form 10xxxxxx, and shifts six payload bits per
   * byte into base; min rejects overlong encodings.
   */
  private int readExtensionBytes(int base, int count, int min) throws IOException, ProtocolException {
    int x;
    do {
      if (((x = read1()) & 0xC0) != 0x80) {
        log.warning("Malformed UTF-8 sequence at byte value 0x" + TextUtils.fixedHex(x, 2));
        throw ProtocolException.corrupted();
      }
      base <<= 6;
      base |= (x & 0x3F);
    } while (--count > 0);
    if (base < min) {
      log.warning("Overlong encoding");
      throw ProtocolException.corrupted();
    }
    return base;
  }

  private char readEscape() throws IOException, ProtocolException {
    int c = read1();
    switch (c) {
      case 'u': {
          int value = Hex.decode(read4());
          if (value == -1) {
            log.warning("Malformed \\uXXXX escape sequence");
            throw ProtocolException.corrupted();
          }
          return (char)value;
        }
      case 'r': return '\r';
      case 't': return '\t';
      case 'b': return '\b';
      case 'n': return '\n';
      case '"': return '"';
      case 'f': return '\f';
      case '\\': return '\\';
      case '/': return '/';
    }
    log.warning("Encountered invalid escape: '\\', U+" + TextUtils.fixedHex(c, 4));
    throw ProtocolException.corrupted();
  }

  private boolean isTokenAvailable() throws IOException, ServiceException {
    // Unlike findToken, reads only while the read buffer has bytes and returns false instead of
    // reading further; the first non-blank character is left in savedChar for readValue.
    ByteBuffer rbuf = buffer.getReadBuffer();
    char c = savedChar;
    if (c == 0) {
      if (!rbuf.hasRemaining()) return false;
      c = (char)read1();
      if (c == 0) throw ProtocolException.corrupted();
    }
    else {
      savedChar = 0;
    }
    while ((c == ' ') || (c == '\n') || (c == '\t') || (c == '\r')) {
      if (!rbuf.hasRemaining()) return false;
      c = (char)read1();
    }
    // Every valid token starts with printable ASCII, so anything else is corrupt.
    if ((c < 0x20) || (c > 0x7E)) throw ProtocolException.corrupted();
    savedChar = c;
    return true;
  }

  private char findToken() throws IOException, ServiceException {
    // Uses the saved lookahead if there is one, else reads; whitespace is skipped and the returned
    // character is consumed, not saved.
    char c = savedChar;
    if (c == 0) {
      c = (char)read1();
      if (c == 0) {
        log.warning("U+0000");
        throw ProtocolException.corrupted();
      }
    }
    else {
      savedChar = 0;
    }
    while ((c == ' ') || (c == '\n') || (c == '\t') || (c == '\r')) c = (char)read1();
    if ((c < 0x20) || (c > 0x7E)) {
      log.warning("Non-ASCII or CTRL char: code=" + Integer.toHexString(c));
      throw ProtocolException.corrupted();
    }
    return c;
  }

  private Object[] readArray() throws IOException, ServiceException {
    char c = findToken();
    // An empty array returns at once; otherwise the first token is pushed back into savedChar
    // because readValue starts with findToken.
    if (c == ']') return new Object[0];
    List<Object> list = new ArrayList<Object>();
    savedChar = c;
    list.add(readValue());
    // After each element the next token must be a comma or the closing bracket; a trailing comma
    // fails because readValue rejects ].
    while ((c = findToken()) != ']') {
      if (c != ',') {
        log.warning("Only ',' may separate array entries: code=" + Integer.toHexString(c));
        throw ProtocolException.corrupted();
      }
      list.add(readValue());
    }
    return list.toArray();
  }

  private Map<String, Object> readHash() throws IOException, ServiceException {
    // Keys must be JSON strings followed by a colon; when a key repeats, HashMap keeps the later
    // value.
    Map<String,Object> map = new HashMap<String,Object>();
    char c = findToken();
    if (c == '}') return map;
    String key;
    while (true) {
      if (c == '"') key = readString();
      else {
        log.warning("Hash key doesn't look like a string: code=" + Integer.toHexString(c));
        throw ProtocolException.corrupted();
      }
      c = findToken();
      if (c != ':') {
        log.warning("Hash key not followed by ':': code=" + Integer.toHexString(c));
        throw ProtocolException.corrupted();
      }
      map.put(key, readValue());
        //? might want to throw corrupted() on a dup key here
      c = findToken();
      if (c == '}') return map;
      if (c != ',') {
        log.warning("Only ',' may separate hash entries: code=" + Integer.toHexString(c));
        throw ProtocolException.corrupted();
      }
      // Reads the next key's opening quote, so a trailing comma before } fails the key check.
      c = findToken();
    }
  }

}
