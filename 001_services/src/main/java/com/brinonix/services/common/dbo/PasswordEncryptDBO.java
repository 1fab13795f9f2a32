/*
 * Describes one registered password-encryption implementation: an alias, the Java class name that
 * implements it, a description, an environment id, a level, an active flag and a modification
 * stamp. Instances are keyed by UUID and count as live once that UUID is non-empty. The record
 * converts to and from an eight-slot Object array, and every version overload uses that layout.
 * diff reports user-visible changes to a callback, and sanityCheck rejects a blank implementation
 * class name.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class PasswordEncryptDBO extends UUIDKeyedDBObject<PasswordEncryptDBO> implements Diffable<PasswordEncryptDBO>  {

    public static final String TYPE_KEY = "PasswordEncrypt";

    public static final char YES = 'Y';
    public static final char NO  = 'N';

    @Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		return !TextUtils.isEmpty( this.getUuid() );
    }

    /**
     * These defaults hold for a new record until setters or fromArray replace them: active, level
     * 5, modified 0.
     */
    private boolean active      = true;
    private String  alias       = null;
    private String  javaClassName= null;
    private String  description = null;
    private String  environmentId= null;
    private int     level       = 5;
    private long    modified    = 0;

    public boolean getActive()      { return active;      }
    public String  getAlias()       { return alias;       }
    public String  getJavaClassName() { return javaClassName; }
    public String  getDescription() { return description; }
    public String  getEnvironmentId() { return environmentId; }
    public int     getLevel()       { return level;       }
    public long    getModified()    { return modified;    }

    public void setActive(      boolean       _active)      { active      = _active;       }
    public void setAlias(       String        _alias)       { alias       = _alias;        }
    public void setJavaClassName( String      _javaClassName) { javaClassName = _javaClassName;}
    public void setDescription( String        _description) { description = _description;  }
    public void setEnvironmentId( String        _environmentId) { environmentId = _environmentId;  }
    public void setLevel(       int           _level)       { level       = _level;        }
    public void setModified(    long          _modified)    { modified    = _modified;     }

    static public void sanityCheck( String className) throws APIException {
        // The rejected name is passed into the exception along with the error key.
        if(TextUtils.isEmpty( className))
            throw new APIException( "PasswordEncryptBadImplementation", className);
    }
        
    /**
     * The uuid and the modified stamp are left out, so a change to the stamp alone produces no
     * diff callbacks.
     */
    public void diff(PasswordEncryptDBO after, DiffCallback cb) {
        DiffContext diff = new DiffContext(cb);
        diff.diff(      "Active"     , this.getActive()        , after.getActive());
        diff.diff(      "Alias"      , this.getAlias()         , after.getAlias());
        diff.diff(      "ClassName"  , this.getJavaClassName()   , after.getJavaClassName());
        // The description is the only field compared token by token; the others are compared as
        // whole values.
        diff.diffTokenized(    "Description", this.getDescription(), after.getDescription());
        diff.diff(      "Environment", this.getEnvironmentId(), after.getEnvironmentId());
        diff.diff(      "Level"      , this.getLevel()         , after.getLevel());
    }

    @Override
    public String toString() {
        return new StringBuilder(128)
        .append( getClass().getSimpleName() ).append( "[uuid=" ).append( this.getUuid() )
        .append( ",active="  ).append( this.getActive() )
        .append( ",alias="   ).append( this.getAlias() )
        .append( ",className=" ).append( this.getJavaClassName() )
        .append( ",description=" ).append( this.getDescription() )
        .append( ",environmentId=" ).append( this.getEnvironmentId() )
        .append( ",level="   ).append( this.getLevel() )
        .append( ",modified=").append( this.getModified() )
        .append( ']' ).toString();        
    }

    /**
     * The slot order must match fromArrayV1: uuid, active, alias, class name, description,
     * environment, level, modified.
     */
    private Object[] toArrayV1() {
        return new Object[] {
          this.getUuid()
        , this.getActive()
        , this.getAlias()
        , this.getJavaClassName()
        , this.getDescription()
        , this.getEnvironmentId()
        , this.getLevel()
        , this.getModified()
        };
    }

    private PasswordEncryptDBO fromArrayV1(Object[] obj) throws APIException {
        // The count 8 matches the entries toArrayV1 writes.
        checkArray( 8, obj );
        
        setUuid(        TextUtils.toString(obj[0],this.getUuid()));
        // Each slot is converted to its field type, with the field's current value passed as the
        // fallback argument.
        setActive(      TextUtils.toBoolean(obj[1],this.getActive()));
        setAlias(       TextUtils.toString(obj[2],this.getAlias()));
        setJavaClassName(TextUtils.toString(obj[3],this.getJavaClassName()));
        setDescription( TextUtils.toString(obj[4],this.getDescription()));
        setEnvironmentId( TextUtils.toString(obj[5],this.getEnvironmentId()));
        setLevel(       TextUtils.toInt(   obj[6],this.getLevel()));
        setModified(    TextUtils.toLong(  obj[7],this.getModified()));

        return this;
    }
    
    @Override public Object[] toArray()                                 { return toArrayV1(); }
    /**
     * The version argument is ignored; every overload uses the V1 layout.
     */
    @Override public Object[] toArray( Version surrogate )              { return toArrayV1(); }
    @Override public PasswordEncryptDBO fromArray( Object[] obj )                   throws APIException { return fromArrayV1(obj); }
    @Override public PasswordEncryptDBO fromArray( Object[] obj, Version surrogate) throws APIException { return fromArrayV1(obj); }
}
