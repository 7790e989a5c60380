/*
 * Supplies the template tree's labels and icons. A null element gets a fixed placeholder text, and
 * all other text comes from the base provider. Icons are chosen by element kind, with the root
 * category sharing the template icon. Any failure is logged, so the tree shows no image instead of
 * getting an exception.
 */
package org.eclipse.cobol.ui.views.templates;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.templates.COBOLTemplate;
import org.eclipse.cobol.ui.templates.Category;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider for the template tree
 * 
 */
public class COBOLTemplateTreeLabelProvider extends LabelProvider {


	public String getText(Object obj) {
		if (obj == null)
			return "NO Elements"; //$NON-NLS-1$

		return super.getText(obj);
	}

	public Image getImage(Object element) {

		try {
			// Tested before the Category case, so the root instance gets its own icon even if it
			// is a Category.
			if (element == Category.getRootCategoryInstance())
				return COBOLPluginImages.get("org.eclipse.cobol.ui.apwtre06.gif"); //$NON-NLS-1$
			if (element instanceof Category)
				return COBOLPluginImages.get("org.eclipse.cobol.ui.apwtre07.gif"); //$NON-NLS-1$
			if (element instanceof COBOLTemplate)
				return COBOLPluginImages.get("org.eclipse.cobol.ui.apwtre06.gif"); //$NON-NLS-1$

			return super.getImage(element);
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
		return null;
	}
}
