package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;

public class ColumnRef extends SqlRef {
    private static final long serialVersionUID = 1L;
    
    private final static APIException invalid() {
        return new APIException("ColumnRefInvalid");
    }

    /**
     * The three built-in refs are shared singletons, and fromKey hands back these same instances
     * for their reserved keys.
     */
    public static final ColumnRef NOW = new ColumnRef("sql.now", true);
    public static final ColumnRef ONE = new ColumnRef("sql.one", true);
    public static final ColumnRef COUNT_SPLAT = new ColumnRef("sql.count.splat", true);

    private final boolean isBuiltIn;

    /**
     * Creates a column reference.
     * @param key column key in view
     * @param isBuiltIn <code>true</code> if the ref is built-in
     * @see #NOW
     * @see #ONE
     * @see #COUNT_SPLAT
     */
    private ColumnRef(String key, boolean isBuiltIn) {
        super(key);
        this.isBuiltIn = isBuiltIn;
    }
    
    /**
     * Creates a column ref on given key.
     * @param key column key in view
     */
    public ColumnRef(String key) {
        this(key, false);
    }
    
    /**
     * Creates a blank column reference.
     */
    public ColumnRef() {
        this(null, false);
    }

    /**
     * @return <code>true</code> if this is a built-in ref
     */
    public boolean isBuiltIn() {
        return isBuiltIn;
    }

    /**
     * @param key column key in view
     * @return the column ref matching given key
     */
    public static ColumnRef fromKey(String key) {
        if (key == null) {
            return null;
        }
        if ("sql.now".equals(key)) {
            return NOW;
        }
        if ("sql.count.splat".equals(key)) {
            return COUNT_SPLAT;
        }
        if ("sql.one".equals(key)) {
            return ONE;
        }
        return new ColumnRef(key);
    }

    /**
     * Accepts a bare key string or a one-element array holding a key string. Any other shape,
     * including null, throws ColumnRefInvalid.
     */
    public static ColumnRef parse(Object obj) throws APIException {
        if (obj instanceof String) {
            return fromKey((String) obj);
        }
        if (obj instanceof Object[]) {
            Object[] data = (Object[]) obj;
            if ((data.length != 1) || !(data[0] instanceof String)) {
                throw invalid();
            }
            return fromKey((String) data[0]);
        }
        throw invalid();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ColumnRef[key=").append(getKey());
        if (isBuiltIn()) {
            sb.append(",isBuiltIn=true");
        }
        return sb.append(']').toString();
    }

    @Override
    public ColumnRef fromArray(Object[] data) throws APIException {
        return parse(data);
    }

    @Override
    public ColumnRef fromArray(Object[] data, Version version) throws APIException {
        return parse(data);
    }
}
