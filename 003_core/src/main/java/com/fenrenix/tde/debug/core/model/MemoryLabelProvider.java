/*
 * Label provider that gives every element the same text: the expression of the memory block passed
 * at construction, whatever the path, context or column.
 */
package com.fenrenix.tde.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.model.elements.ElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.TreePath;

public class MemoryLabelProvider extends ElementLabelProvider {

    private OS2200MemoryBlockExt fMemoryBlock;

    public MemoryLabelProvider(OS2200MemoryBlockExt memoryBlock) 
    {
        super();
        fMemoryBlock = memoryBlock;
    }

    protected String getLabel(TreePath elementPath, IPresentationContext context, String columnId) throws CoreException 
    {
        return fMemoryBlock.getExpression();
    }

}
