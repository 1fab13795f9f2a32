/*
 * Writes audit records as XML: a root element carrying the hit count, one auditLog element per
 * record, and inside it one typed element per cell with the column key as a key attribute.
 * renderValue picks the element from the value's type and recurses through renderArray and
 * renderMap for nested containers, passing the indent depth down so each level sits one tab
 * deeper. Text of strings, class names and toString results is escaped before it is placed in
 * attribute values.
 */
package com.brinonix.services.client.cli.audit;

import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.text.Hex;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class XmlRenderer extends AbstractRenderer
{
    public XmlRenderer( PrintWriter out, List<ColumnRef> cols )
    {
        super(out,cols);
    }

    public void renderHeader( int totalHits )
    {
        out.println("<auditLogRecords totalHits=\"" + totalHits + "\">");
    }

    public void renderRow( Object[] row )
    {
        // A null row prints a null element and an empty row a self-closing auditLog, so each call
        // prints one record element.
        if ( row == null )
        {
            out.println( "\t<null />" );
        }
        else if ( row.length == 0 )
        {
            out.println( "\t<auditLog />" );
        }
        else
        {
            out.println();
            out.println( '\t' + "<auditLog>" );
            for (int i = 0; i < row.length; i++)
            {
                // Cells start at depth 2, under the root and the auditLog element; cells past the
                // column list get no key attribute.
                renderValue(getColumnName(i),row[i],2);
            }
            out.println( '\t' + "</auditLog>" );
        }
    }
    
    private void renderKey( String key )
    {
        // Array items and keyless cells pass null and get no key attribute.
        if ( key == null )
        {
            return;
        }
        out.print(" key=\"");
        out.print(key);
        out.print('"');
    }
    
    private void renderValue( String key, Object obj, int indent )
    {
        // Indents before the opening tag only; closing tags for containers are indented by
        // renderArray and renderMap.
        for (int i=0; i < indent; i++)
        {
            out.print('\t');
        }
                
        if ( obj == null )
        {
            out.print( "<null" );
            renderKey(key);
            out.println( " />" );
        }
        else if ( obj instanceof Boolean )
        {
            // A Boolean becomes an empty element named true or false.
            out.print( '<' );
            out.print( obj );
            renderKey(key);
            out.println( " />" );
        }
        else if ( obj instanceof Number )
        {
            // Integer is checked first so whole ints get their own element; other numeric types,
            // Long included, go to number.
            if ( obj instanceof Integer )
            {
                out.print("<integer");
                renderKey(key);
                out.println(" value=\"" + obj + "\" />");
            }
            else
            {
                // Other numbers are written as a number element, as the XML protocol writes them;
                // NaN passes through unchanged. Infinity is replaced by out-of-range exponents.
                String s = obj.toString();
                if ( s.startsWith( "Inf" ) )
                {
                    s = "9e999999";
                }
                else if ( s.startsWith( "-Inf" ) )
                {
                    s = "-9e999999";
                }

                out.print( "<number" );
                renderKey(key);
                out.print( " value=\"" );
                out.print( s );
                out.println( "\" />" );
            }
        }
        else if ( obj instanceof String )
        {
            out.print( "<string" );
            renderKey(key);
            out.print( " value=\"" );
            out.print( escapeString((String) obj) );
            out.println( "\" />" );
        }
        else if ( obj instanceof Map )
        {
            // The opening tag is left open; renderMap or renderArray finishes it as self-closing
            // or with children.
            out.print( "<map" );
            renderKey(key);
            renderMap( (Map<?,?>) obj, indent);
        }
        else if ( obj instanceof Object[] )
        {
            out.print( "<array" );
            renderKey(key);
            // Arrays are viewed as lists so they share the collection path.
            renderArray(Arrays.asList( (Object[]) obj), indent);
        }
        else if ( obj instanceof Collection )
        {
            out.print( "<array" );
            renderKey(key);
            renderArray( (Collection<?>) obj, indent );
        }
        else
        {
            // Other types write their class name as a type attribute and their text as the value.
            out.print( "<object" );
            renderKey(key);
            out.println( " type=\"" + escapeString(obj.getClass().getName()) +
                    "\" value=\"" + escapeString(obj.toString()) + "\" />" );
        }
    }
    
    /**
     * An empty collection closes the open tag with />; otherwise items follow one tab deeper and
     * the closing tag returns to the caller's depth. For example, at indent 2 a two-item list
     * prints <array>, then two items at three tabs, then </array> at two.
     */
    private void renderArray( Collection<?> collection, int indent )
    {
        if (collection.isEmpty())
        {
            out.println(" />");
        }
        else
        {
            out.println( '>' );
            indent++;
            for (Object item : collection)
            {
                renderValue(null,item,indent);
            }
            indent--;
            for (int i=0; i < indent; i++)
            {
                out.print('\t');
            }
            out.println("</array>");
        }
    }
    
    private void renderMap( Map<?,?> map, int indent )
    {
        if (map.isEmpty())
        {
            out.println(" />");
        }
        else
        {
            out.println( '>' );
            indent++;
            for (Map.Entry<?,?> entry : map.entrySet())
            {
                // Map keys become key attributes through String.valueOf, so a null key prints as
                // null.
                renderValue(String.valueOf(entry.getKey()),entry.getValue(),indent);
            }
            indent--;
            for (int i=0; i < indent; i++)
            {
                out.print('\t');
            }
            out.println("</map>");
        }
    }

    public void renderFooter()
    {
        out.println("</auditLogRecords>");
    }
    
    /**
     * Replaces & < > and the double quote with entities, keeps tab, CR and LF, and keeps every
     * other character at or above 0x20 except 0x7F; for example a<b becomes a&lt;b.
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
            String r;
            switch (c)
            {
                case '&':
                    r = "&amp;";
                    break;
                case '<':
                    r = "&lt;";
                    break;
                case '>':
                    r = "&gt;";
                    break;
                case '"':
                    r = "&quot;";
                    break;
                case '\r':
                case '\n':
                case '\t':
                    idx++;
                    continue;
                default:
                    if ((c >= 0x20) && (c != 0x7F))
                    {
                        idx++;
                        continue;
                    }
                    // other control characters become U+FFFD followed by their hex code
                    r = Hex.appendHex(new StringBuilder(3).append('\ufffd'),(byte)c).toString();
            }
            sb.replace(idx, idx+1, r);
            len = sb.length();
            // Skipping the whole replacement keeps the & of an inserted entity from being escaped
            // again; len is reread since the buffer grew.
            idx += r.length();
        }
        return sb.toString();
    }
}
