/*
 * Records one registered component: its uuid, a componentUuid, a label, a type string, a version,
 * an active flag, and two ints, registerTime and lastTick. It flattens to a nine-slot Object array
 * whose fourth slot is written as null and skipped on read, so the two directions stay aligned.
 * diff reports changes to six fields through a DiffContext. The Version argument never changes the
 * layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class ComponentDBO extends UUIDKeyedDBObject<ComponentDBO> implements Diffable<ComponentDBO> {

   public String getTypeKey() {
      return TYPE_KEY;
   }

   public boolean isLive() {
      return !(TextUtils.isEmpty(getUuid()));
   }

   // -------------------------------------------------------------------------
   // Statics
   // -------------------------------------------------------------------------
   public static final String TYPE_KEY = "Component";
   /**
    * These are the known values for the type field, but setType accepts any string, so they are
    * not enforced here.
    */
   public static final String TYPE_SERVICES = "services";
   public static final String TYPE_ENGINE = "engine";

   // -------------------------------------------------------------------------
   // Properties
   // -------------------------------------------------------------------------
   private String componentUuid = null;
   private String label = null;
   private String type = null;
   private String version = null;

   private boolean active = false;
   /**
    * Both ints start at -1 instead of 0. On a fresh object, that starting value is what
    * fromArrayV1 hands to TextUtils.toInt alongside each slot.
    */
   private int registerTime = -1;
   private int lastTick = -1;

   // -------------------------------------------------------------------------
   // Accessors
   // -------------------------------------------------------------------------
   public boolean getActive() {
      return active;
   }

   public boolean isActive() {
      return active;
   }

   public String getComponentUuid() {
      return componentUuid;
   }

   public String getLabel() {
      return label;
   }

   public int getLastTick() {
      return lastTick;
   }

   public int getRegisterTime() {
      return registerTime;
   }

   public String getType() {
      return type;
   }

   public String getVersion() {
      return version;
   }

   // -------------------------------------------------------------------------
   // Mutators
   // -------------------------------------------------------------------------
   public void setActive(boolean newActive) {
      this.active = newActive;
   }

   public void setComponentUuid(String newComponentUuid) {
      this.componentUuid = newComponentUuid;
   }

   public void setLabel(String newLabel) {
      this.label = newLabel;
   }

   public void setLastTick(int newLastTick) {
      this.lastTick = newLastTick;
   }

   public void setRegisterTime(int newRegisterTime) {
      this.registerTime = newRegisterTime;
   }

   public void setType(String newType) {
      this.type = newType;
   }

   public void setVersion(String newVersion) {
      this.version = newVersion;
   }

   // -------------------------------------------------------------------------
   // Diffable
   // -------------------------------------------------------------------------
   public void diff(ComponentDBO after, DiffCallback cb) {
      // Compares six fields in a fixed order. Uuid and componentUuid are never passed to the
      // DiffContext, so a change only to those produces no entry.
      DiffContext diff = new DiffContext(cb);
      diff.diff("Active",          getActive(),         after.getActive());
      diff.diff("Label",           getLabel(),          after.getLabel());
      diff.diff("Tick",            getLastTick(),       after.getLastTick());
      diff.diff("RegisterTime",    getRegisterTime(),   after.getRegisterTime());
      diff.diff("Type",            getType(),           after.getType());
      diff.diff("Version",         getVersion(),        after.getVersion());
   }

   // -------------------------------------------------------------------------
   // Object SPI
   // -------------------------------------------------------------------------
   public String toString() {
      // The prefix is the literal "Component" rather than getClass().getSimpleName(), and every
      // field, componentUuid included, appears.
      return new StringBuilder(128)
         .append("Component")
         .append("[uuid=").append(getUuid())
         .append(",active=").append(getActive())
         .append(",componentUuid=").append(getComponentUuid())
         .append(",label=").append(getLabel())
         .append(",lastTick=").append(getLastTick())
         .append(",registerTime=").append(getRegisterTime())
         .append(",type=").append(getType())
         .append(",version=").append(getVersion())
         .append(']')
         .toString();
   }

   // -------------------------------------------------------------------------
   // DBObject SPI
   // -------------------------------------------------------------------------
   private Object[] toArrayV1() {
      // Nine slots: uuid, active, componentUuid, a null at index 3, then label, lastTick,
      // registerTime, type and version. Keeping the null keeps every later field at its fixed
      // position.
      return new Object[] {
         getUuid(),
         getActive(),
         getComponentUuid(),
         null, // unused slot
         getLabel(),
         getLastTick(),
         getRegisterTime(),
         getType(),
         getVersion()
      };
   }

   private ComponentDBO fromArrayV1(Object[] data)
         throws APIException {
      // Requires the full nine-slot layout, placeholder included, before reading anything.
      checkArray(9, data);
      int index = 0;
      setUuid(TextUtils.toString(data[index++], getUuid()));
      setActive(TextUtils.toBoolean(data[index++], getActive()));
      setComponentUuid(TextUtils.toString(data[index++], getComponentUuid()));
      // Skipping index 3 keeps label at index 4. Without this increment every later field would
      // shift one slot; label, for instance, would read the null that toArrayV1 writes at index 3.
      index++; // unused slot
      setLabel(TextUtils.toString(data[index++], getLabel()));
      setLastTick(TextUtils.toInt(data[index++], getLastTick()));
      setRegisterTime(TextUtils.toInt(data[index++], getRegisterTime()));
      setType(TextUtils.toString(data[index++], getType()));
      setVersion(TextUtils.toString(data[index++], getVersion()));
      return this;
   }

   public Object[] toArray() { return toArrayV1(); }
   /**
    * There is a single layout, so version is ignored in both directions.
    */
   public Object[] toArray(Version version) throws APIException { return toArrayV1(); }

   public ComponentDBO fromArray(Object[] data)
         throws APIException {
      return fromArrayV1(data);
   }

   public ComponentDBO fromArray(Object[] data, Version version)
         throws APIException {
      return fromArrayV1(data);
   }
}
