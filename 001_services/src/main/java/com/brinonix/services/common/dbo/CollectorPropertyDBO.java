/*
 * Holds one property row of a collector: a parent collector uuid, a sequence number, a name, a
 * value, an optional regex, a Type, and an included uuid. Instances move to and from storage as a
 * flat eight-slot Object array. toArray and fromArray share one fixed slot order, whatever Version
 * they are given. diff reports changes in five of the fields to a callback, and clone makes a copy
 * that has no uuid. SORT_BY_PROPERTY_NAME orders lists by property name.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.Comparator;

// NOTE: AUDIT_KEY_COLLECTOR_PROPERTY_NAME is the name of the property for the collector with
// uuid AUDIT_KEY_COLLECTOR_PROPERTY_UUID.

public final class CollectorPropertyDBO extends UUIDKeyedDBObject<CollectorPropertyDBO> implements Cloneable, Diffable<CollectorPropertyDBO> {

   /**
    * Names of the built-in properties. fromObject converts its argument through TextUtils.toEnum
    * against CLASS. Because fromObject is an instance method, it has to be called on an existing
    * constant.
    */
   public enum BuiltIn {
      CPU_ARCH,
      CPU_LOAD,
      CPU_LOAD1,
      CPU_LOAD5,
      CPU_LOAD15,
      CPU_MHZ,
      CPU_MANUFACTURER,
      CPU_MODEL,
      CPU_SERIAL,
      DISK_FREE,
      DISK_TOTAL,
      MEM_FREE,
      MEM_LOAD,
      MEM_PAGESIZE,
      MEM_TOTAL,
      NET_FQDN,
      NET_IFACE,
      NET_IPV,
      NET_IPV4,
      NET_IPV6,
      NET_HWADDR,
      NET_SPEED,
      NUM_CPU,
      OS_HOSTID,
      OS_MACHINE,
      OS_RELEASE,
      OS_SYSNAME,
      OS_VERSION,
      WIN_SERVICEPACK;

      public static final Class<BuiltIn> CLASS = BuiltIn.class;

      public BuiltIn fromObject(Object object)
            throws APIException {
         return TextUtils.toEnum(CLASS, object);
      }
   }

   /**
    * Each constant carries a one-character code for storage. fromDB maps a code back to its
    * constant, and fromObject converts a general object through TextUtils.toEnum.
    */
   public enum Type {
      USER_SET('S'),
      BUILT_IN('B'),
      INCLUDE('I'),
      RUN_COMMAND('R');

      public final char code;

      private Type(char code) {
         this.code = code;
      }

      public static Type fromDB(char c)
            throws APIException {
         switch (c) {
         case 'S': return USER_SET;
         case 'B': return BUILT_IN;
         case 'I': return INCLUDE;
         case 'R': return RUN_COMMAND;
         default: throw APIException.badEnum(CollectorPropertyDBO.Type.class, String.valueOf(c));
         }
      }

      public static Type fromObject(Object object)
            throws APIException {
         return TextUtils.toEnum(CollectorPropertyDBO.Type.class, object);
      }
   }

   public String getTypeKey() {
      return TYPE_KEY;
   }

   /**
    * Live means a non-empty uuid is present. This reads the inherited uuid field directly instead
    * of going through getUuid().
    */
   public boolean isLive() {
      return !TextUtils.isEmpty(this.uuid);
   }

   // ------------------------------------------------------------------------
   // Statics
   // ------------------------------------------------------------------------
   public static final String TYPE_KEY = "CollectorProp";

   public static final String AUDIT_KEY_COLLECTOR_PROPERTY_UUID = "sxCollectorPropertyUuid";
   public static final String AUDIT_KEY_COLLECTOR_PROPERTY_NAME = "sxCollectorPropertyName";

   /**
    * Rejects an empty uuid. The exception is built from TYPE_KEY and the offending value.
    */
   public static void sanityCheck(String uuid) throws APIException {
      if (TextUtils.isEmpty(uuid))
         throw APIException.invalid(TYPE_KEY, uuid);
   }

   /**
    * Sequence ids must be at least 1: a value of 0 or -3 throws badIndex, while 1 passes.
    */
   public static void sanityCheck(int thisSequenceId) throws APIException {
      if (thisSequenceId <= 0) {
         throw APIException.badIndex(thisSequenceId);
      }
   }

   public static final Class<CollectorPropertyDBO> CLASS = CollectorPropertyDBO.class;

   /**
    * Compares with String.compareTo, so the order is case-sensitive by UTF-16 code unit: "Zeta"
    * sorts before "alpha". Both names must be non-null, because a null on either side ends in a
    * NullPointerException.
    */
   public static final Comparator<CollectorPropertyDBO> SORT_BY_PROPERTY_NAME =
      new Comparator<CollectorPropertyDBO>() {

         public int compare(CollectorPropertyDBO cp1, CollectorPropertyDBO cp2) {
            return cp1.getPropertyName().compareTo(cp2.getPropertyName());
         }
   };

   // ------------------------------------------------------------------------
   // Fields
   // ------------------------------------------------------------------------
   private String parentCollectorUuid = null;
   /**
    * Starts at 0, a value sanityCheck(int) would reject, so a real sequence number must be set
    * before that check can pass.
    */
   private int sequenceNumber = 0;
   private String propertyName = null;
   private String propertyValue = null;
   private String regex = null;
   private Type type = null;
   private String includedUuid = null;

   // ------------------------------------------------------------------------
   // Constructors
   // ------------------------------------------------------------------------
   public CollectorPropertyDBO() {
   }

   /**
    * Fills every field except uuid through the setters, so uuid keeps whatever value the base
    * class starts with.
    */
   public CollectorPropertyDBO(String newParentCollectorUuid,
                               String newPropertyName,
                               String newPropertyValue,
                               Type newType,
                               String newRegEx,
                               int newSequence,
                               String newIncludedUuid) {
      setParentCollectorUuid(newParentCollectorUuid);
      setPropertyName(newPropertyName);
      setPropertyValue(newPropertyValue);
      setType(newType);
      setRegex(newRegEx);
      setSequenceNumber(newSequence);
      setIncludedUuid(newIncludedUuid);
   }

   // ------------------------------------------------------------------------
   // Accessors
   // ------------------------------------------------------------------------
   public String getIncludedUuid() {
      return includedUuid;
   }

   public String getParentCollectorUuid() {
      return parentCollectorUuid;
   }

   public String getPropertyName() {
      return propertyName;
   }

   public String getPropertyValue() {
      return propertyValue;
   }

   public String getRegex() {
      return regex;
   }

   public Type getType() {
      return type;
   }

   public int getSequenceNumber() {
      return sequenceNumber;
   }

   public void setIncludedUuid(String includesStr) {
      this.includedUuid = includesStr;
   }

   public void setParentCollectorUuid(String newParentCollectorUuid) {
      this.parentCollectorUuid = newParentCollectorUuid;
   }

   public void setPropertyName(String propertyName) {
      this.propertyName = propertyName;
   }

   public void setPropertyValue(String propertyValue) {
      this.propertyValue = propertyValue;
   }

   public void setRegex(String regex) {
      this.regex = regex;
   }

   public void setType(Type newType) {
      this.type = newType;
   }

   public void setSequenceNumber(int newSequence) {
      this.sequenceNumber = newSequence;
   }

   // ------------------------------------------------------------------------
   // Public methods
   // ------------------------------------------------------------------------
   public CollectorPropertyDBO clone() {
      // Builds a new object field by field instead of calling super.clone(), and sets uuid to null
      // so the copy does not carry the original's identity. The String fields are shared between
      // original and copy, which does no harm because strings are immutable.
      CollectorPropertyDBO prop = new CollectorPropertyDBO();
      prop.setUuid(null);
      prop.setParentCollectorUuid(getParentCollectorUuid());
      prop.setSequenceNumber(getSequenceNumber());
      prop.setPropertyName(getPropertyName());
      prop.setPropertyValue(getPropertyValue());
      prop.setRegex(getRegex());
      prop.setType(getType());
      prop.setIncludedUuid(getIncludedUuid());
      return prop;
   }

   /**
    * Passes five fields, in a fixed order, to a DiffContext built on cb. Uuid, parent collector
    * uuid and sequence number are never passed, so a change confined to those fields produces
    * nothing from this method.
    */
   public void diff(CollectorPropertyDBO after, DiffCallback cb) {
      DiffContext diff = new DiffContext(cb);
      diff.diff("Name",                getPropertyName(),     after.getPropertyName());
      diff.diff("Value",               getPropertyValue(),    after.getPropertyValue());
      diff.diff("Regex",               getRegex(),            after.getRegex());
      diff.diff("Type",                getType(),             after.getType());
      diff.diff("IncludedCollector",   getIncludedUuid(),     after.getIncludedUuid());
   }

   public String toString() {
      return new StringBuilder(128)
         .append(getClass().getSimpleName())
         .append("[uuid=").append(getUuid())
         .append(",parentCollectorUuid=").append(getParentCollectorUuid())
         .append(",seqNumber=").append(getSequenceNumber())
         .append(",propName=").append(getPropertyName())
         .append(",propValue=").append(getPropertyValue())
         .append(",regex=").append(getRegex())
         .append(",type=").append(getType())
         .append(",includedUuid=").append(getIncludedUuid())
         .append(']')
         .toString();
   }

   // ------------------------------------------------------------------------
   // Object SPI
   // ------------------------------------------------------------------------
   private Object[] toArrayV1() {
      // This slot order is the storage contract shared with fromArrayV1: uuid, parent, sequence,
      // name, value, regex, type, included uuid. Type goes in as the enum object, not as its char
      // code.
      return new Object[] {
         getUuid(),
         getParentCollectorUuid(),
         getSequenceNumber(),
         getPropertyName(),
         getPropertyValue(),
         getRegex(),
         getType(),
         getIncludedUuid()
      };
   }

   private CollectorPropertyDBO fromArrayV1(Object[] data)
         throws APIException {
      // Checks the array against the expected eight slots before any index is read.
      checkArray(8, data);
      int index = 0;
      // Each slot is converted with the field's current value as the second argument. The
      // post-increment walks index 0 to 7 in exactly the order toArrayV1 writes them.
      setUuid(TextUtils.toString(data[index++], getUuid()));
      setParentCollectorUuid(TextUtils.toString(data[index++], getParentCollectorUuid()));
      setSequenceNumber(TextUtils.toInt(data[index++], getSequenceNumber()));
      setPropertyName(TextUtils.toString(data[index++], getPropertyName()));
      setPropertyValue(TextUtils.toString(data[index++], getPropertyValue()));
      setRegex(TextUtils.toString(data[index++], getRegex()));
      // Type is the only slot converted without the current value, so whatever Type.fromObject
      // returns replaces the field.
      setType(Type.fromObject(data[index++]));
      setIncludedUuid(TextUtils.toString(data[index++], getIncludedUuid()));
      return this;
   }

   public Object[] toArray() { return toArrayV1(); }
   /**
    * There is only one layout, so the version is ignored, and both overloads here and at fromArray
    * write and read the same eight slots.
    */
   public Object[] toArray(Version version) { return toArrayV1(); }

   public CollectorPropertyDBO fromArray(Object[] data)
         throws APIException {
      return fromArrayV1(data);
   }

   public CollectorPropertyDBO fromArray(Object[] data, Version version)
         throws APIException {
      return fromArrayV1(data);
   }
}
