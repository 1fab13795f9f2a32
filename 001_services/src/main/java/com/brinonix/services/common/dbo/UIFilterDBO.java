/*
 * Holds a filter entry keyed by UUID, with an owning user UUID, a filter string and an action
 * string. It is written to and read from one 4-element positional array for every Version, and
 * clone copies the three data fields without the key.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class UIFilterDBO extends UUIDKeyedDBObject<UIFilterDBO> implements Cloneable {
    public static final String TYPE_KEY = "UIFilter";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Reads the inherited uuid field directly rather than through getUuid, and is true only when
     * that value is non-empty by TextUtils.isEmpty.
     */
    @Override
    public boolean isLive() {
        return !TextUtils.isEmpty(uuid);
    }

    public static final Class<UIFilterDBO> CLASS = UIFilterDBO.class;

    /**
     * Starts as null, unlike filter and action, so a new object writes null at index 1 of toArray.
     */
    private String userUuid = null;

    private String filter = "";

    private String action = "";

    public String getUserUuid() {
        return userUuid;
    }

    public String getFilter() {
        return filter;
    }

    public String getAction() {
        return action;
    }

    public void setUserUuid(final String userUuid) {
        this.userUuid = userUuid;
    }

    public void setFilter(final String filter) {
        this.filter = filter;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    /**
     * Builds a fresh object instead of calling super.clone, copies userUuid, filter and action,
     * and sets the UUID to null, so the copy does not carry the source's key.
     */
    @Override
    public UIFilterDBO clone() {
        final UIFilterDBO t = new UIFilterDBO();
        t.setUserUuid(getUserUuid());
        t.setFilter(getFilter());
        t.setAction(getAction());
        t.setUuid(null);
        return t;
    }


    @Override
    public String toString() {
        return new StringBuilder(128)
                .append(getClass().getSimpleName()).append('[')
                .append("uuid=").append(getUuid())
                .append(",userUuid=").append(getUserUuid())
                .append(",filter=").append(getFilter())
                .append(",action=").append(getAction())
                .append(']')
                .toString();
    }


    // Arrays

    private Object[] toArrayV1() {
        return new Object[] {
                getUuid(),
                getUserUuid(),
                getFilter(),
                getAction()
        };
    }

    private UIFilterDBO fromArrayV1(final Object[] array) throws APIException {
        checkArray(4, array);
        // Unlike the other cells, the fallback argument here is null instead of the current UUID.
        setUuid(TextUtils.toString(array[0], null));
        setUserUuid(TextUtils.toString(array[1], getUserUuid()));
        setFilter(TextUtils.toString(array[2], getFilter()));
        setAction(TextUtils.toString(array[3], getAction()));
        return this;
    }

    public Object[] toArray() {
        return toArrayV1();
    }

    /**
     * The version is ignored: every version gets the layout uuid, userUuid, filter, action.
     */
    public Object[] toArray(final Version version) {
        return toArrayV1();
    }

    public UIFilterDBO fromArray(final Object[] array) throws APIException {
        return fromArrayV1(array);
    }

    /**
     * Also ignores the version, matching toArray(Version), so checkArray always receives 4.
     */
    public UIFilterDBO fromArray(final Object[] array, final Version version) throws APIException {
        return fromArrayV1(array);
    }
}
