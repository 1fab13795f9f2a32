/*
 * Writes audit records as CSV with every cell in double quotes. The header block puts the hit
 * count between two empty quoted lines and then writes the column keys as an ordinary row. The
 * footer is one empty quoted line.
 */
package com.brinonix.services.client.cli.audit;

import com.brinonix.services.common.db.ColumnRef;

import java.io.PrintWriter;
import java.util.List;

public class CsvRenderer extends AbstractRenderer
{
    public CsvRenderer( PrintWriter out, List<ColumnRef> cols )
    {
        super(out, cols);
    }

    public void renderHeader( int totalHits )
    {
        out.println("\"\"");
        out.print('"');
        out.print(totalHits);
        out.println('"');
        out.println("\"\"");
        renderRow( cols.toArray() );
    }

    public void renderRow( Object[] row )
    {                
        if ( (row == null) || (row.length == 0) )
        {
            out.println("\"\"");
        }
        else
        {
            out.print('"');
            // String.valueOf turns a null cell into the text null.
            out.print(escapeString(String.valueOf(row[0])));
            out.print('"');

            for ( int i = 1; i < row.length; i++ )
            {
                out.print( ',' );
                out.print( '"' );
                out.print( escapeString( String.valueOf(row[i])) );
                out.print( '"' );
            }
            out.println();
        }
    }
    
    public void renderFooter() 
    {
        out.println("\"\"");
    }
    
    /**
     * Doubles each quote inside a value, so a"b becomes a""b.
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
            if (c == '"')
            {
                sb.replace(idx, idx+1, "\"\"");
                // Skip both quotes of the pair and grow len by one, so the inserted quote is not
                // doubled again.
                idx += 2;
                len++;
            }
            else
            {
                idx++;
            }
        }
        return sb.toString();
    }
}
