package org.eclipse.cobol.ui.views.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.views.outlineview.COBOLParser;
import org.eclipse.cobol.ui.views.outlineview.Element;
import org.eclipse.jface.text.Document;

/**
 * The model of the COBOL views: a tree of the COBOL projects, their files and the program, class
 * and method ids found in them. Smallest form for its first callers: the views fill the tree; the
 * program ids are read from the COBOL files of the project.
 */
public class ViewsTreeModel {

	private static ViewsTreeModel instance;

	private final TreeElement root = new TreeElement();

	public static synchronized ViewsTreeModel getInstance() {
		if (instance == null) {
			instance = new ViewsTreeModel();
		}
		return instance;
	}

	public TreeElement getRoot() {
		return root;
	}

	public void refreshStructuresView() {
	}

	public ArrayList getClassNames(String projectPath) {
		return new ArrayList();
	}

	public HashMap getClassAndMethodIDs(String projectPath) {
		return new HashMap();
	}

	/**
	 * The PROGRAM-IDs of the COBOL files in the project's folder (its location in the file system).
	 */
	public ArrayList getProgramIds(String projectPath) {
		ArrayList ids = new ArrayList();
		File[] files = new File(projectPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].isFile() || !BuildUtil.isCobolFileExtn(files[i].getName()))
				continue;
			try {
				COBOLParser parser = new COBOLParser();
				parser.setProgramFormat(CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format")); //$NON-NLS-1$
				parser.setFromFile(true);
				parser.parseDocument(new Document(new String(Files.readAllBytes(files[i].toPath()))));
				addProgramIds(parser.getStartElement(), ids);
			} catch (IOException e) {
				CBDTUiPlugin.logError(e);
			}
		}
		return ids;
	}

	private void addProgramIds(Element element, ArrayList ids) {
		if (element.getBlockType() == 10 && !ids.contains(element.getData()))
			ids.add(element.getData());
		for (Object child : element.getChildElements())
			addProgramIds((Element) child, ids);
	}
}
