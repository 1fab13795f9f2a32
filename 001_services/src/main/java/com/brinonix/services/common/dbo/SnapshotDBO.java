package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * A named snapshot, keyed by UUID, that records its creator, creation time and an optional
 * comment.
 */
public final class SnapshotDBO
	extends UUIDKeyedDBObject<SnapshotDBO> implements Diffable<SnapshotDBO> {

	public static final String TYPE_KEY = "Snapshot";

	/**
	 * A fixed UUID string reserved for the base snapshot.
	 */
	public static final String BASE_SNAPSHOT_UUID = "!Snapshot";

	@Override
	public String getTypeKey() { return TYPE_KEY; }

	@Override
	public boolean isLive() { return ! TextUtils.isEmpty(this.getUuid()); }

	
	// Members
	private String comment;
	private int created;
	private String name;
	private String userUuid;
	/**
	 * The comment key is not part of the array layout, so toArray and fromArray neither store nor
	 * restore it. It is used only when diffing.
	 */
	private String commentKey;


	// Ctr
	public SnapshotDBO() {
		super();
	}

	
	// Getters and setters

	/**
	 * Returns a snapshot comment, if available, or <code>null</code>.
	 * @see #getCommentKey()
	 */
	public String getComment() {
		return this.comment;
	}
	
	/**
	 * Returns the comment key.
	 * @see #getComment()
	 */
	public String getCommentKey() {
		return this.commentKey;
	}

	/**
	 * Returns the creation time.
	 */
	public int getCreated() {
		return this.created;
	}

	/**
	 * Returns the snapshot name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the UUID of the creator.
	 */
	public String getUserUuid() {
		return this.userUuid;
	}

	/**
	 * Set or update a snapshot comment.
	 * @see #setCommentKey(String)
	 */
	public void setComment(final String newComment) {
		this.comment = newComment;
	}

	/**
	 * Set or update the comment key.
	 * @see #setComment(String)
	 */
	public void setCommentKey(final String newCommentKey) {
		this.commentKey = newCommentKey;
	}

	/**
	 * Set the creation time.
	 */
	public void setCreated(final int newCreated) {
		this.created = newCreated;
	}

	/**
	 * Set the name.
	 */
	public void setName(String newName) {
		this.name = newName;
	}

	/**
	 * Set the UUID of the creator.
	 */
	public void setUserUuid(final String newUserUuid) {
		this.userUuid = newUserUuid;
	}

	
	@Override
	public void diff(final SnapshotDBO after, final DiffCallback cb) {
		
		final DiffContext diff = new DiffContext(cb);
		
		// Full name monitored
		diff.diff("Name", this.getName(), after.getName());

		// User UUID changes monitored
		diff.diff("User", this.getUserUuid(), after.getUserUuid());

		// Comment change
		if (this.getComment() != null && after.getComment() != null) {
			// A tokenized comparison is used only when both sides carry comment text. If either
			// comment is null, the comment keys are compared instead.
			diff.diffTokenized(
				"Comment", this.getComment(), after.getComment());
		} else {
			diff.diff("Comment", this.getCommentKey(), after.getCommentKey());
		}
	}
	
	
	@Override
	public String toString() {
		
		return (new StringBuilder(128))
			.append(this.getClass().getSimpleName()).append('[')
			.append("uuid=").append(this.getUuid())
			.append(",comment").append('=').append(this.getComment())
			.append(",created").append('=').append(this.getCreated())
			.append(",name").append('=').append(this.getName())
			.append(",userUuid").append('=').append(this.getUserUuid())
			.append(']')
			.toString();
	}

	/**
	 * Accessor for DB binding.
	 * @return an array of this object's values.
	 */
	private Object[] toArrayV1() {
		
		// The order is uuid, comment, created, name, userUuid, matching indexes 0 to 4 in
		// fromArrayV1.
		return new Object[] {
			this.getUuid(),
			this.getComment(),
			Integer.valueOf(this.getCreated()),
			this.getName(),
			this.getUserUuid()
			};
	}
	
	/**
	 * Mutator for DB binding.
	 * @param data result row as a DB backing array
	 * @return <code>this</code>, for chaining
	 */
	private SnapshotDBO fromArrayV1(final Object[] data) throws APIException {
		
		// Five values are expected, one for each entry written by toArrayV1.
		checkArray(5, data);
				
		this.setUuid(
			TextUtils.toString(data[0], this.getUuid()));					// uuid
		this.setComment(
			TextUtils.toString(data[1], this.getComment()));				// comment
		this.setCreated(
			TextUtils.toInt(data[2], this.getCreated()));					// created
		this.setName(
			TextUtils.toString(data[3], this.getName()));					// name
		this.setUserUuid(
			TextUtils.toString(data[4], this.getUserUuid()));				// userUuid

		return this;
	}
	

	@Override
	public Object[] toArray() {
		return this.toArrayV1();
	} 

	
	@Override
	public Object[] toArray(final Version version) {
		return this.toArrayV1();
	} 

	
	@Override
	public SnapshotDBO fromArray(final Object[] data) throws APIException {
		return this.fromArrayV1(data);
	}
	
	
	@Override
	public SnapshotDBO fromArray(final Object[] data, final Version version) throws APIException {
		return this.fromArrayV1(data);
	}
}
