package com.fenrenix.tde.ui.views;

import com.fenrenix.tde.core.OFCSFileValidations.Status;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The entries of the OS 2200 File Explorer's list (the names the view sets as input), with the
 * level the list shows and the path of that level.
 */
public class OFCSListContentProvider implements IStructuredContentProvider {
	/**
	 * Starts EMPTY with an empty parent path until the view sets the level.
	 */
	private Status currentState = Status.EMPTY;
	private String parent = ""; //$NON-NLS-1$

	public Object[] getElements(Object inputElement) {
		// Any input other than an object array gives an empty list instead of an error.
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	public Status getCurrentState() {
		return currentState;
	}

	public void setCurrentState(Status currentState) {
		this.currentState = currentState;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
