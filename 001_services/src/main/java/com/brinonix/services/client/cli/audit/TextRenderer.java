/*
 * Writes audit records as readable text: a hit-count line, then each record numbered from zero
 * with one tab-indented key: value line per cell.
 */
package com.brinonix.services.client.cli.audit;

import com.brinonix.services.common.db.ColumnRef;

import java.io.PrintWriter;
import java.util.List;

public class TextRenderer extends AbstractRenderer
{
    /**
     * Counts rows written; the first row is numbered 0.
     */
    int rowIndex = 0;
    
    public TextRenderer( PrintWriter out, List<ColumnRef> cols )
    {
        super(out, cols);
    }

    public void renderHeader( int totalHits )
    {
        out.println();
        out.println("totalHits=" + totalHits);
    }

    public void renderRow( Object[] row )
    {
        out.println();
        out.print(rowIndex++);
        out.println(':');
        for ( int i = 0; i < row.length; i++ )
        {
            out.print("\t");
            // Cells beyond the column list show null as their key.
            out.print( getColumnName(i) );
            out.print(": ");
            out.println( row[i] );
        }
    }

    public void renderFooter()
    {
        out.println();
    }
}
