/*
 * Builds the "New" entries of the Dependency and Structures views' context menu. The constructor
 * creates an AddSourceFileAction and a NewAction, each registered as a selection listener. It also
 * fills a "New" submenu once from the extension registry, with one NewCOBOLContributorSourceAction
 * per new-wizard declared in the COBOL source category, sorted and with duplicate names dropped.
 * fillContextMenu appends that submenu only when the selected element is a source folder or source
 * file. It always appends the two single actions.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IViewPart;

/**
 * Drop-down menu for adding a new file from the Dependency or Structures view
 * 
 */

public class NewActionGroup extends ViewsActionGroup {

    private AddSourceFileAction fSourceAction = null;

    /**
     * The submenu is created and filled once in the constructor and is the same instance appended
     * on every later menu fill.
     */
    private MenuManager fAddNewCOBOLFile = null;

    private Action stdCOBOLSource = null;

    private NewAction fNewAction = null;

    /**
     * Supplies the site for each contributor action built in getListOfCOBOLSourceCOntribution.
     */
    private IViewPart fViewPart = null;

    public NewActionGroup(IViewPart part, String groupID) {
        super(part, groupID);
        // Must be assigned before getListOfCOBOLSourceCOntribution runs, because that method reads
        // fViewPart.getSite().
        fViewPart = part;
        fAddNewCOBOLFile = new MenuManager(Messages.getString("New")); //$NON-NLS-1$
        fSourceAction = new AddSourceFileAction(part.getSite());
        registerSelectionListener(getSelectionProvider(), fSourceAction);
        fNewAction = new NewAction(part.getSite());
        registerSelectionListener(getSelectionProvider(), fNewAction);

        // The submenu contents are fixed here; wizards registered after construction do not appear
        // in it.
        getListOfCOBOLSourceCOntribution(fAddNewCOBOLFile);

    }

    public void fillContextMenu(IMenuManager manager) {
        super.fillContextMenu(manager);

        // The submenu is shown only when isVisible holds; the two actions below are appended on
        // every fill.
        if (isVisible())
            appendToGroup(manager, fAddNewCOBOLFile);

        appendToGroup(manager, fSourceAction);
        appendToGroup(manager, fNewAction);

    }

    private boolean isVisible() {
        // A null selected element, or one that is neither a source folder nor a source file, hides
        // the submenu.
        TreeElement treeElements = getSelectedElement();

        if (treeElements != null) {
            if (SelectionAction.isSourceFolder(treeElements) || SelectionAction.isSourceFile(treeElements)) {
                return true;
            }
        }

        return false;
    }

    private void getListOfCOBOLSourceCOntribution(MenuManager manager) {

        ArrayList actions = new ArrayList(10);
        // Gets every configuration element declared for the newWizards extension point, across all
        // contributing extensions.
        IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "org.eclipse.ui.newWizards"); //$NON-NLS-1$

        for (int i = 0; config != null && i < config.length; i++) {
            String name = "", manager1 = ""; //$NON-NLS-1$ //$NON-NLS-2$
            name = config[i].getName();
            // Only "wizard" elements pass, compared case-insensitively; other element kinds such
            // as categories are skipped.
            if (name != null && name.equalsIgnoreCase("wizard")) { //$NON-NLS-1$
                // Each wizard's declaring extension is rescanned as a whole, so the same wizard can
                // be reached many times; isExists filters repeats.
                IConfigurationElement[] elements = new IConfigurationElement[] { config[i] };
                for (int j = 0; elements != null && j < elements.length; j++) {
                    IConfigurationElement ce = elements[j];
                    IExtension extnsn = ce.getDeclaringExtension();
                    IConfigurationElement[] newElements = extnsn.getConfigurationElements();
                    for (int k = 0; newElements != null && k < newElements.length; k++) {
                        name = newElements[k].getName();
                        if (name != null && name.equalsIgnoreCase("wizard")) { //$NON-NLS-1$
                            // A missing category attribute becomes the empty string, so the null
                            // test on the next condition always holds and such wizards fail the
                            // path comparison.
                            String categoryID = newElements[k].getAttribute("category")!=null ? newElements[k].getAttribute("category") : ""; //$NON-NLS-1$ //$NON-NLS-2$
                            String categotyPath = "";  //$NON-NLS-1$
                            String categotyName = "";  //$NON-NLS-1$
                            // The category must equal the COBOL project category path ending in
                            // its Source subcategory, compared case-insensitively.
                            if (categoryID != null
                                    && categoryID
                                            .equalsIgnoreCase("org.eclipse.cobol.ui.wizards.projectmanagement.cobolProjectCategory/org.eclipse.cobol.ui.wizards.projectmanagement.cobolProjectCategory.Source")) { //$NON-NLS-1$

                                String contributionName = newElements[k].getAttribute("name");  //$NON-NLS-1$
                                String contributionClass = newElements[k].getAttribute("class"); //$NON-NLS-1$
                                Object subMenuManager = null;
                                NewCOBOLContributorSourceAction cbAction = null;
                                //Check whether the wizard is already added
                                //It avoids duplessing the wizards occured in more than one category.
                                if (!isExists(actions, contributionName)) {                                    
                                    actions.add(cbAction = new NewCOBOLContributorSourceAction(fViewPart.getSite(),contributionName,
                                            contributionClass, newElements[k]));
                                    registerSelectionListener(getSelectionProvider(), cbAction);
                                }
                            }
                        }
                    }
                }
            }

        }
        // Sort the actions for display
        Collections.sort(actions, new ActionComparator());
        // The actions are added in the order ActionComparator gives, not in registry order.
        for (int i = 0; i < actions.size() ; i++) {
            manager.add((NewCOBOLContributorSourceAction) actions.get(i));
        }
    }
    
    
    //Used to check is the Content already loaded
    private boolean isExists(ArrayList list, String menuName){
        // A linear scan comparing each action's toString, which is its menu name; a null menuName
        // skips the loop and returns false.
        for(int i = 0 ; menuName != null && i < list.size(); i ++){
            NewCOBOLContributorSourceAction cbAction = (NewCOBOLContributorSourceAction) list.get(i);
            if( cbAction.toString().equalsIgnoreCase(menuName))
                return true;
        }
        return false;
    }    

}
