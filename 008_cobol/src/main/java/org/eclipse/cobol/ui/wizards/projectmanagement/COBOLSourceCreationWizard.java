/*
 * A wizard for new COBOL source files with one page listing code-generator wizards from a
 * registry, filtered by the id and category attributes of the extension element passed to
 * setInitializationData. The selection stored by init is handed to that page, and addPages reads
 * fConfigElement, so setInitializationData must run before it.
 */
package org.eclipse.cobol.ui.wizards.projectmanagement;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.ui.wizards.AbstractNewFileResourceWizard;
import org.eclipse.cobol.core.ui.wizards.common.ProjectCodeGeneratorsPage;
import org.eclipse.cobol.core.ui.wizards.common.ProjectGeneratorRegistry;
import org.eclipse.cobol.core.ui.wizards.common.WizardElement;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class COBOLSourceCreationWizard extends AbstractNewFileResourceWizard implements IExecutableExtension{
	
	private ProjectCodeGeneratorsPage fCodegenPage;
    private IConfigurationElement fConfigElement;
    /**
     * Element tag passed to the registry lookup in addPages.
     */
    private static final String TAG_WIZARD= "wizard"; //$NON-NLS-1$
	/**
	 * Creates a wizard.
	 */
	public COBOLSourceCreationWizard() 
	{
	    super();
		initDialogSettings();

		super.setWindowTitle(Messages.getString("WindowTitleNew"));
		// Makes the Previous and Next buttons appear even though the wizard adds only one page.
		setForcePreviousAndNextButtons(true);
	}


	/* 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */ 
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		super.init(workbench, selection);
		// Kept in the inherited field so addPages can give it to the generators page.
		fSelection= selection;
	}

	/* (non-Javadoc)
	 * @see IExecutableExtension#setInitializationData(IConfigurationElement, String, Object)
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) 
	{
	    // Stored for addPages, which reads its id and category attributes.
	    fConfigElement= config;
	}	

	public boolean performCancel()
	{
		return super.performCancel();
	}
	protected WizardElement createWizardElement(IConfigurationElement element) 
	{
		return ProjectGeneratorRegistry.createWizardElement(element);
	}
    
	public void addPages() 
	{
	    // The page is built from the registry's wizards that match TAG_WIZARD and this extension's
	    // id and category.
	    fCodegenPage= new ProjectCodeGeneratorsPage(
	    		ProjectGeneratorRegistry.getAvailableCodegenWizards(TAG_WIZARD, fConfigElement.getAttribute("id"), //$NON-NLS-1$
	    		fConfigElement.getAttribute("category")), //$NON-NLS-1$
				null, fSelection, false);
	    
	    fCodegenPage.setTitle(Messages.getString("COBOLSourceGenerationWizard.title")); //$NON-NLS-1$
	    fCodegenPage.setDescription(Messages.getString("COBOLSourceGenerationWizard.description")); //$NON-NLS-1$
	    addPage(fCodegenPage);
	}
	
    protected void initializeDefaultPageImageDescriptor()
    {
		setDefaultPageImageDescriptor(COBOLPluginImages.DESC_IMG_NEW_FILE);    	
    }
    
    
	/**
	 * Finishing does no work here and always reports success.
	 */
	public boolean performFinish() 
	{
		return true;
	}

}
