/*
 * Client-side wrapper around one interface record, exchanged with the service through the same
 * request, writeEntry and call sequence. The record's data text is kept in a separate field: the
 * constructor and wrap move it out of the record, and setDataText puts it back so the next create
 * or update sends it. Static finders build adaptors from "interface.DBO" or "interface.LIST",
 * giving null when that key is absent. Create and update replace the held record with the one
 * returned.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.InterfaceDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Adaptor {
  private InterfaceDBO face;
  private final APIClientConnection conn;
  private String dataText;

  public Adaptor(APIClientConnection conn) {
	  this(conn, null);
  }
  
  private Adaptor(APIClientConnection conn, InterfaceDBO face) {
    if(face == null) face = new InterfaceDBO();
    this.conn = conn;
    this.face = face;
    this.dataText = face.getDataText();
    face.setDataText(null); // the data text is kept outside the dbo
  }

  private Adaptor wrap(InterfaceDBO newFace) {
    if(newFace != null) { // a missing result leaves this adaptor unchanged
      this.face = newFace;
      // Only a returned record that carries data text replaces the stored text; if the response
      // omits it, the previous text stays readable through getDataText.
      if(face.getDataText() != null) {
        this.dataText = face.getDataText();
        face.setDataText(null);
      }
    }
    return this;
  }

  public static List<Adaptor> findAll(APIClientConnection conn) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_FIND_ALL);
    return getList(conn, conn.call());
  }

  @Deprecated
  public static Adaptor findById(APIClientConnection conn, String name) throws IOException, ServiceException {
    return findByName(conn, name);
  }
  
  public static Adaptor findByName(APIClientConnection conn, String name) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_FIND_NAME);
    conn.writeEntry("interface.name", name);
    // Null when the response has no "interface.DBO".
    return readAdaptor(conn, conn.call());
  }
  
  public static Adaptor findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_FIND_UUID);
    conn.writeEntry("interface.uuid", uuid);
    return readAdaptor(conn, conn.call());
  }

  public static String findTemplateUuidByName(APIClientConnection conn, String name) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_FIND_TEMPLATE);
    conn.writeEntry("interface.template.name", name);
    return conn.call().getString("interface.template.id");
  }
  
  public static String findTemplateNameByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_FIND_TEMPLATE_NAME);
    conn.writeEntry("interface.template.id", uuid);
    return conn.call().getString("interface.template.name");
  }
  
  public static String findTemplatePayloadByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_FIND_TEMPLATE_PAYLOAD_BY_UUID);
    conn.writeEntry("interface.template.id", uuid);
    return conn.call().getString("interface.template.payload");
  }

  public static List<String> listTemplateIds(APIClientConnection conn) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_LIST_TEMPLATES);
    APIRequest resp = conn.call();
    Object[] list = resp.getArray("interface.template.id.LIST");
    
    // Returns null rather than an empty list when the key is missing; each entry is cast to
    // String.
    if(list == null)
      return null;
    List<String> ids = new ArrayList<String>(list.length);
    for(Object id : list)
      ids.add((String)id);
    return ids;
  }
  
  public Adaptor create() throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_ADD);
    writeDBO();
    // Wraps the returned record into this same adaptor; with no "interface.DBO" in the response
    // the local record stays as it was.
    return wrap(readDBO(conn.call()));
  }

  public Adaptor update() throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_ADAPTOR_UPD);
    writeDBO();
    return wrap(readDBO(conn.call()));
  }

  public void delete() throws IOException, ServiceException {
    // Nothing is sent for a record that is not live, so deleting an unsaved adaptor does nothing;
    // the local record is not changed afterwards.
    if (face.isLive()) {
      conn.request(APIConstants.COMMAND_ADAPTOR_DEL);
      conn.writeEntry("interface.uuid", face.getUuid());
      conn.call();
    }
  }

  @Deprecated
  public static void deleteById(APIClientConnection conn, String interfaceId) throws IOException, ServiceException {
    // Takes two round trips, finding the adaptor by name and then deleting it by its UUID; an
    // unknown name fails with an invalid Name error.
    Adaptor adaptor = findByName(conn, interfaceId);
    if (adaptor != null)
      adaptor.delete();
    else
      throw APIException.invalid("Interface", "Name");
  }
  
  public static void deleteByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
    // Null or empty UUIDs are rejected before any request is built.
    if (TextUtils.isEmpty(uuid)) throw APIException.invalid("Interface", "UUID");
    conn.request(APIConstants.COMMAND_ADAPTOR_DEL);
    conn.writeEntry("interface.uuid", uuid);
    conn.call();
  }

  private static Adaptor readAdaptor(APIClientConnection conn, APIRequest req) throws APIException {
    InterfaceDBO face = readDBO(req); // readDBO may return null
    return face == null ? null : new Adaptor(conn, face);
  }

  private void writeDBO() throws IOException {
    conn.writeEntry("interface.DBO", face);
  }

  private static InterfaceDBO readDBO(APIRequest resp) throws APIException {
    Object[] data = resp.getArray("interface.DBO");
    return data == null ? null : new InterfaceDBO().fromArray(data);
  }

  // getters

  public String getUuid() {
    return face.getUuid();
  }

  public String getDataText() {
    return dataText;
  }

  public String getAdaptorName() {
    return face.getName();
  }

  public int getLevel() {
    return face.getLevel();
  }

  @Deprecated
  public int getLineId() {
    return face.getLineId();
  }

  public String getTemplate() {
    return face.getTemplate();
  }

  public InterfaceDBO.Type getType() {
    return face.getType();
  }

  // setters

  public void setDataText(String dataText) {
    InterfaceDBO face = this.face;
    // The text goes into both the field and the record, so the next writeDBO sends it; wrap then
    // moves it back out of the returned record.
    this.dataText = dataText;
    face.setDataText(dataText);
  }

  public void setAdaptorName(String adaptorName) {
    face.setName(adaptorName);
  }

  public void setLevel(int level) {
    face.setLevel(level);
  }

  public void setTemplate(String template) {
    face.setTemplate(template);
  }

  public void setType(InterfaceDBO.Type type) {
    face.setType(type);
  }

  private static List<Adaptor> getList(APIClientConnection conn, APIRequest resp) throws APIException {
    Object[] list = resp.getArray("interface.LIST");
    // Returns null when "interface.LIST" is absent, so callers of findAll must handle null.
    if (list == null)
      return null;

    List<Adaptor> ifaces = new ArrayList<Adaptor>(list.length);
    for (Object iface : list)
      ifaces.add(new Adaptor(conn,
          new InterfaceDBO().fromArray((Object[]) iface)));

    return ifaces;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(getClass().getName());
    builder.append("[").append(face.toString()).append("]");
    return builder.toString();
  }

}
