/*
 * Client-side wrapper that keeps one NoteDBO record and reads or changes notes on the service
 * through an APIClientConnection. Every operation follows the same order on the shared connection:
 * conn.request with a command, writeEntry for each parameter, then conn.call, whose response is
 * read by key ("note.DBO" for one record, "note.LIST" for several). Static finders build new Note
 * objects from the response, while create and update send the held record and then swap in the
 * copy the server returns. Getters and setters only touch the local record, so changes reach the
 * server only through create or update.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.dbo.NoteDBO;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Note {
    public static final Class<Note> CLASS = Note.class;
    private final APIClientConnection conn;
    private NoteDBO note;

    /**
     * Gives a blank record to fill through the setters before calling create.
     */
    public Note(APIClientConnection conn) {
        this(conn, null);
    }

    /**
     * Finders pass in a record parsed from a response; a null record is replaced by a fresh
     * NoteDBO, so the delegating getters and setters never meet a null field.
     */
    private Note(APIClientConnection conn, NoteDBO note) {
        if (note == null) {
            note = new NoteDBO();
        }
        this.conn = conn;
        this.note = note;
    }

    /**
     * Puts the record the server returned after create or update in place and returns this for
     * chaining; when the response held no record, the local one is kept as it was.
     */
    private Note wrap(NoteDBO note) {
        if (note != null) {
            this.note = note;
        }
        return this;
    }

    public static List<Note> findAll(APIClientConnection conn) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_NOTE_FIND_ALL);
        return getList(conn, conn.call());
    }

    /**
     * Returns null rather than throwing when the response carries no note.DBO entry.
     */
    public static Note findByUuid(APIClientConnection conn, String uuid) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_NOTE_FIND_ID);
        conn.writeEntry("note.uuid", uuid);
        return readNote(conn, conn.call());
    }

    /**
     * Returns the server's filtered result as a QueryResponse, without wrapping its entries in
     * Note objects.
     */
    public static QueryResponse findFiltered(APIClientConnection conn, QueryFilter filter) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_NOTE_FIND_FILTERED);
        conn.writeEntry("sql.filter", filter);
        return conn.call().getFilterResults("note.LIST");
    }

    public static List<Note> findByTarget(APIClientConnection conn, String targetUUID) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_NOTE_FIND_TARGET);
        conn.writeEntry("note.target.uuid", targetUUID);
        return getList(conn, conn.call());
    }

    /**
     * The record must pass checkDead before anything is sent; the whole record goes out under
     * note.DBO and the server's copy, if any, replaces it.
     */
    public Note create() throws java.io.IOException, ServiceException {
        note.checkDead();
        conn.request(APIConstants.COMMAND_NOTE_ADD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * Same path as create, but the record must pass checkLive first.
     */
    public Note update() throws java.io.IOException, ServiceException {
        note.checkLive();
        conn.request(APIConstants.COMMAND_NOTE_UPD);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    /**
     * The server delete runs first and the uuid is cleared only after it returns, so a failed call
     * leaves the local record unchanged.
     */
    public void delete() throws java.io.IOException, ServiceException {
        note.checkLive();
        deleteByUuid(conn, note.getUuid());
        note.setUuid(null);
    }

    /**
     * An empty uuid is rejected before conn.request, so no command is started on the connection.
     */
    public static void deleteByUuid(APIClientConnection conn, String uuid) throws java.io.IOException, ServiceException {

        if (TextUtils.isEmpty(uuid)) {
            throw APIException.invalid("Note", "ID");
        }
        conn.request(APIConstants.COMMAND_NOTE_DEL);
        conn.writeEntry("note.uuid", uuid);
        conn.call();
    }

    private static Note readNote(APIClientConnection conn, APIRequest req) throws APIException {
        NoteDBO note = readDBO(req);
        return (note != null) ? new Note(conn, note) : null;
    }

    private static NoteDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("note.DBO");
        return (data == null) ? null : new NoteDBO().fromArray(data);
    }

    private void writeDBO() throws java.io.IOException {
        conn.writeEntry("note.DBO", note);
    }

    /**
     * A missing note.LIST gives an empty list; otherwise each element must be an Object[] that
     * fromArray turns into a record, so a response holding three arrays yields three Notes that
     * share conn.
     */
    private static List<Note> getList(APIClientConnection conn, APIRequest resp) throws APIException {
        Object[] list = resp.getArray("note.LIST");
        if (list == null) {
            return new ArrayList();
        }
        List notes = new ArrayList(list.length);
        for (Object note : list) {
            notes.add(new Note(conn, new NoteDBO().fromArray((Object[]) note)));
        }
        return notes;
    }

    public String getUuid() {
        return note.getUuid();
    }

    public int getCreatedTimestamp() {
        return note.getCreatedTimestamp();
    }

    public String getUserId() {
        return note.getUserId();
    }

    public String getType() {
        return note.getType();
    }

    public String getProjectUuid() {
        return note.getProjectUuid();
    }

    public String getTargetId() {
        return note.getTargetId();
    }

    public String getDataText() {
        return note.getDataText();
    }

    public void setUserId(String newUserId) {
        note.setUserId(newUserId);
    }

    public void setType(String newType) {
        note.setType(newType);
    }

    public void setProjectUuid(String newProjectUuid) {
        note.setProjectUuid(newProjectUuid);
    }

    public void setTargetId(String newTargetId) {
        note.setTargetId(newTargetId);
    }

    public void setDataText(String newDataText) {
        note.setDataText(newDataText);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(note.toString()).append("]");
        return builder.toString();
    }
}
