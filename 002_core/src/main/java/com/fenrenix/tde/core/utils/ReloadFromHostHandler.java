package com.fenrenix.tde.core.utils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * File > Reload from Host: shows the active editor's file as it is on the host
 * (EditorRelatedUtils.reloadEditor).
 */
public class ReloadFromHostHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) {
		// The event is not used; EditorRelatedUtils.reloadEditor finds the active editor itself.
		EditorRelatedUtils.reloadEditor();
		return null;
	}
}
