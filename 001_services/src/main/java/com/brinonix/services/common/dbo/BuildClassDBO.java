/*
 * Holds one build class record: its name, level, build cap, purge settings and three chain project
 * UUIDs, keyed by a UUID inherited from the base object. The nested PurgeRule and PurgeType enums
 * map compact stored codes to constants, and PurgeType also answers which parts a purge removes.
 * diff reports field changes from this object to another through a DiffContext. toArray and
 * fromArray go through one V1 layout of ten positions, so the two must keep the same order.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class BuildClassDBO extends UUIDKeyedDBObject<BuildClassDBO> implements Diffable<BuildClassDBO> {
   public static final String TYPE_KEY = "Class";
   @Override
   public String getTypeKey() {
      return TYPE_KEY;
   }

   /**
    * Tests if dbo is still live (not deleted from db)
    * @return true if live
    */
   @Override
   public boolean isLive() {
      // A record counts as live only while its UUID is non-empty, so a cleared UUID marks it as
      // deleted.
      return !TextUtils.isEmpty(getUuid());
   }

   
   public static final Class<BuildClassDBO> CLASS = BuildClassDBO.class;

   private String name = null;
   private int    level = 0;
   private int    maxBuilds = 0;
   private PurgeRule purgeRule = PurgeRule.ANY_BUILD;
   private int    purgeDays = 0;
   private PurgeType purgeType = PurgeType.EVERYTHING;
   private String purgeChainProjectUuid = null;
   private String enterChainProjectUuid = null;
   private String exitChainProjectUuid = null;
   
   public String getEnterChainProjectUuid() {
      return enterChainProjectUuid;
   }
   public String getExitChainProjectUuid() {
      return exitChainProjectUuid;
   }
   public int getLevel() {
      return level;
   }
   public int getMaxBuilds() {
      return maxBuilds;
   }
   public String getName() {
      return name;
   }
   public String getPurgeChainProjectUuid() {
      return purgeChainProjectUuid;
   }
   public int getPurgeDays() {
      return purgeDays;
   }
   public PurgeRule getPurgeRule() {
      return purgeRule;
   }
   public PurgeType getPurgeType() {
      return purgeType;
   }
   public void setEnterChainProjectUuid(String enterChainProjectId) {
      this.enterChainProjectUuid = enterChainProjectId;
   }
   public void setExitChainProjectUuid(String exitChainProjectId) {
      this.exitChainProjectUuid = exitChainProjectId;
   }
   public void setLevel(int level) {
      this.level = level;
   }
   public void setMaxBuilds(int maxBuilds) {
      this.maxBuilds = maxBuilds;
   }
   public void setName(String name) {
      this.name = name;
   }
   public void setPurgeChainProjectUuid(String purgeChainProjectId) {
      this.purgeChainProjectUuid = purgeChainProjectId;
   }
   public void setPurgeDays(int purgeDays) {
      this.purgeDays = purgeDays;
   }
   /**
    * A null argument is ignored and the current rule stays; fromArrayV1 relies on this when
    * fromObject yields null for a non-String value.
    */
   public void setPurgeRule(PurgeRule purgeRule) {
      if (purgeRule != null) this.purgeRule = purgeRule;
   }
   /**
    * Same null guard as setPurgeRule, so the default EVERYTHING survives a missing or non-String
    * input.
    */
   public void setPurgeType(PurgeType purgeType) {
      if (purgeType != null) this.purgeType = purgeType;
   }
   
   public enum PurgeRule {
      ANY_BUILD("AnyBuild"),
      KEEP_PASS("KeepPass"),
      ONLY_FAILED("OnlyFailed"),
      ONLY_PASSED("OnlyPassed");

      public static final Class<PurgeRule> CLASS = PurgeRule.class;
      public final String code;
      private PurgeRule(String code) {
         this.code = code;
      }

      /**
       * Matches the stored code against each constant's code; null or any unrecognised string
       * falls through to ANY_BUILD. For example, "KeepPass" gives KEEP_PASS, and "keeppass" gives
       * ANY_BUILD because equals is case-sensitive.
       */
      public static PurgeRule fromDB(String s) {
         return  KEEP_PASS.code.equals( s ) ? KEEP_PASS :
            ONLY_FAILED.code.equals( s ) ? ONLY_FAILED :
            ONLY_PASSED.code.equals( s ) ? ONLY_PASSED :
            ANY_BUILD;
      }
      public static PurgeRule fromObject(Object o) throws APIException {
          return ! (o instanceof String) ? null : TextUtils.toEnum(CLASS, (String) o);
       }
   }

   /**
    * Each constant overrides only the flags it turns off. CONSOLE_DATA keeps files, LOGS_AND_FILES
    * keeps the build, FILES and LOGS each remove just their own part, and NOTHING turns all three
    * flags off.
    */
   public enum PurgeType {
      CONSOLE_DATA('B') {
         public boolean purgeFiles() {return false;}
      },
      LOGS_AND_FILES('D') {
         public boolean purgeBuild() {return false;}
      },
      EVERYTHING('E'),
      FILES('F') {
         public boolean purgeBuild() { return false; }
         public boolean purgeLogs() { return false;}
      },
      LOGS('L') {
         public boolean purgeBuild() { return false; }
         public boolean purgeFiles() { return false;}
      },
      NOTHING('N') {
         public boolean purgeBuild() { return false; }
         public boolean purgeLogs() { return false;}
         public boolean purgeFiles() { return false; }
      }
      ;

      public static final Class<PurgeType> CLASS = PurgeType.class;
      public final char code;
      private PurgeType(char code) {
         this.code = code;
      }

      /**
       * An unknown character maps to NOTHING, the same as 'N', so a bad stored code never causes a
       * purge. This differs from the field default EVERYTHING.
       */
      public static PurgeType fromDB(char c) {
         switch (c) {
            case 'B': return CONSOLE_DATA;
            case 'D': return LOGS_AND_FILES;
            case 'E': return EVERYTHING;
            case 'F': return FILES;
            case 'L': return LOGS;
            case 'N': return NOTHING;
            default: return NOTHING;
         }
      }
      /**
       * These are the defaults, used unchanged only by EVERYTHING; the other constants override
       * some of them.
       */
      public boolean purgeBuild() { return true; }
      public boolean purgeLogs() { return true; }
      public boolean purgeFiles() { return true; }

      public static PurgeType fromObject(Object o) throws APIException {
         return ! (o instanceof String) ? null : TextUtils.toEnum(CLASS, (String) o);
      }
   }

   /**
    * This object is the "before" side and the argument is the "after" side. Each field is passed
    * under a fixed label, so renaming a label changes what callbacks receive.
    */
   public void diff(BuildClassDBO after, DiffCallback cb) {
      DiffContext diff = new DiffContext(cb);
      diff.diff("Name", getName(), after.getName());
      diff.diff("Level", getLevel(), after.getLevel());
      diff.diff("MaxBuilds", getMaxBuilds(), after.getMaxBuilds());
      diff.diff("PurgeRule", getPurgeRule(), after.getPurgeRule());
      diff.diff("PurgeDays", getPurgeDays(), after.getPurgeDays());
      diff.diff("PurgeType", getPurgeType(), after.getPurgeType());
      diff.diff("PurgeChain", getPurgeChainProjectUuid(), after.getPurgeChainProjectUuid());
      diff.diff("EnterChain", getEnterChainProjectUuid(), after.getEnterChainProjectUuid());
      diff.diff("ExitChain", getExitChainProjectUuid(), after.getExitChainProjectUuid());
   }

   @Override
   public String toString() {
      return new StringBuilder(256)
         .append(getClass().getSimpleName())
         .append("[uuid=").append(getUuid())
         .append(",name=").append(getName())
         .append(",level=").append(getLevel())
         .append(",maxBuilds=").append(getMaxBuilds())
         .append(",purgeRule=").append(getPurgeRule())
         .append(",purgeDays=").append(getPurgeDays())
         .append(",purgeType=").append(getPurgeType())
         .append(",purgeChainProjectUuid=").append(getPurgeChainProjectUuid())
         .append(",enterChainProjectUuid=").append(getEnterChainProjectUuid())
         .append(",exitChainProjectUuid=").append(getExitChainProjectUuid())
         .append(']')
         .toString();
   }

   /**
    * Position order is the wire layout: 0 uuid, 1 name, 2 level, 3 maxBuilds, 4 purgeRule, 5
    * purgeDays, 6 purgeType, 7 to 9 the purge, enter and exit chain UUIDs. fromArrayV1 reads the
    * same indexes, so both methods must change together.
    */
   private Object[] toArrayV1() {
      return new Object[]{
         getUuid(), getName(), getLevel(), getMaxBuilds(), getPurgeRule(),
         getPurgeDays(), getPurgeType(), getPurgeChainProjectUuid(),
         getEnterChainProjectUuid(), getExitChainProjectUuid()
      };
   }

   private BuildClassDBO fromArrayV1(Object[] data) throws APIException {
      // Checks the input against 10, the number of elements toArrayV1 produces, before any index
      // is read.
      checkArray(10, data);
      // The UUID falls back to null, while every later field falls back to its current value, so a
      // missing entry keeps the existing setting.
      setUuid(TextUtils.toString(data[0], null));
      setName(TextUtils.toString(data[1], getName()));
      setLevel(TextUtils.toInt(data[2], getLevel()));
      setMaxBuilds(TextUtils.toInt(data[3], getMaxBuilds()));
      // fromObject returns null for a non-String value, and the null-ignoring setter then keeps
      // the current rule.
      setPurgeRule(PurgeRule.fromObject(data[4]));
      setPurgeDays(TextUtils.toInt(data[5], getPurgeDays()));
      setPurgeType(PurgeType.fromObject(data[6]));
      setPurgeChainProjectUuid(TextUtils.toString(data[7], getPurgeChainProjectUuid()));
      setEnterChainProjectUuid(TextUtils.toString(data[8], getEnterChainProjectUuid()));
      setExitChainProjectUuid(TextUtils.toString(data[9], getExitChainProjectUuid()));
      return this;
   }

   public Object[] toArray() {
      return toArrayV1();
   }
   /**
    * The version argument is ignored, so every version gets the V1 layout.
    */
   public Object[] toArray(Version version) throws APIException {
      return toArrayV1();
   }
   public BuildClassDBO fromArray(Object[] data) throws APIException {
      return fromArrayV1(data);
   }
   /**
    * As with toArray, the version argument is ignored and the data is always read with the V1
    * layout.
    */
   public BuildClassDBO fromArray(Object[] data, Version version) throws APIException {
      return fromArrayV1(data);
   }
}
