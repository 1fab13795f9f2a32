/*
 * Names the audit output formats; each constant builds its own renderer for a writer and column
 * list, and TEXT is the default.
 */
package com.brinonix.services.client.cli.audit;

import com.brinonix.services.common.db.ColumnRef;

import java.io.PrintWriter;
import java.util.List;

public enum OutputFormat
{
    JSON {
        @Override
        public Renderer newRenderer(PrintWriter out, List<ColumnRef> cols)
        {
            return new JsonRenderer(out, cols);
        }
    },
    
    XML {
        @Override
        public Renderer newRenderer(PrintWriter out, List<ColumnRef> cols)
        {
            return new XmlRenderer(out, cols);
        }
    },
    
    CSV {
        @Override
        public Renderer newRenderer(PrintWriter out, List<ColumnRef> cols)
        {
            return new CsvRenderer(out, cols);
        }
    },
    
    TEXT {
        @Override
        public Renderer newRenderer(PrintWriter out, List<ColumnRef> cols)
        {
            return new TextRenderer(out, cols);
        }
    },
    ;
    
    /**
     * Each constant overrides this, so adding a format means adding a constant with its own
     * renderer.
     */
    public abstract Renderer newRenderer( PrintWriter out, List<ColumnRef> cols );

    public static final OutputFormat DEFAULT = TEXT;
}
