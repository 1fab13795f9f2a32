/*
 * Thin wrapper over a ReportFilterDBO whose accessors read and write the wrapped DBO directly, so
 * a filter obtained from Report.getFilters edits that report's filter. Static helpers convert
 * lists in both directions: getFilterDBOs unwraps to the same DBO instances, and readFilters
 * builds wrappers from a response.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.ReportFilterDBO;
import com.brinonix.services.common.dbo.ReportFilterDBO.Operator;

import java.util.ArrayList;
import java.util.List;

public class ReportFilter {
    private ReportFilterDBO filter;

    public ReportFilter(ReportFilterDBO filter) {
        this.filter = filter;
    }

    public void setLeftColumn(String leftColumn) { filter.setLeftColumn(leftColumn); }
    public void setOperator(Operator op) { filter.setOperator(op); }
    public void setRightExpr(String rightExpr) { filter.setRightExpr(rightExpr); }

    public String getLeftColumn() { return filter.getLeftColumn(); }
    public Operator getOperator() { return filter.getOperator(); }
    public String getRightExpr() { return filter.getRightExpr(); }

    /**
     * A null list yields an empty one. The DBOs returned are the wrapped instances themselves.
     */
    static List<ReportFilterDBO> getFilterDBOs(List<ReportFilter> filters) {
        List<ReportFilterDBO> dbos = new ArrayList<ReportFilterDBO>();
        if ( filters != null ) {
            for ( ReportFilter filter : filters)
                dbos.add(filter.filter);
        }
        return dbos;
    }

    // read filters from request
    static List<ReportFilter> readFilters(APIRequest req) throws ServiceException {
        // Returns an empty list when the response has no filters. Every entry must be an
        // Object[].
        Object[] data = req.getArray("report.filters");
        if ( data == null )
            return new ArrayList<ReportFilter>();
        List<ReportFilter> filters = new ArrayList<ReportFilter>(data.length);
        for ( Object filter : data ) {
            filters.add(new ReportFilter(new ReportFilterDBO().fromArray((Object[])filter)));
        }
        return filters;
    }

    // Build filters from their array definitions
    public List<ReportFilter> setFilters(Object[] filterDefs) throws ServiceException {

        List<ReportFilter> filters = new ArrayList<ReportFilter>();
        for ( Object filterDef : filterDefs )
            filters.add(new ReportFilter(new ReportFilterDBO().fromArray((Object[])filterDef)));
        return filters;
    }
}
