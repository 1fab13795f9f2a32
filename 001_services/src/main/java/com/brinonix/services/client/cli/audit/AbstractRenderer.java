/*
 * Base for the audit renderers: keeps the output writer and the keys taken from the given column
 * refs, supplies empty init and close for subclasses to override, and maps a cell index to its
 * column key.
 */
package com.brinonix.services.client.cli.audit;

import com.brinonix.services.common.db.ColumnRef;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractRenderer implements Renderer
{
    protected final PrintWriter out;
    protected final List<String> cols;
    
    AbstractRenderer( PrintWriter out, List<ColumnRef> cols )
    {
        this.out = out;
        
        if ( cols == null )
        {
            this.cols = Collections.emptyList();
        }
        else
        {
            this.cols = new ArrayList<String>(cols.size());
            for ( ColumnRef col : cols )
            {
                this.cols.add(col.getKey());
            }
        }
    }

    public void init()
    {
    }
    
    public void close()
    {
    }
    
    protected final String getColumnName( int idx )
    {
        // Indices past the last column give null, so rows wider than the column list still render.
        return (idx < cols.size()) ? cols.get( idx ) : null;
    }
}
