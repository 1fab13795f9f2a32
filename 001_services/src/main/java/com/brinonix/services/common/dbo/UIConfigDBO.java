/*
 * Holds one UI configuration entry keyed by a UUID, with links to a parent entry and an entry
 * point, display settings such as title, CSS, level and sequence, and action settings. The object
 * is turned into positional Object arrays and rebuilt from them in two layouts: a 17-element V1
 * layout and an 18-element V3 layout that appends the rafwExt flag. The versioned toArray and
 * fromArray overloads choose the layout from the Version ordinal, while the unversioned ones
 * always use V3. Writers and readers of a layout must agree index by index, since fields are
 * identified only by position.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class UIConfigDBO extends UUIDKeyedDBObject<UIConfigDBO> {
    public static final String TYPE_KEY = "UIConfig";

    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /**
     * Live depends only on getUuid() being non-empty by TextUtils.isEmpty; none of the fields
     * below play any part.
     */
    @Override
    public boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    /**
     * String fields start as empty strings rather than null, and these defaults are what a new
     * object puts into toArray before any setter runs.
     */
    private String parentUuid = "";
    private String entryPointUuid = "";
    private String classname = "";
    private String css = "";
    private String title = "";
    private String description = "";
    private boolean isEnabled = true;
    private boolean isVisible = true;
    private String displayType = "";
    private int level = 0;
    private int sequence = 0;
    private String action = "";
    private String defaultAction = "";
    private String link = "";
    private boolean useWebRoot = true;
    private boolean isRootOnly = false;

    // Options added in V3
    private boolean isRafwExt = false; // V3


    public String getParentUuid() {
        return this.parentUuid;
    }

    public String getEntryPointUuid() {
        return entryPointUuid;
    }

    public String getClassname() {
        return classname;
    }

    public String getCss() {
        return css;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public String getDisplayType() {
        return displayType;
    }

    public int getLevel() {
        return level;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAction() {
        return action;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public String getLink() {
        return link;
    }

    public boolean getUseWebRoot() {
        return useWebRoot;
    }
    
    public boolean getRootOnly() {
        return isRootOnly;
    }

    public boolean getRafwExt() {
        return isRafwExt;
    }

    public void setParentUuid(final String parentUuid) {
        this.parentUuid = parentUuid;
    }

    public void setEntryPointUuid(final String entryPointUuid) {
        this.entryPointUuid = entryPointUuid;
    }

    public void setClassname(final String classname) {
        this.classname = classname;
    }

    public void setCss(final String css) {
        this.css = css;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setIsEnabled(final boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setIsVisible(final boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setDisplayType(final String displayType) {
        this.displayType = displayType;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public void setDefaultAction(final String defaultAction) {
        this.defaultAction = defaultAction;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setUseWebRoot(final boolean useWebRoot) {
        this.useWebRoot = useWebRoot;
    }

    public void setRootOnly(boolean isRootOnly) {
        this.isRootOnly = isRootOnly;
    }

    public void setRafwExt(boolean isRafwExt) {
        this.isRafwExt = isRafwExt;
    }

    /**
     * Static check for a UUID from outside: an empty value, as judged by TextUtils.isEmpty, raises
     * APIException.invalid naming this type's key and the "UUID" field, while any non-empty string
     * passes without a format check.
     */
    public static void sanityCheckUuid(final String uuid) throws APIException {
        if (TextUtils.isEmpty(uuid)) {
            throw APIException.invalid(UIConfigDBO.TYPE_KEY, "UUID");
        }
    }


    /**
     * Lists every field, including the V3 rafwExt flag, in the same order as the array layouts;
     * 256 is only the builder's starting capacity and grows for longer values.
     */
    @Override
    public String toString() {
        return new StringBuilder(256)
                .append(getClass().getSimpleName()).append('[')
                .append("uuid=").append(getUuid())
                .append(",parent=").append(getParentUuid())
                .append(",entryPoint=").append(getEntryPointUuid())
                .append(",class=").append(getClassname())
                .append(",css=").append(getCss())
                .append(",title=").append(getTitle())
                .append(",desc=").append(getDescription())
                .append(",enabled=").append(getIsEnabled())
                .append(",visible=").append(getIsVisible())
                .append(",displayType=").append(getDisplayType())
                .append(",level=").append(getLevel())
                .append(",sequence=").append(getSequence())
                .append(",action=").append(getAction())
                .append(",defaultAction=").append(getDefaultAction())
                .append(",link=").append(getLink())
                .append(",webroot=").append(getUseWebRoot())
                .append(",rootOnly=").append(getRootOnly())
                .append(",rafwExt=").append(getRafwExt())
                .append(']')
                .toString();
    }


    // Arrays

    private Object[] toArrayV1() {
        // V1 layout: 17 elements at indices 0 to 16, from uuid to rootOnly, with no rafwExt slot;
        // booleans and ints are boxed into Boolean and Integer.
        return new Object[] {
                getUuid(),
                getParentUuid(),
                getEntryPointUuid(),
                getClassname(),
                getCss(),
                getTitle(),
                getDescription(),
                getIsEnabled(),
                getIsVisible(),
                getDisplayType(),
                getLevel(),
                getSequence(),
                getAction(),
                getDefaultAction(),
                getLink(),
                getUseWebRoot(),
                getRootOnly(),
        };
    }

    /**
     * Overwrites this object in place and returns this for chaining; each cell goes through a
     * TextUtils converter with the field's current value passed as the second argument.
     */
    private UIConfigDBO fromArrayV1(final Object[] array) throws APIException {
        // 17 is the element count written by toArrayV1, and the check runs before any setter, so
        // if it throws no field has been changed yet.
        checkArray(17, array);
        // Index 0 is the UUID, so reading an array can change the key and with it the result of
        // isLive.
        setUuid(TextUtils.toString(array[0], getUuid()));
        setParentUuid(TextUtils.toString(array[1], getParentUuid()));
        setEntryPointUuid(TextUtils.toString(array[2], getEntryPointUuid()));
        setClassname(TextUtils.toString(array[3], getClassname()));
        setCss(TextUtils.toString(array[4], getCss()));
        setTitle(TextUtils.toString(array[5], getTitle()));
        setDescription(TextUtils.toString(array[6], getDescription()));
        setIsEnabled(TextUtils.toBoolean(array[7], getIsEnabled()));
        setIsVisible(TextUtils.toBoolean(array[8], getIsVisible()));
        setDisplayType(TextUtils.toString(array[9], getDisplayType()));
        setLevel(TextUtils.toInt(array[10], getLevel()));
        setSequence(TextUtils.toInt(array[11], getSequence()));
        setAction(TextUtils.toString(array[12], getAction()));
        setDefaultAction(TextUtils.toString(array[13], getDefaultAction()));
        setLink(TextUtils.toString(array[14], getLink()));
        setUseWebRoot(TextUtils.toBoolean(array[15], getUseWebRoot()));
        setRootOnly(TextUtils.toBoolean(array[16], getRootOnly()));
        // V1 arrays have no rafwExt cell, so the flag is forced to false rather than kept, and an
        // object read from V1 data loses an earlier true value.
        setRafwExt(false);
        return this;
    }

    /**
     * Indices 0 to 16 hold the same fields as in V1, and rafwExt is appended at index 17 for 18
     * elements in total.
     */
    private Object[] toArrayV3() {
        return new Object[] {
                getUuid(),
                getParentUuid(),
                getEntryPointUuid(),
                getClassname(),
                getCss(),
                getTitle(),
                getDescription(),
                getIsEnabled(),
                getIsVisible(),
                getDisplayType(),
                getLevel(),
                getSequence(),
                getAction(),
                getDefaultAction(),
                getLink(),
                getUseWebRoot(),
                getRootOnly(),
                getRafwExt()
        };
    }

    private UIConfigDBO fromArrayV3(final Object[] array) throws APIException {
        checkArray(18, array);
        setUuid(TextUtils.toString(array[0], getUuid()));
        setParentUuid(TextUtils.toString(array[1], getParentUuid()));
        setEntryPointUuid(TextUtils.toString(array[2], getEntryPointUuid()));
        setClassname(TextUtils.toString(array[3], getClassname()));
        setCss(TextUtils.toString(array[4], getCss()));
        setTitle(TextUtils.toString(array[5], getTitle()));
        setDescription(TextUtils.toString(array[6], getDescription()));
        setIsEnabled(TextUtils.toBoolean(array[7], getIsEnabled()));
        setIsVisible(TextUtils.toBoolean(array[8], getIsVisible()));
        setDisplayType(TextUtils.toString(array[9], getDisplayType()));
        setLevel(TextUtils.toInt(array[10], getLevel()));
        setSequence(TextUtils.toInt(array[11], getSequence()));
        setAction(TextUtils.toString(array[12], getAction()));
        setDefaultAction(TextUtils.toString(array[13], getDefaultAction()));
        setLink(TextUtils.toString(array[14], getLink()));
        setUseWebRoot(TextUtils.toBoolean(array[15], getUseWebRoot()));
        setRootOnly(TextUtils.toBoolean(array[16], getRootOnly()));
        // The one cell V3 adds; it is read with the current flag as fallback argument, unlike V1,
        // which forces false.
        setRafwExt(TextUtils.toBoolean(array[17], getRafwExt()));
        return this;
    }

    /**
     * Unversioned writes always produce the 18-element V3 layout.
     */
    public Object[] toArray() {
        return toArrayV3();
    }

    /**
     * Chooses by enum declaration order: Version.V3 or any constant declared after it gets the
     * 18-element layout, any declared before it gets the 17-element V1 layout. A null version
     * throws NullPointerException at ordinal().
     */
    public Object[] toArray(final Version version) {
        if (version.ordinal() >= Version.V3.ordinal()) {
            return toArrayV3();
        } else {
            return toArrayV1();
        }
    }

    /**
     * Always expects the 18-element V3 layout; V1 data must go through the versioned overload.
     */
    public UIConfigDBO fromArray(final Object[] array) throws APIException {
        return fromArrayV3(array);
    }

    /**
     * Uses the same ordinal test as toArray(Version), so an array written with a given version is
     * read back with the matching layout when that version is passed again.
     */
    public UIConfigDBO fromArray(final Object[] array, final Version version) throws APIException {
        if (version.ordinal() >= Version.V3.ordinal()) {
            return fromArrayV3(array);
        } else {
            return fromArrayV1(array);
        }
    }
}
