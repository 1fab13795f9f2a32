package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.UIConfigDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client wrapper around a UIConfigDBO. It offers listing, update and delete by ID only; there is
 * no create or single-item lookup.
 */
public class UIConfig
{
	@SuppressWarnings("unused")
	public static final Class<UIConfig> CLASS = UIConfig.class;

	private final APIClientConnection conn;
	private UIConfigDBO uiConfig;

	public UIConfig(APIClientConnection conn)
	{
		this(conn, null);
	}

	UIConfig(APIClientConnection conn, UIConfigDBO uiConfig)
	{
		// A null DBO is replaced with an empty one, so the accessors never see null.
		if (uiConfig == null)
		{
			uiConfig = new UIConfigDBO();
		}
		this.conn = conn;
		this.uiConfig = uiConfig;
	}

	/**
	 * Updates this UI Config with passed in configuration.
	 * 
	 * @param uiConfig
	 *            Configuration to update this object with.
	 * @return UI Config object
	 */
	private UIConfig wrap(UIConfigDBO uiConfig)
	{
		// An empty server reply leaves the current configuration in place instead of clearing it.
		if (uiConfig != null)
		{
			this.uiConfig = uiConfig;
		}
		return this;
	}

	public static List<UIConfig> findAll(APIClientConnection conn)
	        throws IOException, ServiceException
	{
		conn.request(APIConstants.COMMAND_UICONFIG_FIND_ALL);
		// May return null when the response has no list; see getList.
		return getList(conn, conn.call());
	}

