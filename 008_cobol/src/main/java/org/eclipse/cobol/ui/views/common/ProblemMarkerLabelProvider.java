package org.eclipse.cobol.ui.views.common;

/**
 * The images TreeElementMapper gives tree items when problem markers change: the node's icon with
 * an error or warning overlay (see COBOLTreeLabelProvider.getImage).
 */
class ProblemMarkerLabelProvider extends COBOLTreeLabelProvider {
}
