/*
 * Writes audit records as one JSON array: renderHeader opens it with the hit count and the column
 * keys as an array, each renderRow adds one array per record, and renderFooter closes it.
 * needComma carries between calls whether a separator is owed, and renderRow writes it only when
 * the next row arrives, so the last row gets none. close ends a line still left open. Values map
 * to JSON by type, with arrays, collections and Marshallable contents written as nested arrays and
 * maps as objects.
 */
package com.brinonix.services.client.cli.audit;

import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.enums.ExtensibleEnum;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JsonRenderer extends AbstractRenderer
{
    /**
     * Set after any array is written and cleared once a separator or the footer is printed.
     */
    private boolean needComma = false;
            
    public JsonRenderer( PrintWriter out, List<ColumnRef> cols )
    {
        super(out, cols);
    }
    
    private void checkComma()
    {
        if (needComma)
        {
            out.println( ',' );
            needComma = false;
        }
    }
    
    public void renderHeader( int totalHits )
    {
        out.println("[ ");
        out.print( totalHits );
        out.println( ',' );

        // The column keys form the second element; with keys a and b and 5 hits the output begins
        // with the lines [ then 5, then ["a", "b"].
        renderRow( cols.toArray() );
        needComma = true;
    }

    public void renderRow( Object[] row )
    {
        // Writes the pending comma, so a separator appears only before rows that follow another
        // array.
        checkComma();
        renderRowData(row);
    }
    
    private void renderRowData( Object[] row )
    {
        out.print( '[' );
        if ( (row != null) && (row.length > 0) )
        {
            renderValue( row[0] );
            for ( int i = 1; i < row.length; i++ )
            {
                out.print(", ");
                renderValue(row[i]);
            }
        }
        out.print( ']' );
        // Nested arrays written through renderValue set the flag too, which is harmless because
        // the enclosing row sets it when it finishes.
        needComma = true;
    }
    
    public void renderFooter()
    {
        out.println();
        out.println(']');
        needComma = false;
    }
    
    @Override public void close()
    {
        // Covers output that stopped after a row without a footer, finishing its line.
        if (needComma)
        {
            out.println();
            needComma = false;
        }
    }
    
    private void renderValue( Object obj )
    {
        if ( obj == null )
        {
            out.print( "null" );
        }
        else if ( obj instanceof Boolean )
        {
            out.print( obj );
        }
        else if ( obj instanceof Date )
        {
            // seconds since the epoch
            out.print((int)(((Date) obj).getTime()/1000L));
        }
        else if ( obj instanceof Number )
        {
            // Double and Float print NaN, Infinity and -Infinity, which JSON has no number form
            // for; the text length plus one tested character picks each out, and other numbers
            // print as their own text.
            String s = obj.toString();
            switch (s.length())
            {
                case 3:
                    if (s.charAt(0) == 'N')
                    {
                        // NaN becomes a fixed quoted string instead of a bare token.
                        s = "\"\\004EaN\"";
                    }
                    break;
                case 8:
                    if (s.charAt(0) == 'I')
                    {
                        // Infinity becomes a number whose exponent is far outside the double
                        // range.
                        s = "9e999999";
                    }
                    break;
                case 9:
                    if (s.charAt(1) == 'I')
                    {
                        // -Infinity is tested at index 1, just past the minus sign.
                        s = "-9e999999";
                    }
                    break;
            }
            out.print(s);
        }
        else if ( obj instanceof String )
        {
            out.print( '"' );
            out.print( escapeString((String) obj) );
            out.print( '"' );
        }
        else if ( obj instanceof Enum<?> )
        {
            out.print( '"' );
            String name = ((Enum<?>) obj).name();
            out.print( name );
            out.print( '"' );
        }
        else if ( obj instanceof ExtensibleEnum<?> )
        {
            out.print( '"' );
            String name = ((ExtensibleEnum<?>) obj).name();
            out.print( name );
            out.print( '"' );
        }
        else if ( obj instanceof Object[] )
        {
            renderRowData( (Object[]) obj );
        }
        else if ( obj instanceof Collection )
        {
            renderRowData( ((Collection<?>) obj).toArray()  );
        }
        else if ( obj instanceof Marshallable )
        {
            renderRowData(((Marshallable) obj).toArray());
        }
        else if ( obj instanceof Map )
        {
            Map<?,?> map = (Map<?,?>) obj;
            // An empty map prints {} on one line; otherwise each entry goes on its own
            // tab-indented line.
            if (map.isEmpty())
            {
                out.print("{}");
            }
            else
            {
                out.println( '{' );

                // A local flag, separate from the row-level field, places commas between map
                // entries only.
                boolean needComma = false;
                for (Map.Entry<?,?> entry : map.entrySet())
                {
                    if (needComma)
                    {
                        out.println(',');
                    }
                    else
                    {
                        needComma = true;
                    }
                    out.print("\t\t\"");
                    out.print(escapeString(String.valueOf(entry.getKey())));
                    out.print("\": ");
                    renderValue(entry.getValue());
                }
                out.println();
                out.print( '}' );
            }
        }
    }
    
    /**
     * Escapes quote, backslash and the named control characters with their short JSON forms, and
     * other characters below 0x20 with a backslash-u escape built by TextUtils.fixedHex at width
     * 4; all other characters are kept.
     */
    private String escapeString( String s )
    {
        if (s.length() == 0)
        {
            return s;
        }
        
        StringBuilder sb = new StringBuilder(s);
        int len = sb.length();
        int idx = 0;
        while (idx < len)
        {
            char c = sb.charAt(idx);
            String r = null;
            switch (c)
            {
                case '"':
                    r = "\\\"";
                    break;
                case '\\':
                    r = "\\\\";
                    break;
                case '\b':
                    r = "\\b";
                    break;
                case '\f':
                    r = "\\f";
                    break;
                case '\n':
                    r = "\\n";
                    break;
                case '\r':
                    r = "\\r";
                    break;
                case '\t':
                    r = "\\t";
                    break;
                default:
                    if (c < 0x20)
                    {
                        r = "\\u" + TextUtils.fixedHex(c, 4);
                    }
                    else
                    {
                        idx++;
                        continue;
                    }
            }
            sb.replace(idx, idx+1, r);
            len = sb.length();
            // Moving past the whole replacement keeps its inserted backslash from being escaped
            // again; len is reread because the buffer grew.
            idx += r.length();
        }
        return sb.toString();
    }
}
