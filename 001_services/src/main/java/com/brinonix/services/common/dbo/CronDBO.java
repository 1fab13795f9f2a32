/*
 * Describes a scheduled job. It has five cron-style schedule fields kept as strings, uuid links to
 * a project, owner, environment, build environment, selector and build class, an Active mode, an
 * EnvSync flag, and the ints fired, level and nextRun. It flattens to an Object array in two
 * layouts: V1 has 17 slots, and V2_1 appends envSync as an 18th. A given Version picks the layout;
 * when none is given, V2_1 is used. setActive and setEnvSync ignore null, so an array slot that
 * fromObject turns into null leaves the field unchanged. diff reports changes to fourteen fields.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class CronDBO extends UUIDKeyedDBObject<CronDBO> implements Diffable<CronDBO> {

   public String getTypeKey() {
      return TYPE_KEY;
   }

   public boolean isLive() {
      return !TextUtils.isEmpty(getUuid());
   }

   /**
    * Each mode has a one-character storage code. fromDB maps codes back to modes, and fromObject
    * converts only String input.
    */
   public enum Active {
      YES('Y'),
      NO('N'),
      ONCE('O'),
      INTERNAL('X');

      public static final Class<Active> CLASS = Active.class;

      public final char code;

      private Active(char code) {
         this.code = code;
      }

      /**
       * No character causes an exception here. Matching is case-sensitive, so lower-case 'y' is
       * not recognised and also ends up as NO.
       */
      public static Active fromDB(char it) {
         switch (it) {
         case 'Y': return YES;
         case 'N': return NO;
         case 'O': return ONCE;
         case 'X': return INTERNAL;
         default:  return NO; // unknown codes map to NO
         }
      }

      /**
       * Returns null for null and for any non-String, including an Active constant itself, and
       * setActive then keeps the previous value. Only a String reaches TextUtils.toEnum, which may
       * throw APIException.
       */
      public static Active fromObject(Object it)
            throws APIException {
         if (!(it instanceof String))
            return null;
         return TextUtils.toEnum(CLASS, (String) it);
      }
   }

   public enum EnvSync {
      YES('Y'),
      NO('N');

      public static final Class<EnvSync> CLASS = EnvSync.class;

      public final char code;

      private EnvSync(char code) {
         this.code = code;
      }

      /**
       * Only 'Y' gives YES; every other character, 'N' included, gives NO, and nothing throws.
       */
      public static EnvSync fromDB(char it) {
         switch (it) {
         case 'Y': return YES;
         case 'N': return NO;
         default: return NO;
         }
      }

      /**
       * Follows the same rule as Active.fromObject: a null or non-String yields null, and
       * setEnvSync treats null as no change.
       */
      public static EnvSync fromObject(Object it)
            throws APIException {
         if (!(it instanceof String))
            return null;
         return TextUtils.toEnum(CLASS, (String) it);
      }
   }


   // ------------------------------------------------------------------------
   // Statics
   // ------------------------------------------------------------------------
   public static final String TYPE_KEY = "Cron";

   // ------------------------------------------------------------------------
   // Fields
   // ------------------------------------------------------------------------
   private String description = "";
   private String projectUuid = null;
   private String ownerUuid = null;
   private String environmentUuid = null;
   private String buildEnvUuid = null;
   /**
    * Defaults to YES, and because setActive drops null it never becomes null.
    */
   private Active active = Active.YES;
   /**
    * The five schedule fields start empty instead of null. They are stored exactly as given, with
    * no parsing or range check in this class.
    */
   private String minute  = "";
   private String hour = "";
   private String dayOfMonth = "";
   private String month = "";
   private String dayOfWeek = "";
   /**
    * fired and nextRun travel in both array layouts and appear in toString, but diff never
    * compares them.
    */
   private int fired = 0;
   private int level = 0; // build level
   private int nextRun = 0;
   private String selectorUuid = null;
   private String buildClassUuid = null;
   /**
    * Defaults to NO. Reading a V1 array leaves this field as it is, because the V1 layout has no
    * envSync slot.
    */
   private EnvSync envSync = EnvSync.NO;

   // ------------------------------------------------------------------------
   // Accessors
   // ------------------------------------------------------------------------
   public Active getActive() {
      return this.active;
   }

   public String getBuildClassUuid() {
      return this.buildClassUuid;
   }

   public String getDayOfMonth() {
      return this.dayOfMonth;
   }

   public String getDayOfWeek() {
      return this.dayOfWeek;
   }

   public String getDescription() {
      return this.description;
   }

   public String getEnvironmentUuid() {
      return this.environmentUuid;
   }

   public String getBuildEnvUuid() {
      return this.buildEnvUuid;
   }

   public int getFired() {
      return this.fired;
   }

   public int getLevel() {
      return this.level;
   }

   public String getHour() {
      return this.hour;
   }

   public String getMinute() {
      return this.minute;
   }

   public String getMonth() {
      return this.month;
   }

   public int getNextRun() {
      return this.nextRun;
   }

   public String getOwnerUuid() {
      return this.ownerUuid;
   }

   public String getProjectUuid() {
      return this.projectUuid;
   }

   public String getSelectorUuid() {
      return this.selectorUuid;
   }

   public EnvSync getEnvSync() {
      return this.envSync;
   }


   // ------------------------------------------------------------------------
   // Mutators
   // ------------------------------------------------------------------------
   public void setActive(Active active) {
      // Null is ignored, so a slot that Active.fromObject cannot convert keeps the current mode.
      // As a result, no caller can clear active back to null.
      if (active != null)
         this.active = active;
   }

   public void setBuildClassUuid(String buildClass) {
      this.buildClassUuid = buildClass;
   }

   public void setDayOfMonth(String dayOfMonth) {
      this.dayOfMonth = dayOfMonth;
   }

   public void setDayOfWeek(String dayOfWeek) {
      this.dayOfWeek = dayOfWeek;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setEnvironmentUuid(String environmentGroupId) {
      this.environmentUuid = environmentGroupId;
   }

   public void setBuildEnvUuid(String buildEnvUuid) {
      this.buildEnvUuid = buildEnvUuid;
   }

   public void setFired(int fired) {
      this.fired = fired;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setHour(String hour) {
      this.hour = hour;
   }

   public void setMinute(String minute) {
      this.minute = minute;
   }

   public void setMonth(String month) {
      this.month = month;
   }

   public void setNextRun(int nextRun) {
      this.nextRun = nextRun;
   }

   public void setOwnerUuid(String ownerUuid) {
      this.ownerUuid = ownerUuid;
   }

   public void setProjectUuid(String newProjectUuid) {
      this.projectUuid = newProjectUuid;
   }

   public void setSelectorUuid(String selectorUuid) {
      this.selectorUuid = selectorUuid;
   }

   public void setEnvSync(EnvSync sync) {
      // Ignores null for the same reason as setActive: a slot that cannot be converted leaves
      // envSync unchanged.
      if (sync != null)
         this.envSync = sync;
   }

   // ------------------------------------------------------------------------
   // Diffable
   // ------------------------------------------------------------------------
   public void diff(CronDBO after, DiffCallback cb) {
      // Description goes through diffTokenized, while every other field uses plain diff.
      // buildEnvUuid, fired, nextRun and uuid are never compared, so changes only to them produce
      // no entry.
      DiffContext diff = new DiffContext(cb);
      diff.diffTokenized("Description",   getDescription(),       after.getDescription());
      diff.diff("Project",                getProjectUuid(),       after.getProjectUuid());
      diff.diff("Owner",                  getOwnerUuid(),         after.getOwnerUuid());
      diff.diff("Environment",            getEnvironmentUuid(),   after.getEnvironmentUuid());
      diff.diff("EnvSync",                getEnvSync(),           after.getEnvSync());
      diff.diff("Active",                 getActive(),            after.getActive());
      diff.diff("Minute",                 getMinute(),            after.getMinute());
      diff.diff("Hour",                   getHour(),              after.getHour());
      diff.diff("DayOfMonth",             getDayOfMonth(),        after.getDayOfMonth());
      diff.diff("Month",                  getMonth(),             after.getMonth());
      diff.diff("DayOfWeek",              getDayOfWeek(),         after.getDayOfWeek());
      diff.diff("Selector",               getSelectorUuid(),      after.getSelectorUuid());
      diff.diff("BuildClass",             getBuildClassUuid(),    after.getBuildClassUuid());
      diff.diff("Level",                  getLevel(),             after.getLevel());
   }

   // ------------------------------------------------------------------------
   // Object SPI
   // ------------------------------------------------------------------------
   public String toString() {
      // Lists every field, including buildEnvUuid, fired and nextRun, which diff skips. The 256 is
      // only the builder's starting capacity.
      return new StringBuilder(256)
         .append(getClass().getSimpleName())
         .append("[uuid=").append(getUuid())
         .append(",desc=").append(getDescription())
         .append(",projectUuid=").append(getProjectUuid())
         .append(",ownerUuid=").append(getOwnerUuid())
         .append(",envId=").append(getEnvironmentUuid())
         .append(",buildEnvUuid=").append(getBuildEnvUuid())
         .append(",active=").append(getActive())
         .append(",minute=").append(getMinute())
         .append(",hour=").append(getHour())
         .append(",dom=").append(getDayOfMonth())
         .append(",month=").append(getMonth())
         .append(",dow=").append(getDayOfWeek())
         .append(",fired=").append(getFired())
         .append(",nextRun=").append(getNextRun())
         .append(",selectorUuid=").append(getSelectorUuid())
         .append(",buildClassUuid=").append(getBuildClassUuid())
         .append(",level=").append(getLevel())
         .append(",envSync=").append(getEnvSync())
         .append(']')
         .toString();
   }

   // ------------------------------------------------------------------------
   // DBObject SPI
   // ------------------------------------------------------------------------
   private Object[] toArrayV1() {
      // V1 layout, 17 slots: uuid, description, project, owner, environment, build env, active,
      // the five schedule fields, fired, nextRun, selector, build class and level. Active goes in
      // as the enum object.
      return new Object[] {
         getUuid(),
         getDescription(),
         getProjectUuid(),
         getOwnerUuid(),
         getEnvironmentUuid(),
         getBuildEnvUuid(),
         getActive(),
         getMinute(),
         getHour(),
         getDayOfMonth(),
         getMonth(),
         getDayOfWeek(),
         getFired(),
         getNextRun(),
         getSelectorUuid(),
         getBuildClassUuid(),
         getLevel()
      };
   }

   private CronDBO fromArrayV1(Object[] data)
         throws APIException {
      // Expects the 17-slot V1 layout; the reads below follow the toArrayV1 order index by index.
      checkArray(17, data);
      int index = 0;
      setUuid(            TextUtils.toString(data[index++], getUuid()));
      setDescription(     TextUtils.toString(data[index++], getDescription()));
      setProjectUuid(     TextUtils.toString(data[index++], getProjectUuid()));
      setOwnerUuid(       TextUtils.toString(data[index++], getOwnerUuid()));
      setEnvironmentUuid( TextUtils.toString(data[index++], getEnvironmentUuid()));
      setBuildEnvUuid(    TextUtils.toString(data[index++], getBuildEnvUuid()));
      // The active slot goes through Active.fromObject, so anything other than a String leaves
      // active unchanged through setActive.
      setActive(          Active.fromObject(data[index++]));
      setMinute(          TextUtils.toString(data[index++], getMinute()));
      setHour(            TextUtils.toString(data[index++], getHour()));
      setDayOfMonth(      TextUtils.toString(data[index++], getDayOfMonth()));
      setMonth(           TextUtils.toString(data[index++], getMonth()));
      setDayOfWeek(       TextUtils.toString(data[index++], getDayOfWeek()));
      setFired(           TextUtils.toInt(    data[index++], getFired()));
      setNextRun(         TextUtils.toInt(    data[index++], getNextRun()));
      setSelectorUuid(    TextUtils.toString(data[index++], getSelectorUuid()));
      setBuildClassUuid(  TextUtils.toString(data[index++], getBuildClassUuid()));
      // Level is the last V1 slot. envSync is not read, so it keeps its current value, which is NO
      // on a fresh object.
      setLevel(           TextUtils.toInt(    data[index++], getLevel()));
      return this;
   }

   private Object[] toArrayV2_1() {
      // envSync is appended at index 17, which keeps indexes 0 to 16 identical to the V1 layout.
      return new Object[] {
         getUuid(),
         getDescription(),
         getProjectUuid(),
         getOwnerUuid(),
         getEnvironmentUuid(),
         getBuildEnvUuid(),
         getActive(),
         getMinute(),
         getHour(),
         getDayOfMonth(),
         getMonth(),
         getDayOfWeek(),
         getFired(),
         getNextRun(),
         getSelectorUuid(),
         getBuildClassUuid(),
         getLevel(),
         getEnvSync()
      };
   }

   private CronDBO fromArrayV2_1(Object[] data)
         throws APIException {
      // Expects 18 slots. The reads for indexes 0 to 16 match fromArrayV1 line for line, so only
      // the envSync read differs.
      checkArray(18, data);
      int index = 0;
      setUuid(            TextUtils.toString(data[index++], getUuid()));
      setDescription(     TextUtils.toString(data[index++], getDescription()));
      setProjectUuid(     TextUtils.toString(data[index++], getProjectUuid()));
      setOwnerUuid(       TextUtils.toString(data[index++], getOwnerUuid()));
      setEnvironmentUuid( TextUtils.toString(data[index++], getEnvironmentUuid()));
      setBuildEnvUuid(    TextUtils.toString(data[index++], getBuildEnvUuid()));
      setActive(          Active.fromObject(data[index++]));
      setMinute(          TextUtils.toString(data[index++], getMinute()));
      setHour(            TextUtils.toString(data[index++], getHour()));
      setDayOfMonth(      TextUtils.toString(data[index++], getDayOfMonth()));
      setMonth(           TextUtils.toString(data[index++], getMonth()));
      setDayOfWeek(       TextUtils.toString(data[index++], getDayOfWeek()));
      setFired(           TextUtils.toInt(    data[index++], getFired()));
      setNextRun(         TextUtils.toInt(    data[index++], getNextRun()));
      setSelectorUuid(    TextUtils.toString(data[index++], getSelectorUuid()));
      setBuildClassUuid(  TextUtils.toString(data[index++], getBuildClassUuid()));
      setLevel(           TextUtils.toInt(    data[index++], getLevel()));
      // envSync is read last, from index 17, through EnvSync.fromObject and the setter that
      // ignores null.
      setEnvSync(         EnvSync.fromObject(data[index++]));
      return this;
   }

   /**
    * With no version given, the 18-slot V2_1 layout is written.
    */
   public Object[] toArray() { return toArrayV2_1(); }

   public Object[] toArray(Version version) throws APIException {
      // Chooses a layout by enum declaration order. V2_1 and any constant declared after it get 18
      // slots, and any constant declared before it gets the 17-slot V1 array. A null version
      // throws NullPointerException at ordinal().
      if (version.ordinal() >= Version.V2_1.ordinal())
         return toArrayV2_1();
      else
         return toArrayV1();
   }

   /**
    * Assumes V2_1 input, so a 17-slot V1 array has to go through the overload that takes a
    * Version.
    */
   public CronDBO fromArray(Object[] data)
         throws APIException {
      return fromArrayV2_1(data);
   }

   public CronDBO fromArray(Object[] data, Version version)
         throws APIException {
      // Uses the same ordinal rule as toArray(Version), so a writer and a reader given the same
      // version agree on the slot count.
      if (version.ordinal() >= Version.V2_1.ordinal())
         return fromArrayV2_1(data);
      else
         return fromArrayV1(data);
   }
}
