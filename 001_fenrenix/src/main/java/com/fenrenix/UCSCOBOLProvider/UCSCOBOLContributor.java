/*
 * Supplies the COBOL editor with this provider's language model and template support, creating a
 * new instance on each call. The class browser, the build tool name for the compile-file action
 * and the debug model are all returned as null, so callers get no object for them.
 */
package com.fenrenix.UCSCOBOLProvider;

import org.eclipse.cobol.core.common.ICOBOLClassBrowser;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.common.ICOBOLDebugModel;
import org.eclipse.cobol.core.common.ICOBOLLanguageModel;
import org.eclipse.cobol.core.common.ICOBOLTemplateSupport;
import org.eclipse.debug.core.ILaunch;

public class UCSCOBOLContributor implements ICOBOLContributor
{

	@Override
	public ICOBOLLanguageModel getCOBOLLanguageModel() {
		return new UCSCOBOLLanguageModel();
	}

	@Override
	public ICOBOLTemplateSupport getCOBOLTemplateSupport() {
		return new UCSCOBOLTemplateSupport();
	}

	@Override
	public ICOBOLClassBrowser getClassBrowser(String projectName,String pathName) {
		return null;
	}

	@Override
	public String getBuildToolNameForCompileFileAction() {
		return null;
	}

	@Override
	public ICOBOLDebugModel getCOBOLDebugModel(ILaunch launch) {
		return null;
	}

}
