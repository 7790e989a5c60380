/*
 * Keeps one shared map from host ID to HostIDMetaData, reached through the lazily created
 * singleton. addHostIDMetaData files each connection name and project under its host ID, and
 * getHostIDMetaData reads the entry back.
 */
package com.fenrenix.tde.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/** 
 * HostIDContainer is Singleton in nature and maintains list of connection objects 
 * and project name on them
 */
public class HostIDContainer
{
	// Singleton instance of this class object
	private static HostIDContainer objHostIDContainer                   = null;
	
	private HostIDMetaData objHostIDMetaData                            = null;
	
	/**
	 * Static, so every caller sees the same entries whatever instance it holds.
	 */
	private static Map hostIDMap                                        = new HashMap();
	

	
	private HostIDContainer()
	{
		
	}
	
	public static synchronized HostIDContainer getHostIDContainerInstance()
	{
		if(objHostIDContainer == null)
		{
			objHostIDContainer = new HostIDContainer();
		}
		return objHostIDContainer;
	}
	
	public void addHostIDMetaData(String hostID, String connName, IProject project)
	{
		// Any null argument makes the call do nothing.
		if(hostID != null && connName != null && project !=null)
		{
			// The first call for a host ID creates its metadata; later calls add to the stored
			// object.
			if(hostIDMap.get(hostID) == null)
			{
				objHostIDMetaData = new HostIDMetaData(hostID);
			}
			else
			{
				objHostIDMetaData  = (HostIDMetaData)hostIDMap.get(hostID);
			}
			objHostIDMetaData.setConnNameList(connName);
			objHostIDMetaData.setConProjMap(connName, project);
			hostIDMap.put(hostID, objHostIDMetaData);
		}
	}
	
	public HostIDMetaData getHostIDMetaData(String hostID)
	{
		HostIDMetaData objHostIDMetaData = null;
		if(hostID != null && hostIDMap != null)
		{
			// Returns null when nothing has been added for this host ID.
			objHostIDMetaData = (HostIDMetaData)hostIDMap.get(hostID);
		}
		
		return objHostIDMetaData;
	}
}
