/*
 * Holds ten boolean options for a snapshot: what projects clone or include, and whether
 * environments and selectors follow includes. The constructor clears every flag and then applies
 * initialState to all of them, so new SnapshotRequest(true) leaves all ten true. Callers then
 * change single flags with the setters, or all at once with setAllFlags or clearAllFlags.
 * writeToRequest copies each flag into the connection under its own "snapshot.*" key. It writes
 * entries only and neither starts nor sends a request; in this package's pattern, conn.request
 * comes before the writes and conn.call after.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;

import java.io.IOException;

/**
 * Client/server API SnapshotRequest information.
 * 
 */
public class SnapshotRequest
{
	/**
	 * The first eight flags concern projects and the last two concern environments and selectors.
	 * Each is read back only through its matching should... getter.
	 */
	private boolean projectCloneAdaptorLinks;
	private boolean projectCloneRegisters;
	private boolean projectCloneTagVarValues;
	private boolean projectCloneTemplates;
	private boolean projectIncludeEnvironments;
	private boolean projectIncludeInlines;
	private boolean projectIncludeChains;
	private boolean projectIncludeSelectors;
	private boolean environmentFollowIncludes;
	private boolean selectorFollowIncludes;
	
	/**
	 * The explicit false assignments are overwritten at once by setAll, so the final state depends
	 * only on initialState. For example, false leaves all ten flags false.
	 */
	public SnapshotRequest(boolean initialState)
	{
		// Set the flags to the default state
		this.projectCloneAdaptorLinks      = false;
		this.projectCloneRegisters         = false;
		this.projectCloneTagVarValues      = false;
		this.projectCloneTemplates         = false;
		this.projectIncludeEnvironments    = false;
		this.projectIncludeInlines		   = false;
		this.projectIncludeChains		   = false;
		this.projectIncludeSelectors	   = false;
		this.environmentFollowIncludes	   = false;
		this.selectorFollowIncludes		   = false;
		
		setAll(initialState);
	}
	
	/**
	 * Overwrites every individual setting. For example, calling setProjectsCloneTemplates(false)
	 * and then setAllFlags() leaves that flag true.
	 */
	public void setAllFlags()
	{
		setAll(true);
	}
	
	public void clearAllFlags()
	{
		setAll(false);
	}
	
	public boolean shouldEnvironmentsFollowIncludes()
	{
		return environmentFollowIncludes;
	}
	
	public boolean shouldProjectsCloneAdaptorLinks()
	{
		return projectCloneAdaptorLinks;
	}
	
	public boolean shouldProjectsCloneRegisters()
	{
		return projectCloneRegisters;
	}
	
	public boolean shouldProjectsCloneTagVarValues()
	{
		return projectCloneTagVarValues;
	}
	
	public boolean shouldProjectsCloneTemplates()
	{
		return projectCloneTemplates;
	}
	
	public boolean shouldProjectsIncludeChains()
	{
		return projectIncludeChains;
	}
	
	public boolean shouldProjectsIncludeEnvironments()
	{
		return projectIncludeEnvironments;
	}
	
	public boolean shouldProjectsIncludeInlines()
	{
		return projectIncludeInlines;
	}
	
	public boolean shouldProjectsIncludeSelectors()
	{
		return projectIncludeSelectors;
	}
	
	public boolean shouldSelectorsFollowIncludes()
	{
		return selectorFollowIncludes;
	}
	
	/**
	 * Each setter changes exactly one flag. Order matters against setAllFlags and clearAllFlags,
	 * because a later bulk call replaces earlier single settings.
	 */
	public void setEnvironmentsFollowIncludes(boolean newFlag)
	{
		this.environmentFollowIncludes = newFlag;
	}
	
	public void setProjectsCloneAdaptorLinks(boolean newFlag)
	{
		this.projectCloneAdaptorLinks = newFlag;
	}
	
	public void setProjectsCloneRegisters(boolean newFlag)
	{
		this.projectCloneRegisters = newFlag;
	}
	
	public void setProjectsCloneTagVarValues(boolean newFlag)
	{
		this.projectCloneTagVarValues = newFlag;
	}
	
	public void setProjectsCloneTemplates(boolean newFlag)
	{
		this.projectCloneTemplates = newFlag;
	}
	
	public void setProjectsIncludeChains(boolean newFlag)
	{
		this.projectIncludeChains = newFlag;
	}
	
	public void setProjectsIncludeEnvironments(boolean newFlag)
	{
		this.projectIncludeEnvironments = newFlag;
	}
	
	public void setProjectsIncludeInlines(boolean newFlag)
	{
		this.projectIncludeInlines = newFlag;
	}
	
	public void setProjectsIncludeSelectors(boolean newFlag)
	{
		this.projectIncludeSelectors = newFlag;
	}
	
	public void setSelectorsFollowIncludes(boolean newFlag)
	{
		this.selectorFollowIncludes = newFlag;
	}
	
	/**
	 * Package-private. A null connection is rejected before any entry is written, so no partial
	 * set of entries results. An IOException from writeEntry propagates and may leave earlier
	 * entries already written.
	 */
	void writeToRequest(APIClientConnection conn) throws IOException
	{
		if (conn == null) {
			throw new IllegalArgumentException("Null APIClientConnection provided");
		}
		
		// There is one entry per flag, written in a fixed order. Key names do not always mirror
		// field names; for example, environmentFollowIncludes is written under
		// "snapshot.env.follow.includes".
		conn.writeEntry  ("snapshot.clone.adaptor.links",    shouldProjectsCloneAdaptorLinks());
		conn.writeEntry  ("snapshot.clone.registers",        shouldProjectsCloneRegisters());
		conn.writeEntry  ("snapshot.clone.tag.var.values",   shouldProjectsCloneTagVarValues());
		conn.writeEntry  ("snapshot.clone.templates",        shouldProjectsCloneTemplates());
		conn.writeEntry  ("snapshot.include.chains",     	 shouldProjectsIncludeChains());
		conn.writeEntry  ("snapshot.include.environments", 	 shouldProjectsIncludeEnvironments());
		conn.writeEntry  ("snapshot.include.inlines",       	 shouldProjectsIncludeInlines());
		conn.writeEntry  ("snapshot.include.selectors",   	 shouldProjectsIncludeSelectors());
		conn.writeEntry  ("snapshot.env.follow.includes", shouldEnvironmentsFollowIncludes());
		conn.writeEntry  ("snapshot.sel.follow.includes",    shouldSelectorsFollowIncludes());
	}
	

	/**
	 * Assigns all ten fields. A new flag needs adding here, in the constructor and in
	 * writeToRequest, or it will not be reset or sent.
	 */
	private void setAll(boolean val)
	{
		this.projectCloneAdaptorLinks      = val;
		this.projectCloneRegisters         = val;
		this.projectCloneTagVarValues      = val;
		this.projectCloneTemplates         = val;
		this.projectIncludeChains          = val;
		this.projectIncludeEnvironments    = val;
		this.projectIncludeInlines         = val;
		this.projectIncludeSelectors	   = val;
		this.environmentFollowIncludes	   = val;
		this.selectorFollowIncludes		   = val;
	}

}
