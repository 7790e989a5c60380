/*
 * Adds the open entries to the Dependency or Structures view context menu. The constructor creates
 * a FileOpenAction registered with the selection provider, and every fill appends it. Each fill
 * also builds a fresh "Open With" submenu, which is appended only when exactly one element is
 * selected and it adapts to an IFile.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.OpenWithMenu;

public class OpenActionGroup extends ViewsActionGroup
{

    private FileOpenAction fFileOpenAction = null;
    
    public OpenActionGroup(IViewPart part, String menuName)
    {
    	super(part, menuName);
        fFileOpenAction = new FileOpenAction(part.getSite());
        registerSelectionListener(getSelectionProvider(), fFileOpenAction);
    }

    public void fillContextMenu(IMenuManager manager)
    {

        super.fillContextMenu(manager);

        appendToGroup(manager, fFileOpenAction);
        
        MenuManager fOpenWithManager = new MenuManager(Messages.getString("OpenWithMenu"));  //$NON-NLS-1$
        TreeElement[] selectedElements = getSelectedElements();

        // getSelectedElements must not return null here, since its length is read directly; zero,
        // several or non-file elements leave the submenu out.
        if (selectedElements.length == 1)
            if (selectedElements[0].getAdapter(IResource.class) != null
                    && selectedElements[0].getAdapter(IResource.class) instanceof IFile) {
                    // fViewPart is not declared in this class.
                    fOpenWithManager.add(new OpenWithMenu(fViewPart.getSite().getPage(), (IFile) selectedElements[0]
                            .getAdapter(IResource.class)));
                    appendToGroup(manager, fOpenWithManager);
            }

    }
}
