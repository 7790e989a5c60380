package org.eclipse.cobol.ui.views.structures;

import org.eclipse.ui.views.framelist.TreeFrame;
import org.eclipse.ui.views.framelist.TreeViewerFrameSource;

/**
 * Frames carry the view's tooltip for their element, and each frame change refreshes the view
 * title.
 */
public class StructureFrameSource extends TreeViewerFrameSource
{

	/**
	 * The structures view whose viewer is framed.
	 */
	private StructuresView fStructuresView = null;

	/**
	 * Constructor for StructureFrameSource.
	 *
	 * @param structuresView StructuresView
	 */
	public StructureFrameSource(StructuresView structuresView)
	{
		super(structuresView.getViewer());
		fStructuresView = structuresView;
	}

	/**
	 * Create a new TreeFrame object
	 * 
	 * @param element to be framed
	 * @return TreeFrame
	 */
	protected TreeFrame createFrame(Object element)
	{
		// A null element yields no frame instead of one built by the superclass.
		if (element != null) {
			TreeFrame frame = super.createFrame(element);
			frame.setToolTipText(fStructuresView.getToolTipText(element));
			return frame;
		} else
			return null;
	}

	/**
	 * Change the view of the frame selected
	 * 
	 * @param frame
	 */
	protected void frameChanged(TreeFrame frame)
	{
		super.frameChanged(frame);
		// The title is updated after the superclass has switched the viewer, so it reflects the
		// new frame.
		fStructuresView.updateTitle();
	}
}
