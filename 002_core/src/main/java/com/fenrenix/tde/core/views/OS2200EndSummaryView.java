/*
 * Collects END lines from build outputs and shows them as rows in a filtered tree with four
 * columns. createPartControl builds the list and the tree; addOutput, clear and getList only work
 * after that call. addOutput scans each BuildOutput for END lines, appends an EndViewEntry for
 * each one, then resets the viewer input to this view, which exposes the entries through getList.
 * A double click on a row opens a dialog with that entry's relevant lines, created on first use
 * and kept on the entry. clear(project) and dispose remove entries and clear their dialogs.
 */
package com.fenrenix.tde.core.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.BuildOutput;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;

public class OS2200EndSummaryView extends ViewPart {

    /**
     * The filtered tree wraps the viewer that holds the content and label providers; its display
     * also supplies the shell for the line dialogs.
     */
    private FilteredTree                  endList;
    private TreeColumn                    mainCol;
    private TreeColumn                    projCol;
    private TreeColumn                    procCol;
    private TreeColumn                    lineCol;
    /**
     * Entries stay in the order they were read, across all outputs added; the viewer sees this
     * same list through getList.
     */
    private List<EndViewEntry>            endLister;
    private ArrayList<BuildOutput>        outputList;
    private EndListContentProvider        contentProvider;
    public static final String            EndSummaryId = "com.fenrenix.tde.core.views.OS2200EndSummaryView";  //$NON-NLS-1$
    private PatternFilter                 patFilt;
    private EndListLabelProvider          labelProvider;
    /**
     * The dbl click listener for the filtered tree
     */
    private IDoubleClickListener  dblClick     = new IDoubleClickListener() {

        @Override
        public void doubleClick(DoubleClickEvent event) {
            // Only the first selected element is opened, even if several rows are selected.
            TreeSelection sel = (TreeSelection) event.getSelection();
            if (sel.isEmpty() == false) {
                EndViewEntry evl = (EndViewEntry) sel.getFirstElement();
                EndLineDialog eld = evl.getMyDialog();
                // The dialog is built only the first time an entry is opened, and later double
                // clicks call show on the cached one.
                if (eld == null) {
                    String[] lines = evl.getRelevantLines();
                    String head = evl.getDisplayName();
                    Shell shell = endList.getDisplay().getActiveShell();
                    eld = new EndLineDialog(lines, head, shell);
                    evl.setMyDialog(eld);
                }
                eld.show();
            }

        }

    };

    /**
     * Constructor for OS2200EndSummaryView.
     */
    public OS2200EndSummaryView() {
        super();
        outputList = new ArrayList();
    }

    @Override
    public void dispose() {
        // Walks from the end so that remove(i) never shifts an index that has not yet been
        // visited.
        if (endLister.size() > 0) {
            for (int i = endLister.size() - 1; i >= 0; i--) {
                EndViewEntry evl = (EndViewEntry) endLister.get(i);
                evl.clearMyDialog();
                endLister.remove(i);
            }
        }
        super.dispose();
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    @Override
    public void createPartControl(Composite parent) {
        patFilt = new PatternFilter() {

            @Override
            protected boolean isLeafMatch(Viewer viewer, Object element) {
                OS2200CorePlugin.logger.debug("viewer" + viewer.getClass().getName()); //$NON-NLS-1$
                OS2200CorePlugin.logger.debug("obejct" + element.getClass().getName()); //$NON-NLS-1$

                // Every element is reported as a leaf match, so typed filter text hides no row;
                // the override only logs the viewer and element classes.
                return true;
            }

        };

        Composite container = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        container.setLayout(layout);

        GridData gd = new GridData(GridData.FILL_BOTH);

        container.setLayoutData(gd);

        // The list must exist before setUpView, because the content provider is created there and
        // reads the entries through this view.
        endLister = new ArrayList<EndViewEntry>();
        setUpView(container);
    }

    @Override
    public void setFocus() {
    }

    public void clear(String project) {
        if (endLister.size() > 0) {
            // Walks backward for the same index reason as dispose; entries of other projects are
            // kept, and an error while clearing a dialog is logged and the entry is still removed.
            for (int i = endLister.size() - 1; i >= 0; i--) {
                EndViewEntry evl = (EndViewEntry) endLister.get(i);
                if (evl.getProjectName().equals(project)) {
                    try {
                        evl.clearMyDialog();
                    } catch (Throwable e) {
                        OS2200CorePlugin.logger.debug("error clearing dialog", e); //$NON-NLS-1$
                    }
                    endLister.remove(i);
                }
            }
            // Setting the input again makes the viewer fetch the shortened list; it is skipped
            // when the list was already empty.
            this.endList.getViewer().setInput(this);
        }
    }

    public void addOutput(BuildOutput bo) {
        readOutput(bo);
        // The new entries appear only after the refresh and the input reset that follow
        // readOutput.
        endList.getViewer().refresh();
        this.endList.getViewer().setInput(this);
    }

    /**
     * sets the content and labels on the jface tree
     * 
     */
    public void setUpView(Composite container) {
        endList = new FilteredTree(container, SWT.FULL_SELECTION, patFilt, true);

        endList.setBackground(container.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        Tree infoTree = endList.getViewer().getTree();

        // SWT.LEFT_TO_RIGHT (33554432) is an orientation style, not an alignment, so these
        // columns keep the default (left) alignment.
        mainCol = new TreeColumn(infoTree, SWT.LEFT_TO_RIGHT);
        mainCol.setText(Messages.getString("OS2200EndSummaryView_0")); //$NON-NLS-1$
        mainCol.setWidth(300);
        projCol = new TreeColumn(infoTree, SWT.LEFT_TO_RIGHT);
        projCol.setText(Messages.getString("OS2200EndSummaryView_1")); //$NON-NLS-1$
        projCol.setWidth(100);
        procCol = new TreeColumn(infoTree, SWT.LEFT_TO_RIGHT);
        procCol.setText(Messages.getString("OS2200EndSummaryView_2")); //$NON-NLS-1$
        procCol.setWidth(100);
        // The line column is the only one aligned to the right.
        lineCol = new TreeColumn(infoTree, SWT.RIGHT);
        lineCol.setText(Messages.getString("OS2200EndSummaryView_3")); //$NON-NLS-1$
        lineCol.setWidth(100);

        infoTree.setHeaderVisible(true);
        infoTree.setVisible(true);

        // The provider gets both the tree and this view, so it can reach the entry list.
        contentProvider = new EndListContentProvider(endList, this);
        endList.getViewer().setContentProvider(contentProvider);

        labelProvider = new EndListLabelProvider(infoTree);
        endList.getViewer().setLabelProvider(labelProvider);

        endList.getViewer().addDoubleClickListener(dblClick);
    }

    /**
     * @return the END entries shown in this view
     */
    public List<EndViewEntry> getList() {
        return endLister;
    }

    private void readOutput(BuildOutput bo) {

        // Each entry stores the output and the line index, not the text, so i must index the same
        // array. For example, "End errors 0" becomes "END ERRORS 0" and is added at its index,
        // while "end of file" becomes "END OF FILE" and is skipped.
        String[] lines = bo.getOutputArray();
        for (int i = 0; i < lines.length; i++) {
            String ll = lines[i];
            ll = ll.toUpperCase();
            if (ll.startsWith("END ")) {                                     //$NON-NLS-1$
                if (!ll.startsWith("END OF ")) {                              //$NON-NLS-1$
                    // found one
                    endLister.add(new EndViewEntry(bo, i));
                }
            }
        }

    }

}
