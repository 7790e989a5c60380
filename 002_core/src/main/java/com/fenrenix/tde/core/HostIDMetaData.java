/*
 * Holds, for one CIFS host ID, the connection names on it and the projects opened over each
 * connection. Each mutator looks up the connection's HostAccount and acts only when its CIFS host
 * ID equals strHostID ignoring case, so connections of other hosts are skipped.
 */
package com.fenrenix.tde.core;

import com.fenrenix.telnet.lib.hostaccount.HostAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class HostIDMetaData
{
	 private String strHostID                               = null;
	 private List<String> connNameList                      = null;
	 private Map<String, List<IProject>> conProjMap         = null;
	 
	 public HostIDMetaData(String strHostID)
	 {
		 this.strHostID = strHostID;
		 connNameList = new ArrayList<String>(10);
		 conProjMap = new HashMap<String, List<IProject>>(25);
	 }

	 /**
	  * Returns the live list, so changes made by the caller alter this object.
	  */
	 public List<String> getConnNameList() 
	 {
		  return connNameList;
	 }

	 public void setConnNameList(String connName) 
	 {
		 // A matching connection name is stored once; repeats are ignored.
		 if(HostAccount.getHostAccount(connName).getCifsHostId().equalsIgnoreCase(strHostID))
		 {
			 if(!(connNameList.contains(connName)))
			 {
				 this.connNameList.add(connName);
			 }
		 }
	 }

	 public Map<String, List<IProject>> getConProjMap() 
	 {
		 return conProjMap;
	 }

	 public void setConProjMap(String connName, IProject project) 
	 {
		 List<IProject> projList = null;
		 if(connName != null && project != null )
		 {
			 if(HostAccount.getHostAccount(connName).getCifsHostId().equalsIgnoreCase(strHostID))
			 {
				 projList = (ArrayList<IProject>) conProjMap.get(connName);
				 if (projList == null) 
				 {
					projList = new ArrayList<IProject>();
				 } 
				 // A project already listed is not added again; the put matters only when the list
				 // was just created.
				 if(!projList.contains(project))
				 {
					 projList.add(project);
					 conProjMap.put(connName, projList);
				 }
			 }
		 }
	 }
	 
	 
	 public void updateConProjMap(String connName, IProject oldElement, IProject newElement)
	 {
		 HostAccount hostAccount = null;
		 List<IProject> projList = null;
		 if(connName != null && oldElement != null && newElement != null )
		 {
			 hostAccount = HostAccount.getHostAccount(connName);
			 if(hostAccount == null)
			 {
				 return;
			 }
			 
			 if(hostAccount.getCifsHostId().equalsIgnoreCase(strHostID))
			 {
				 projList = (ArrayList<IProject>) conProjMap.get(connName);
				 if (projList == null) 
				 {
					projList = new ArrayList<IProject>();
				 } 
				 // Replaces oldElement at its first index, keeping order: [A,B] with B to C gives
				 // [A,C]. If oldElement is absent, newElement is appended, so [A,B] with D to C
				 // gives [A,B,C].
				 if(projList.contains(oldElement))
				 {
					 projList.set(projList.indexOf(oldElement), newElement);
					 conProjMap.put(connName, projList);
				 }
				 else
				 {
					 projList.add(newElement);
					 conProjMap.put(connName, projList);
				 }
			 }
		 }
	 }
	 
	 public void removeProjectFromConProjMap(String connName, IProject project)
	 {
		 HostAccount hostAccount = null;
		 List<IProject> projList = null;
		 if(connName != null && project != null )
		 {
			 hostAccount = HostAccount.getHostAccount(connName);
			 if(hostAccount == null)
			 {
				 return;
			 }
			 
			 if(hostAccount.getCifsHostId().equalsIgnoreCase(strHostID))
			 {
				 projList = (ArrayList<IProject>) conProjMap.get(connName);
				 // A new empty list here is never stored, because it cannot contain the project.
				 if (projList == null) 
				 {
					projList = new ArrayList<IProject>();
				 } 
				 if(projList.contains(project))
				 {
					 // Removes the first occurrence only; an unlisted project leaves the map
					 // unchanged.
					 projList.remove(project);
					 conProjMap.put(connName, projList);
				 }
				
			 }
		 }
	 }

}
