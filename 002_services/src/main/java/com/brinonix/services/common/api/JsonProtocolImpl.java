/*
 * Serializes API requests as JSON text and parses them back into APIRequest objects, using the
 * byte buffer inherited from AbstractProtocolImpl. To write, call writeHeader to open a top-level
 * array and one object per request, call the writeEntry overloads to append key/value pairs to
 * that object, then call writeFooter to close the array and flush. The framed and haveFirstEntry
 * flags carry bracket and comma state between those calls, so entries belong between a header and
 * a footer. writeValue picks a writer by runtime type and recurses into arrays and hashes, and
 * string content is escaped down to printable ASCII before emit passes text on as Latin-1 bytes.
 * To read, readRequest pulls one JSON value through recursive-descent readers that share savedChar
 * as a one-character push-back, takes the last object of the top-level array as the request, and
 * moves the *cmd and *as keys into the APIRequest.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.text.TextUtils;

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

@SuppressWarnings("nls")
class JsonProtocolImpl extends AbstractProtocolImpl {

    public static final Class<JsonProtocolImpl> CLASS = JsonProtocolImpl.class;

    /**
     * Reserved key holding the command code as a hex string; readRequest removes it from the
     * parameter map.
     */
    public static final String KEY_COMMAND = "*cmd";

    /**
     * Reserved key holding a nonzero user id; it is written only when nonzero and rejected on read
     * if it yields 0.
     */
    public static final String KEY_AS = "*as";

    // Set when a header is written, reset to false when footer is written.
    //
    private boolean framed = false;

    // Set after the first framed entry is written, reset to false when a new
    // header is written.  This bit is needed to determine whether a comma is
    // needed to separate framed entries.
    //
    private boolean haveFirstEntry = false;

    // Character read ahead of the current token, or '\0' if none.
    //
    private char savedChar = '\0';

    /**
     * Single boxed NaN returned by every reader path that turns input into NaN.
     */
    private static final Double NAN_DOUBLE = Double.NaN;

    /**
     * Identity token: readString returns this exact instance only for an escaped NaN, and
     * readValue compares with == so a plain "NaN" string stays a string.
     */
    private static final String NAN_STRING = "NaN";

    // Constructor invoked by Protocol.attach() method.
    //
    /*package*/ JsonProtocolImpl(APIConnection conn) {
        super(conn);
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.JSON;
    }

    //***************************  JSON writers  ***************************

    private void writeArray(Collection<?> value) throws IOException {
        // A null collection is written as the JSON literal, not as an empty array.
        if (value == null) {
            emit("null");
        }
        else {
            Iterator<?> iter = value.iterator();
            if (!iter.hasNext()) {
                emit("[]");
            }
            else {
                // The finally block closes the bracket even if a nested write throws, so the
                // brackets already emitted stay balanced.
                emit("[ ");
                try {
                    writeValue(iter.next());
                    while (iter.hasNext()) {
                        emit(",\r\n ");
                        writeValue(iter.next());
                    }
                }
                finally {
                    emit(" ]");
                }
            }
        }
    }

    /**
     * Same layout as the Collection form: the first element has no leading separator and each
     * later one is preceded by a comma and line break.
     */
    private void writeArray(Object[] value) throws IOException {
        if (value == null) {
            emit("null");
        }
        else {
            int len = value.length;
            if (len == 0) {
                emit("[]");
            }
            else {
                emit("[ ");
                try {
                    writeValue(value[0]);
                    for (int i = 1 ;  i < len ;  i++) {
                        emit(",\r\n ");
                        writeValue(value[i]);
                    }
                }
                finally {
                    emit(" ]");
                }
            }
        }
    }

    private void writeChar(char c) throws IOException {
        // Printable ASCII passes through, with quote, backslash and slash escaped, e.g. a/b is
        // written as a\/b.
        if (c >= 0x20 && c < 0x7F) {
            if (c == '"' || c == '\\' || c == '/') {
                write1('\\');
            }
            write1(c);
            return;
        }

        write1('\\');

        if (c < 0x20) {
            switch (c) {
                case '\b':  write1('b');  return;
                case '\f':  write1('f');  return;
                case '\n':  write1('n');  return;
                case '\r':  write1('r');  return;
                case '\t':  write1('t');  return;
            }
        }

        write1('u');
        write4(Hex.encode(c));
    }

    private void writeEntryKey(String key) throws IOException {
        // The first entry after a header or hash opening gets no comma; every later one is
        // preceded by a comma and line break.
        if (haveFirstEntry) {
            emit(",\r\n ");
        }
        else {
            haveFirstEntry = true;
        }

        writeKey(key);
        emit(": ");
    }

    @Override
    public void writeEntry(String key) throws IOException {
        writeEntryKey(key);
        emit("null");
    }

    @Override
    public void writeEntry(String key, boolean value) throws IOException {
        writeEntryKey(key);
        emit(value ? "true" : "false");
    }

    /**
     * The single char is written as a one-character JSON string, escaped like any string content.
     */
    @Override
    public void writeEntry(String key, char value) throws IOException {
        writeEntryKey(key);
        write1('"');
        writeChar(value);
        write1('"');
    }

    @Override
    public void writeEntry(String key, Collection<?> value) throws IOException {
        // The key is written before the null check, so a null collection still produces a key with
        // a null value.
        writeEntryKey(key);

        if (value == null) {
            emit("null");
            return;
        }

        Iterator<?> iter = value.iterator();
        if (!iter.hasNext()) {
            emit("[]");
        }
        else {
            emit("[ ");
            try {
                writeValue(iter.next());
                while (iter.hasNext()) {
                    emit(",\r\n ");
                    writeValue(iter.next());
                }
            }
            finally {
                emit(" ]");
            }
        }
    }

    /**
     * Boxed and sent through writeNumber so NaN and the infinities get their special encodings.
     */
    @Override
    public void writeEntry(String key, double value) throws IOException {
        writeEntryKey(key);
        writeNumber(Double.valueOf(value));
    }

    @Override
    public void writeEntry(String key, Enum<?> value) throws IOException {
        writeEntryKey(key);
        writeString(value);
    }

    @Override
    public void writeEntry(String key, int value) throws IOException {
        writeEntryKey(key);
        emit(String.valueOf(value));
    }

    @Override
    public void writeEntry(String key, long value) throws IOException {
        writeEntryKey(key);
        emit(String.valueOf(value));
    }

    @Override
    public void writeEntry(String key, Map<?, ?> value) throws IOException {
        writeEntryKey(key);
        writeHash(value);
    }

    @Override
    public void writeEntry(String key, Number value) throws IOException {
        writeEntryKey(key);
        writeNumber(value);
    }

    @Override
    public void writeEntry(String key, Object obj) throws IOException {
        writeEntryKey(key);
        writeValue(obj);
    }

    /**
     * A null BitSet becomes a null entry; otherwise BitSet.toString text such as {1, 3} is written
     * as a JSON string.
     */
    @Override
    public void writeEntry(String key, BitSet value) throws IOException {
        if (value == null) {
            writeEntry(key);
        }
        else {
            writeEntryKey(key);
            writeString(value.toString());
        }
    }

    @Override
    public void writeEntry(String key, Object[] value) throws IOException {
        writeEntryKey(key);
        writeArray(value);
    }

    @Override
    public void writeEntry(String key, String value) throws IOException {
        writeEntryKey(key);
        writeString(value);
    }

    /**
     * Nested hashes reuse the entry writers, so they share the haveFirstEntry flag with the
     * enclosing frame.
     */
    private void writeHash(Map<?, ?> obj) throws IOException {
        if (obj == null) {
            emit("null");
        }
        else {
            emit("{ ");

            // Don't put a comma before the first entry of a hash.  Setting
            // this flag here allows the writeEntry methods to work as though
            // we were framed.

            haveFirstEntry = false;
            try {
                for (Map.Entry<?, ?> entry : obj.entrySet()) {
                    // Keys are converted with String.valueOf, so a null key is written as the
                    // string "null" and duplicate string forms are both emitted.
                    writeEntry(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            finally {
                // Setting the flag to true afterwards makes the enclosing object put a comma
                // before its next entry, even if this hash was empty.
                emit(" }");

                // Always indicate the last hash entry to support nested-hashes
                // case.

                haveFirstEntry = true;
            }
        }
    }

    private void emit(String text) throws IOException {
        // conv and write come from the superclass; the text passed here is ASCII, since strings
        // are escaped by writeChar.
        ByteBuffer bbuf = conv.toLatin1(text);
        write(bbuf);
    }

    // Write API request framing header.
    //
    @Override
    public void writeHeader(int cmd, int as) throws IOException {
        // A second header in the same frame closes the previous request object and opens another,
        // so several requests share one top-level array until writeFooter.
        if (framed) {
            emit("},\n{ ");
        }
        else {
            emit("[ { ");
            framed = true;
        }

        // Don't emit a comma before the first framing entry.
        haveFirstEntry = false;

        // The command is written in hex without a prefix, matching the base-16 parse in
        // readRequest.
        writeEntry(KEY_COMMAND, Integer.toHexString(cmd));
        if (as != 0) {
            // Goes through the int overload, so the user id is written as a bare decimal number.
            writeEntry(KEY_AS, as);
        }
    }

    // Write JSON framing footer.
    //
    @Override
    public void writeFooter() throws IOException, ProtocolException {
        // A footer without an open frame is treated as protocol corruption rather than ignored.
        if (!framed) {
            log.warning("writeFooter out of frame");
            throw ProtocolException.corrupted();
        }

        // Closing the frame and flushing here marks the end of a batch of requests on the
        // connection.
        emit("\n} ]\n");
        framed = false;
        buffer.flush();
    }

    //***************************  JSON readers  ***************************

    static String toString(Number value) {
        // The special values are told apart by the length and one character of their text:
        // Infinity (8, starts with I), NaN (3, starts with N) and -Infinity (9, second char I).
        String s = value.toString();

        switch (s.length()) {

            case 8:
                if (s.charAt(0) == 'I') {
                    // Infinities become an out-of-range exponent literal, so they stay bare JSON
                    // numbers.
                    return "9E999999";
                }
                break;

            case 3:
                if (s.charAt(0) == 'N') {
                    // Null tells writeNumber to emit the quoted NaN form.
                    return null;
                }
                break;

            case 9:
                if (s.charAt(1) == 'I') {
                    return "-9E999999";
                }
                break;
        }

        return s;
    }

    private void writeNumber(Number value) throws IOException {
        String s = toString(value);
        emit((s == null) ? "\"\\u004EaN\"" : s);
    }

    /**
     * The key is written as a JSON string, with the same escaping as other string values.
     */
    private void writeKey(String key) throws IOException {
        writeString(key);
    }

    /**
     * An enum is written as its name(), as a quoted string; a null enum becomes the null literal.
     */
    private void writeString(Enum<?> value) throws IOException {
        if (value == null) {
            emit("null");
        }
        else {
            writeKey(value.name());
        }
    }

    private void writeString(String value) throws IOException {
        if (value == null) {
            emit("null");
        }
        else {
            write1('"');
            int len = value.length();
            for (int i = 0 ;  i < len ;  i++) {
                writeChar(value.charAt(i));
            }
            write1('"');
        }
    }

    // Inspect 'obj' and call the appropriate writeXXX method for marshalling
    // it.  This method may be called recursively when marshalling a collection
    // or array.
    //
    @SuppressWarnings("unchecked")
    private void writeValue(Object obj) throws IOException {
        // Order matters: Enum, DBObject and BitSet are tested before the general array, collection
        // and map cases, and BitSet is written as its string form.
        if (obj == null) {
            emit("null");
        }
        else if (obj instanceof String) {
            writeString((String) obj);
        }
        else if (obj instanceof Number) {
            writeNumber((Number) obj);
        }
        else if (obj instanceof Enum<?>) {
            writeString((Enum<?>) obj);
        }
        else if (obj instanceof Boolean) {
            emit(((Boolean)obj).booleanValue() ? "true" : "false");
        }
        else if (obj instanceof Character) {
            writeString(obj.toString());
        }
        else if (obj instanceof DBObject) {
            writeArray(((DBObject)obj).toArray());
        }
        else if (obj instanceof Object[]) {
            writeArray((Object[]) obj);
        }
        else if (obj instanceof List<?>) {
            // Only List and Set are written as arrays; other Collection types reach the final
            // branch.
            writeArray((List<Object>) obj);
        }
        else if (obj instanceof BitSet) {
            writeString(((BitSet) obj).toString());
        }
        else if (obj instanceof Set<?>) {
            writeArray((Set<Object>) obj);
        }
        else if (obj instanceof Map<?,?>) {
            writeHash((Map<?, ?>) obj);
        }
        else {
            // An unsupported type is logged and written as null instead of failing the whole
            // request.
            String ref = obj.getClass().getName();
            log.warning("Cannot marshal object of class " + ref);
            emit("null");
        }
    }

    // Read an API request object.
    //
    @SuppressWarnings("unchecked")
    @Override
    public APIRequest readRequest(boolean isServer) throws IOException, ServiceException {
        check();

        // Returns null when no non-blank character is waiting in the read buffer, so the caller
        // can try again later.
        if (!isTokenAvailable()) {
            return null;
        }

        Map<String, Object> map = null;

        // The request is a JSON array of (at least) one object.  The final
        // object in the array is the request object.  A warning is sent to the
        // service log if the request object is not found.

        Object obj = readValue();

        // Example: [ {"*cmd":"1"}, {"*cmd":"2a"} ] yields the second object; a bare object or an
        // empty array fails here.
        if (obj instanceof Object[]) {
            Object[] parts = (Object[]) obj;
            if (parts.length >= 1) {
                obj = parts[parts.length - 1];
                if (obj instanceof Map<?, ?>) {
                    map = (Map<String, Object>) obj;
                }
            }
        }

        if (map == null) {
            log.warning("request obj -> " +
                        ((obj == null) ? "null" : obj.getClass().getName()));
            throw ProtocolException.corrupted();
        }

        APIRequest req = null;

        // CMD is mandatory - so is lightly verified.

        Object cmdString = map.remove(KEY_COMMAND);

        if (cmdString instanceof String) {
            try {
                // Example: "2a" parses to 42; "80000000" is inside the accepted range and becomes
                // the negative int -2147483648 after the cast.
                long cmd = Long.parseLong(((String) cmdString), 16);

                // Zero, negative values and anything wider than 32 bits are rejected.
                if (cmd > 0L && cmd <= 0xFFFFFFFFL) {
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

        if (req == null) {
            throw ProtocolException.corrupted();
        }

        int as = 0;

        Object asObj = map.remove(KEY_AS);
        // When present, the user id may be a number or any value TextUtils.toInt accepts; a result
        // of 0 is rejected.
        if (asObj != null) {
            as = TextUtils.toInt(asObj, (int) 0);
            if (as == 0) {
                log.warning("*as UID_SYSTEM");
                throw ProtocolException.corrupted();
            }
            req.setUserId(as);
        }

        // The remaining keys, with *cmd and *as removed, become request parameters.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object key = entry.getKey();

            if (!(key instanceof String)) {
                log.warning("key -> " +
                            ((key == null) ? "null" : key.getClass().getName()));
                throw ProtocolException.corrupted();
            }

            req.put((String) key, entry.getValue());
        }

        return req;
    }

    private Number readNumber(char c) throws IOException, ServiceException {
        StringBuilder sb = new StringBuilder(24);
        NumberParserState state;

        // NumberParserState decides which characters belong to the number; the first character
        // that ends it is kept in savedChar for the next findToken.
        state = NumberParserState.RESET.nextState(c);
        while (true) {
            if (state.done()) {
                break;
            }
            sb.append(c);
            c = (char)read1();
            // A NUL inside a number is treated as corruption.
            if (c == '\0') {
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

            case STOP_INTEGER:
                try {
                    // Fewer than 10 characters always fit in an int, e.g. -99999999; longer text
                    // is parsed as long and narrowed when it fits, so 2147483647 is an Integer and
                    // 2147483648 a Long.
                    if (s.length() < 10) {
                        return Integer.parseInt(s);
                    }
                    else {
                        long l = Long.parseLong(s);
                        int  i = (int)l;
                        if (i == l) {
                            return i;
                        }
                        return l;
                    }
                }
                catch (NumberFormatException nfe) {
                    // Integers too long for a long, 19 characters or more, fall through to the
                    // double parse, e.g. 100000000000000000000 becomes 1.0E20; shorter parse
                    // failures read as NaN.
                    if (s.length() >= 19) {
                        break;
                    }
                    log.warning("STOP_INTEGER NumberFormatException: [" + s + ']');
                    return NAN_DOUBLE;
                }

            case STOP_FP:
                break;

            default:
                throw new IllegalStateException(state.name());
        }

        try {
            return Double.parseDouble(s);
        }
        catch (NumberFormatException nfe) {
            // Unparseable numbers read as NaN.
        }

        return NAN_DOUBLE;
    }

    private Object readValue() throws IOException, ServiceException {
        // Only literals starting with f, n or t are checked letter by letter; a partial match such
        // as "nul!" falls through to the number check and fails as corrupt.
        char c = findToken();

        switch (c) {

            case '[':
                return readArray();

            case '{':
                return readHash();

            case '"':
                String s = readString();
                // The identity comparison catches only the token instance that readString returns
                // for an escaped NaN.
                return ((s == NAN_STRING) ? NAN_DOUBLE : s);

            case 'f':
                if (read1() == 'a' && read1() == 'l' &&
                    read1() == 's' && read1() == 'e') {
                    return Boolean.FALSE;
                }
                break;

            case 'n':
                if (read1() == 'u' && read1() == 'l' && read1() == 'l') {
                    return null;
                }
                break;

            case 't':
                if (read1() == 'r' && read1() == 'u' && read1() == 'e') {
                    return Boolean.TRUE;
                }
                break;
        }

        // Anything not a quote, bracket, brace or literal must start a number: a minus sign or a
        // digit.
        if (!(c == '-' || (c >= '0' && c <= '9'))) {
            log.warning("Unexpected bare character in stream: " +
                        Integer.toHexString(c));
            throw ProtocolException.corrupted();
        }

        return readNumber(c);
    }

    private String readString() throws IOException, ProtocolException {
        char c;
        boolean escapedFirst = false;
        StringBuilder sb = new StringBuilder(64);

        // Reads until the first unescaped quote; the escapes handled mirror the ones writeChar
        // produces.
        for (;;) {
            c = (char) read1();
            if (c == '"') {
                break;
            }

            if (c != '\\') {
                sb.append(c);
            }
            else {
                c = (char) read1();
                switch (c) {
                case '"':
                case '/':
                case '\\':
                    sb.append(c);
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'u':
                    // An invalid hex sequence (decode returns -1) is corruption, as is any unknown
                    // escape letter in the default branch.
                    int i = Hex.decode(read4());
                    if (i == -1) {
                        throw ProtocolException.corrupted();
                    }
                    // Only an escape at the very start sets the flag, which is what marks the NaN
                    // produced by writeNumber.
                    if (sb.length() == 0) {
                        escapedFirst = true;
                    }
                    sb.append((char) i);
                    break;
                default:
                    throw ProtocolException.corrupted();
                }
            }
        }

        String s = sb.toString();
        return (escapedFirst && "NaN".equals(s)) ? NAN_STRING : s;
    }

    private boolean isTokenAvailable() throws IOException, ServiceException {
        // Unlike findToken, this peek reads only while the buffer has remaining bytes and returns
        // false instead of reading further.
        ByteBuffer rbuf = this.buffer.getReadBuffer();

        char c = savedChar;
        if (c == '\0') {
            if (rbuf.hasRemaining()) {
                c = (char) read1();
                if (c == '\0') {
                    throw ProtocolException.corrupted();
                }
            }
            else {
                return false;
            }
        }
        else {
            savedChar = '\0';
        }

        // Consume characters until we find the first ASCII printable.
        //
        while (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
            if (rbuf.hasRemaining()) {
                c = (char) read1();
            }
            else {
                return false;
            }
        }

        // The first non-blank character must be printable ASCII; it is pushed back in savedChar so
        // readValue's findToken starts from it.
        if (c < ' ' || c > '~') {
            throw ProtocolException.corrupted();
        }

        savedChar = c;
        return true;
    }

    private char findToken() throws IOException, ServiceException {
        // Takes a pushed-back character first; otherwise it reads a new one and rejects NUL at
        // that point.
        char c = savedChar;
        if (c == '\0') {
            c = (char) read1();
            if (c == '\0') {
                log.warning("U+0000");
                throw ProtocolException.corrupted();
            }
        }
        else {
            savedChar = '\0';
        }

        // Consume characters until we find the first ASCII printable.
        //
        while (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
            c = (char) read1();
        }

        if (c < ' ' || c > '~') {
            log.warning("Non-ASCII or CTRL char: code=" + Integer.toHexString(c));
            throw ProtocolException.corrupted();
        }

        return c;
    }

    private Object[] readArray() throws IOException, ServiceException {
        char c = findToken();
        if (c == ']') {
            return new Object[0];
        }

        List<Object> list = new ArrayList<Object>();
        // The first token is pushed back so readValue sees it again; a trailing comma such as [1,]
        // fails inside readValue on the ].
        savedChar = c;

        list.add(readValue());

        while ((c = findToken()) != ']') {
            if (c != ',') {
                log.warning("Only ',' may separate array entries: code=" +
                            Integer.toHexString(c));
                throw ProtocolException.corrupted();
            }
            list.add(readValue());
        }

        // Arrays are returned as Object[], which is the type readRequest checks for at the top
        // level.
        return list.toArray();
    }

    private Map<String, Object> readHash() throws IOException, ServiceException {
        // A duplicate key keeps the last value, since HashMap.put replaces the earlier one.
        Map<String, Object> table = new HashMap<String, Object>();

        char c = findToken();
        if (c == '}') {
            return table;
        }

        for (;;) {
            if (c != '"') {
                log.warning("Hash key doesn't look like a string: code=" +
                            Integer.toHexString(c));
                throw ProtocolException.corrupted();
            }

            String key = readString();

            c = findToken();
            if (c != ':') {
                log.warning("Hash key not followed by ':': code=" +
                            Integer.toHexString(c));
                throw ProtocolException.corrupted();
            }
            table.put(key, readValue());

            c = findToken();
            if (c == '}') {
                break;
            }
            if (c != ',') {
                log.warning("Only ',' may separate hash entries: code=" +
                            Integer.toHexString(c));
                throw ProtocolException.corrupted();
            }

            // After a comma the next token must be a key, so a trailing comma such as {"a":1,}
            // fails the quote check.
            c = findToken();
        }

        return table;
    }
}
