/*
 * Groups conditions under one conjunction type and converts the group to and from nested arrays.
 * The package constructors drop null entries and refuse a group that ends up empty. parse builds
 * each member through SqlCond.parse and returns a lone member by itself instead of wrapping it.
 * toArray writes the type followed by each member's own array.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class to represent an SQL WHERE clause fragment consisting of a
 * conjunction of SqlConds.
 * @see OpType#CONJUNCTION
 */
public class CondConjunction extends SqlCond {

    private List<SqlCond> contents = new ArrayList<SqlCond>();

    public List<SqlCond> getContents() {
        // Callers get a read-only view, so members are added only by the constructors and by
        // parse, which works on the list directly.
        return Collections.unmodifiableList(contents);
    }

    private CondConjunction(CondType cond) throws APIException {
        if (cond.getOpType() != OpType.CONJUNCTION) {
            throw invalid(cond);
        }
        setCondType(cond);
        contents.clear();
    }
    
    CondConjunction(CondType cond, List<SqlCond> args) throws APIException {
        this(cond);
        if (args == null) {
            throw invalid(cond);
        }
        // Null members are skipped rather than rejected, so {a, null} keeps just a. If every
        // member is null, the size check below throws.
        for (SqlCond arg : args) {
            if (arg != null) {
                contents.add(arg);
            }
        }
        if (contents.size() == 0) {
            throw invalid(cond);
        }
    }

    CondConjunction(CondType cond, SqlCond ...args) throws APIException {
        this(cond);
        if (args == null) {
            throw invalid(cond);
        }
        for (SqlCond arg : args) {
            if (arg != null) {
                contents.add(arg);
            }
        }
        if (contents.size() == 0) {
            throw invalid(cond);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
            .append("SqlCond[type=")
            .append(getCondType())
            .append(",contents=[");
        for (SqlCond cond : contents) {
            sb.append('\n').append(cond).append(',');
        }
        // Every member leaves a trailing comma, so one is stripped here. With no members the last
        // character is '[', and nothing is removed.
        int lastIndex = sb.length() - 1;
        if (sb.charAt(lastIndex) == ',') {
            sb.deleteCharAt(lastIndex);
        }
        return sb.append("]]").toString();
    }

    private Object[] toArrayV1() {
        int len = contents.size();
        Object[] result = new Object[1 + len];
        result[0] = getCondType();
        for (int i = 0; i < len; i++) {
            SqlCond cond = contents.get(i);
            result[i + 1] = (cond != null) ? cond.toArray() : null;
        }
        return result;
    }
    
    @Override
    public Object[] toArray() {
        return toArrayV1();
    }
    
    @Override
    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    public static SqlCond parse(CondType cond, Object[] data) throws APIException {
        CondConjunction result = new CondConjunction(cond);
        List<SqlCond> list = result.contents;
        // Starts at 1 because data[0] is the type. For example, {type, c1, c2} gives two members,
        // while {type, c1} returns c1 alone.
        for (int i = 1; i < data.length; i++) {
            SqlCond arg = SqlCond.parse(data[i]);
            if (arg == null) {
                throw invalid(cond);
            }
            list.add(arg);
        }
        switch (list.size()) {
        case 0:
            throw invalid(cond);
        case 1:
            return list.get(0); // don't allow nesting a single value
        default:
            return result;
        }
    }
}
