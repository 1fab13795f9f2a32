/*
 * Holds one note record: who wrote it, which project and target it is attached to, its kind and
 * its text, plus a UUID key and a creation time in seconds. The record converts to and from a
 * fixed seven-slot Object array, and every version overload uses that one layout. diff reports
 * field-level changes between two notes to a callback. NoteType maps the kind string kept in the
 * type field to an enum value. sanityCheckTarget validates a target id before it is used
 * elsewhere.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class NoteDBO extends UUIDKeyedDBObject<NoteDBO> implements Diffable<NoteDBO>  {

    public static final String AUDIT_KEY_NOTE_UUID = "sxNoteUuid";
    public static final String AUDIT_KEY_NOTE_TEXT_NEW = "snNoteText";
    public static final String AUDIT_KEY_NOTE_TEXT_OLD = "soNoteText";

    public static final String TYPE_KEY = "Note";

    @Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		// A note counts as live once it carries a UUID that TextUtils.isEmpty does not report as
		// empty. A freshly constructed note has no UUID yet.
		return !TextUtils.isEmpty( this.getUuid() );
	}

    /**
     * The 0 default is replaced in the constructor, so a new note carries its construction time
     * until fromArray or the setter overwrites it.
     */
    private int    createdTimestamp = 0;
    private String userId           = null;
    /**
     * The kind is held as a string; the empty default decodes through NoteType.fromDB to NONE.
     */
    private String type             = "";
    private String projectUuid      = null;
    private String targetId         = null;
    /**
     * dataKey is not part of the array form; within this class it is read only by diff, when
     * either text is null.
     */
    private String dataKey          = "";
    private String dataText         = "";

    public NoteDBO() {
    	super();
    	// creation time in seconds since the epoch
    	createdTimestamp = (int) ( System.currentTimeMillis() / 1000L );
    }

	public int    getCreatedTimestamp() { return createdTimestamp; }
	public String getDataKey()          { return dataKey;          }
	public String getDataText()         { return dataText;         }
	public String getProjectUuid()      { return projectUuid;      }
	public String getTargetId()         { return targetId;         }
	@Deprecated
	public String getType()             { return type;             }
	/**
	 * The enum is decoded from the stored string on every call, so values set through setType and
	 * setNoteType read back the same way.
	 */
	public NoteType getNoteType()       { return NoteType.fromDB( type ); }
	public String getUserId()           { return userId;           }

	public void setCreatedTimestamp( int _createdTimestamp ) { createdTimestamp = _createdTimestamp; }
	public void setDataKey         ( String _dataKey         ) { dataKey          = _dataKey;          }
	public void setDataText        ( String _dataText        ) { dataText         = _dataText;         }
	public void setProjectUuid     ( String newProjectUuid   ) { projectUuid      = newProjectUuid;    }
	public void setTargetId        ( String _targetId        ) { targetId         = _targetId;         }
	@Deprecated
	public void setType            ( String _type            ) { type             = _type;             }
	/**
	 * The enum's name is stored, and for the four named kinds it equals their type string. NONE
	 * stores "NONE", which fromDB still decodes to NONE because it matches no other kind.
	 */
	public void setNoteType        ( NoteType _noteType      ) { type = _noteType.toString();          }
	public void setUserId          ( String _userId          ) { userId           = _userId;           }

	static public void sanityCheckTarget(String obj) throws APIException {
		// A null target is accepted; only a non-null value that TextUtils.isEmpty reports as empty
		// is rejected.
		if (obj != null && TextUtils.isEmpty(obj))
			throw APIException.invalid(TYPE_KEY, "NoteTargetID");

	}

	public void diff(NoteDBO after, DiffCallback cb) {
		DiffContext diff = new DiffContext(cb);
		diff.diff("User"   , this.getUserId   (), after.getUserId());
		diff.diff("Type"   , this.getNoteType (), after.getNoteType());
		diff.diff("Project", this.getProjectUuid(), after.getProjectUuid());
		diff.diff("Target" , this.getTargetId (), after.getTargetId());
		// Text is compared token by token when both sides have text. Otherwise the data keys are
		// compared under the same "Text" label.
		if (getDataText() != null && after.getDataText() != null)
			diff.diffTokenized("Text", this.getDataText(), after.getDataText());
		else
			diff.diff("Text", this.getDataKey(), after.getDataKey());
	}
	@Override
	public String toString() {
		return new StringBuilder(256)
		.append( TYPE_KEY      ).append("uuid="                                          ).append( this.getUuid() )
		.append("created="     ).append( this.getCreatedTimestamp()                      )
		.append("userId="      ).append( this.getUserId()                                )
		.append("type="        ).append( this.getNoteType()                              )
		.append("projectUuid=" ).append( this.getProjectUuid()                           )
		.append("targetUuid="  ).append( this.getTargetId()                              )
		.append( "dataText="   ).append( this.getDataText()                              )
		.append( ']'           ).toString();
	}

	/**
	 * The slot order here must match fromArrayV1 index for index: uuid, created, user, kind,
	 * project, target, text.
	 */
	private Object[] toArrayV1() {
		return new Object[] {
		  getUuid()
		, getCreatedTimestamp()
		, getUserId()
        , getNoteType()
		, getProjectUuid()
		, getTargetId()
		, getDataText()
		};
	}

	private NoteDBO fromArrayV1(Object[] obj) throws APIException {
		// The expected count 7 matches the seven entries toArrayV1 writes.
		checkArray( 7, obj );
		setUuid                    (TextUtils.toString(obj[0],this.getUuid()                    ));
		setCreatedTimestamp        (TextUtils.toInt   (obj[1],this.getCreatedTimestamp()        ));
		setUserId                  (TextUtils.toString(obj[2],this.getUserId()                  ));
		// The kind slot is decoded with NoteType.fromObject and, unlike the other slots, gets no
		// fallback from the current value.
		setNoteType                (NoteType.fromObject(obj[3]));
		setProjectUuid             (TextUtils.toString(obj[4],this.getProjectUuid()             ));
		setTargetId                (TextUtils.toString(obj[5],this.getTargetId()                ));
		setDataText                (TextUtils.toString(obj[6],this.getDataText()                ));
		return this;
	}

	@Override public Object[]  toArray()                                    { return toArrayV1(); }
	/**
	 * The version argument is ignored; every overload uses the V1 layout.
	 */
	@Override public Object[]  toArray( Version surrogate ) throws APIException { return toArrayV1(); }
	@Override public NoteDBO fromArray( Object[] obj )                   throws APIException { return fromArrayV1(obj); }
	@Override public NoteDBO fromArray( Object[] obj, Version surrogate) throws APIException { return fromArrayV1(obj); }

    public enum NoteType {
        Project("Project"),
        ProjectRun("ProjectRun"),
        ProjectStep("ProjectStep"),
        ServerNote("ServerNote"),
        NONE("");

        private String type;

        NoteType(String str) {
            this.type = str;
        }

        /**
         * The stored string is matched against each named kind in turn. Anything else, including
         * null and "NONE", yields NONE; for example "ProjectStep" returns ProjectStep.
         */
        static public NoteType fromDB(String str) {
            if (Project.type.equals(str))
                return Project;
            else if (ProjectRun.type.equals(str))
                return ProjectRun;
            else if (ProjectStep.type.equals(str))
                return ProjectStep;
            else if (ServerNote.type.equals(str))
                return ServerNote;
            else
                return NONE;
        }

        static public final Class<NoteType> CLASS = NoteType.class;

        /**
         * Converts a serialized slot value to a constant through TextUtils.toEnum with this enum's
         * class.
         */
        static public NoteType fromObject(Object obj) throws APIException {
            return TextUtils.toEnum(CLASS, obj);
        }
    }
}
