/*
 * Contract each audit output format implements, from setup through header, rows, footer and close.
 */
package com.brinonix.services.client.cli.audit;

public interface Renderer
{
    public void init();
    public void renderHeader( int totalHits );
    public void renderRow( Object[] row );
    public void renderFooter();
    public void close();
}
