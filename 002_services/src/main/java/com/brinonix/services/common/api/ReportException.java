/*
 * API exception for report failures, with constructors that turn int and string arguments into the
 * String[] array APIException takes, keeping the order in which they are passed. The static
 * factories pair a report message id with the name involved and an optional cause.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.dbo.MessageDBO;

/**
 * Errors raised here reach callers as APIException, the type it extends.
 */
public class ReportException extends APIException {

    private static final long serialVersionUID = -5134794996672177055L;

    public ReportException(MessageDBO msg) {
        super(msg, null);
    }
    
    public ReportException(MessageDBO msg, Throwable cause) {
        super(msg, cause);
    }

    public ReportException(String id) {
        // The cast selects the (String, String[], Throwable) constructor of APIException and
        // leaves the arguments null.
        super(id, (String[])null, null);
    }
    
    public ReportException(String id, String[] args) {
        super(id, args, null);
    }

    public ReportException(String id, String arg0, int arg1) {
        // Argument order is kept as given, so (id, "x", 3) yields {"x", "3"} and (id, 3, "x")
        // yields {"3", "x"}.
        super(id, new String[] { arg0, String.valueOf(arg1) }, null);
    }
    
    public ReportException(String id, int arg0, String arg1) {
        super(id, new String[] { String.valueOf(arg0), arg1 }, null);
    }
    
    public ReportException(String id, String arg0, String arg1) {
        super(id,  new String[] {arg0, arg1}, null);
    }

    public ReportException(String id, int arg0, int arg1) {
        super(id, new String[] { String.valueOf(arg0), String.valueOf(arg1) }, null);
    }    
    
    public ReportException(String id, int arg) {
        super(id, new String[] { String.valueOf(arg) }, null);
    }

    public ReportException(String id, String arg) {
        super(id, new String[] { arg }, null);
    }

    public ReportException(String id, Throwable cause) {
        super(id, (String[])null, cause);
    }

    public ReportException(String id, String[] args, Throwable cause) {
        super(id, args, cause);
    }

    public ReportException(String id, int arg, Throwable cause) {
        super(id, new String[] { String.valueOf(arg) }, cause);
    }

    public ReportException(String id, String arg, Throwable cause) {
        super(id, new String[] { arg }, cause);
    }
    
    /**
     * Wraps an arbitrary cause under one generic message id with no arguments.
     */
    public static ReportException birtBarfed(Throwable cause){
        return new ReportException("ReportsUnexpectedException",cause);
    }
    
    public static ReportException invalidDimension(String dimensionName, Throwable cause){
        return new ReportException("ReportsInvalidBirtDimension", dimensionName, cause);
    }

    public static ReportException invalidModel(String modelName, Throwable cause ){
        return new ReportException("ReportsInvalidBirtModel", modelName, cause);
    }
    
    /**
     * The only factory here with no cause; the library name is its sole argument.
     */
    public static ReportException missingLibrary(String libName){
        return new ReportException("ReportsMissingDataSetLibrary", libName);
    }

    public static ReportException duplicateName(String name, Throwable cause){
        return new ReportException("ReportsDuplicateBirtItemName", name, cause);
    }
    
    public static ReportException illegalElement(String elementName, String slotName, Throwable cause){
        // The element name comes first and the slot name second in the argument array, and that
        // order is the one the message receives.
        ReportException e = new ReportException("ReportsBirtElementNotAllowed", new String[]{elementName, slotName}, cause);
        return e;
    }

    public static ReportException noData(String reportName) {
        return new ReportException("ReportsNoData", reportName);
    }

    /**
     * Takes no arguments and no cause.
     */
    public static ReportException disabled() {
        return new ReportException("ReportsDisabled");
    }

}
