/*
 * A file-system tree node that loads its children lazily: the first call to getFiles or getFolders
 * runs populate once, which asks the import structure provider for this node's children. Populate
 * skips any child labelled build.xml (in any case) and any child whose label matches a name given
 * to setExistingFiles, and wraps each remaining child in a new node. The exclusion names must be
 * set before that first call, since the populated flag stops any later reload.
 */
package org.eclipse.cobol.ui.views.dependency;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

public class MinimizedFileSystemElement extends FileSystemElement
{
	private boolean populated = false;
    private String[] fExistingFiles = new String[0];
	
    /**
	 * Create an instance of this class.  
	 * @param name java.lang.String
	 * @param parent the parent element
	 * @param isDirectory boolean
	 */
	MinimizedFileSystemElement(String name,
		 FileSystemElement parent,
		 boolean isDirectory) {
	
		super(name, parent, isDirectory);
	}
	/**
	 * Return a collection of the receiver's files.
	 */
	public Object[] getFiles(IImportStructureProvider provider) {
		if(! this.isPopulated())
			this.populate(provider);
		
		return super.getFiles().getChildren();
	}
	/**
	 * Return a collection of the receiver's folders.
	 */
	public Object[] getFolders(IImportStructureProvider provider) {
		if(! this.isPopulated())
			this.populate(provider);
			
		return super.getFolders().getChildren();
	}
	/**
	 * Returns whether the receiver has been
	 * populated from disk.
	 */
	boolean isPopulated(){
		return populated;
	}
	/**
	 * Returns whether the receiver has not yet been
	 * populated from disk.
	 */
	boolean notPopulated(){
		return !populated;
	}
	private void populate(IImportStructureProvider provider) {
		Object fileSystemObject = this.getFileSystemObject();
		List children = provider.getChildren(fileSystemObject);
		// A null child list is treated as empty, so the node is still marked populated and is not
		// asked again.
		if (children == null)
			children = new ArrayList(1);
		Iterator childrenEnum = children.iterator();
		while (childrenEnum.hasNext()) {
			Object child = childrenEnum.next();
			String elementLabel = provider.getLabel(child);
			if(elementLabel.equalsIgnoreCase("build.xml")) //$NON-NLS-1$
				continue;
			boolean add = true;
			for(int nLoop = 0;nLoop < fExistingFiles.length;nLoop++)
			{
				// The match ignores case, so an existing name "A.CBL" also excludes a child
				// labelled "a.cbl".
				if(elementLabel.equalsIgnoreCase(fExistingFiles[nLoop]))
				{
					add = false;
					break;
				}
			}
			if(add)
			{
				// The node is not kept here; the superclass constructor attaches it to this
				// parent, which is how it shows up in getFiles or getFolders.
				FileSystemElement dataElement =	new MinimizedFileSystemElement(elementLabel,this,provider.isFolder(child));
				dataElement.setFileSystemObject(child);
			}
		}
		this.setPopulated();
	}
    void setPopulated()
    {
        populated = true;
    }
	public void setExistingFiles(ArrayList list)
	{
		// A null list keeps the previous exclusion names.
		if(list != null)
		{
			int fileCount = list.size();
			this.fExistingFiles = null;
			fExistingFiles      = new String[fileCount];
			for(int nLoop = 0;nLoop < fileCount;nLoop++)
			{
               // An entry that is neither a TreeElement nor a String leaves its slot null, and
               // that slot matches no label.
               if(list.get(nLoop) instanceof TreeElement)
			     fExistingFiles[nLoop] = ((TreeElement)list.get(nLoop)).getName();
               else if(list.get(nLoop) instanceof String)
                   fExistingFiles[nLoop] = (String)list.get(nLoop);
			}
		}
		else
		{
			return;
		}
	}
}