	/**
	 * Updates this object in the database.
	 * 
	 * @return UI Configuration object that has been updated.
	 * @throws IOException
	 * @throws ServiceException
	 */
	public UIConfig update() throws IOException, ServiceException
	{
		// No live-state check is made before the update; the current DBO is sent as is.
		conn.request(APIConstants.COMMAND_UICONFIG_UPD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	/**
	 * Uses the connection and ID passed in, not this object's own connection or DBO; the instance
	 * only serves as the receiver.
	 */
	public void delete(APIClientConnection conn, String uid) throws IOException,
	        ServiceException
	{
		conn.request(APIConstants.COMMAND_UICONFIG_DELETE);
		conn.writeEntry("uiconfig.id", uid);
		conn.call();
	}

	private static UIConfigDBO readDBO(APIRequest resp) throws APIException
	{
		Object[] data = resp.getArray("uiconfig.DBO");
		return data == null ? null : new UIConfigDBO().fromArray(data);
	}

	private void writeDBO() throws IOException
	{
		conn.writeEntry("uiconfig.DBO", uiConfig);
	}

	/**
	 * Returns the parent UUID of the UI Config object.
	 * 
	 * @return A String representation of the UI Config's parent UUID.
	 */
	public String getParentUuid()
	{
		return uiConfig.getParentUuid();
	}

	/**
	 * Returns the entry point of the UI Config object
	 * 
	 * @return A String representation of the UI Config's entryPointUuid
	 */
	public String getEntryPointUuid()
	{
		return uiConfig.getEntryPointUuid();
	}

	/**
	 * Returns the java class reference
	 */
	public String getClassname()
	{
		return uiConfig.getClassname();
	}

	/**
	 * Returns the css for the uiconfig item.
	 */
	public String getCss()
	{
		return uiConfig.getCss();
	}

	/**
	 * Returns the title of this UI Config object
	 */
	public String getTitle()
	{
		return uiConfig.getTitle();
	}

	/**
	 * Returns the description of this UI Config object
	 */
	public String getDescription()
	{
		return uiConfig.getDescription();
	}

	/**
	 * Returns the enabled boolean for this UI Config object
	 */
	public boolean getIsEnabled()
	{
		return uiConfig.getIsEnabled();
	}

	/**
	 * Returns the visible boolean for this UI Config object
	 */
	public boolean getIsVisible()
	{
		return uiConfig.getIsVisible();
	}

	/**
	 * Returns the display type for this UI Config object
	 */
	public String getDisplayType()
	{
		return uiConfig.getDisplayType();
	}

	/**
	 * Returns the level for this UI Config object
	 */
	public int getLevel()
	{
		return uiConfig.getLevel();
	}

	/**
	 * Returns the sequence for this UI Config object
	 */
	public int getSequence()
	{
		return uiConfig.getSequence();
	}

	/**
	 * Returns the action for this UI Config object
	 */
	public String getAction()
	{
		return uiConfig.getAction();
	}

	/**
	 * Returns the default action for this UI Config object
	 */
	public String getDefaultAction()
	{
		return uiConfig.getDefaultAction();
	}

	/**
	 * Returns the link for this UI Config object
	 */
	public String getLink()
	{
		return uiConfig.getLink();
	}

	/**
	 * Returns the use webroot for this UI Config object
	 */
	public boolean getUseWebRoot()
	{
		return uiConfig.getUseWebRoot();
	}

	/**
	 * Gets if UIConfig will be shown at level zero only.
	 * 
	 * @return true if only zero level
	 */
	public boolean getRootOnly()
	{
		return uiConfig.getRootOnly();
	}

	/**
	 * Sets the parent UUID for the configuration item
	 */
	public void setParentUuid(String parentUuid)
	{
		uiConfig.setParentUuid(parentUuid);
	}

	/**
	 * Sets the entryPointUuid for the Config item.
	 * 
	 * @param entryPointUuid
	 *            Entry point UUID
	 */
	public void setEntryPointUuid(String entryPointUuid)
	{
		uiConfig.setEntryPointUuid(entryPointUuid);
	}

	/**
	 * Sets the class name for the UIConfig item
	 */
	public void setClassname(String classname)
	{
		uiConfig.setClassname(classname);
	}

	/**
	 * Sets the Css for the item.
	 */
	public void setCss(String css)
	{
		uiConfig.setCss(css);
	}

	/**
	 * Sets the title for the config item
	 */
	public void setTitle(String title)
	{
		uiConfig.setTitle(title);
	}

	/**
	 * Sets the description for the config item
	 */
	public void setDescription(String description)
	{
		uiConfig.setDescription(description);
	}

	/**
	 * Sets the enabled boolean
	 */
	public void setIsEnabled(boolean isEnabled)
	{
		uiConfig.setIsEnabled(isEnabled);
	}

	/**
	 * Sets the visible boolean
	 */
	public void setIsVisible(boolean isVisible)
	{
		uiConfig.setIsVisible(isVisible);
	}

	/**
	 * Sets the display type for the config item
	 */
	public void setDisplayType(String displayType)
	{
		uiConfig.setDisplayType(displayType);
	}

	/**
	 * Sets the level in the view
	 */
	public void setLevel(int level)
	{
		uiConfig.setLevel(level);
	}

	/**
	 * Sets the sequence within the list.
	 */
	public void setSequence(int sequence)
	{
		uiConfig.setSequence(sequence);
	}

	/**
	 * Sets the action for the config item
	 */
	public void setAction(String action)
	{
		uiConfig.setAction(action);
	}

	/**
	 * Sets the default action for the config item
	 */
	public void setDefaultAction(String defaultAction)
	{
		uiConfig.setDefaultAction(defaultAction);
	}

	/**
	 * Sets the link for the config item
	 */
	public void setLink(String link)
	{
		uiConfig.setLink(link);
	}

	/**
	 * Sets the use web root property.
	 */
	public void setUseWebRoot(boolean useWebRoot)
	{
		uiConfig.setUseWebRoot(useWebRoot);
	}

	/**
	 * Sets if UIConfig will be shown at level zero only.
	 * 
	 * @param rootOnly
	 *            true if only at level zero
	 */
	public void setRootOnly(boolean rootOnly)
	{
		uiConfig.setRootOnly(rootOnly);
	}

	@Override
	public String toString()
	{
		return "UIConfig[" + uiConfig.toString() + ']';
	}

	private static List<UIConfig> getList(APIClientConnection conn, APIRequest resp)
	        throws APIException
	{
		// Unlike the other wrappers this returns null, not an empty list, when the response has no
		// list, so findAll callers must handle null.
		Object[] list = resp.getArray("uiconfig.LIST");
		if (list == null)
		{
			return null;
		}
		List<UIConfig> allUIConfigs = new ArrayList<UIConfig>(list.length);
		for (Object thisConfig : list)
		{
			// Each element must be an Object[] of DBO fields, or the cast throws.
			allUIConfigs.add(new UIConfig(conn, new UIConfigDBO().fromArray((Object[]) thisConfig)));
		}

		return allUIConfigs;
	}
}
