/*
 * Configures an editor source viewer for just the default content type. It provides syntax
 * coloring through one damager-repairer wrapping a lazily created code scanner, content assist
 * that activates automatically, auto-indent, tab width 4 and an annotation hover. Hovers use HTML
 * text controls. The color manager given to the constructor is shared by the scanner and the
 * assist popup background.
 */
package com.fenrenix.tde.plus.editor;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.plus.editor.plus.PlusAutoIndentStrategy;
import com.fenrenix.tde.plus.editor.plus.PlusCodeScanner;
import com.fenrenix.tde.plus.editor.plus.PlusCompletionProcessor;
import com.fenrenix.tde.plus.utils.PlusColorManager;
import com.fenrenix.tde.plus.utils.PlusDamagerRepairer;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

public class PlusSourceViewerConfiguration extends SourceViewerConfiguration 
{

	/**
	 * Created on the first getPlusScanner call and reused afterwards.
	 */
	private PlusCodeScanner scanner;
	private PlusColorManager colorManager;

	public PlusSourceViewerConfiguration(PlusColorManager colorManager) 
	{
		this.colorManager = colorManager;
		OS2200CorePlugin.logger.debug("constructor");
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) 
	{
		OS2200CorePlugin.logger.debug("");
		// Only the default type is configured, so the reconciler, assistant and indent strategy
		// below are registered only for it.
		return new String[] 
		              {
			        	IDocument.DEFAULT_CONTENT_TYPE
		              };
	}

	protected PlusCodeScanner getPlusScanner() 
	{
		OS2200CorePlugin.logger.debug("");
		// Lazy creation means repeated reconciler builds share one scanner and its tokens.
		if (scanner == null) 
		{
			scanner = new PlusCodeScanner(colorManager);
		}
		return scanner;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) 
	{
		OS2200CorePlugin.logger.debug("");
		
		PresentationReconciler reconciler = new PresentationReconciler();

		// The same object serves as damager and repairer, so damaged regions are rescanned with
		// the same scanner.
		PlusDamagerRepairer dr = new PlusDamagerRepairer(getPlusScanner());
		
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr,IDocument.DEFAULT_CONTENT_TYPE);
		

		return reconciler;
	}

	@Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) 
    {
		OS2200CorePlugin.logger.debug("");
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(new PlusCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		// Proposals pop up 500 ms after an activation trigger.
		assistant.setAutoActivationDelay(500);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		// The color comes from the shared color manager rather than being created here.
		assistant.setContextInformationPopupBackground(colorManager.getColor(new RGB(150, 150, 0)));
		return  assistant;
	}
  
	// propagate indentation of previous line to new line
	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) 
	{
		IAutoEditStrategy s;
		// Any type other than the default gets the platform's plain indent-copying strategy.
		if (IDocument.DEFAULT_CONTENT_TYPE.equals(contentType))
			s = new PlusAutoIndentStrategy();
		else
			s = new DefaultIndentLineAutoEditStrategy();
		return 	new IAutoEditStrategy[] { s };
	}
	
	@Override
	public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) 
	{
		OS2200CorePlugin.logger.debug("");
		// A leading tab or four spaces count as one indent level for shift left and right.
		return new String[] { "\t", "    " };
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTabWidth(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public int getTabWidth(ISourceViewer sourceViewer) 
	{
		OS2200CorePlugin.logger.debug("");
		// Matches the four-space indent prefix above.
		return 4;
	}
	
	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sv){
		return new PlusAnnotationHover();
	}
	
	@Override
    public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) 
    {
        // Passing true gives hover controls without scroll bars.
        return getInformationControlCreator(sourceViewer, true);
    }
	
	private IInformationControlCreator getInformationControlCreator(final ISourceViewer sourceViewer, final boolean cutDown)
	{
		return new IInformationControlCreator(){
			 public IInformationControl createInformationControl(Shell parent) {
				 // With cutDown true the style is SWT.NONE; with false, vertical and horizontal
				 // scroll bars are added.
				 int style = cutDown ? SWT.NONE : (SWT.V_SCROLL | SWT.H_SCROLL);
				 return new DefaultInformationControl(parent, style, new HTMLTextPresenter(cutDown));
				}
			  };
	}
	
	/**
	 * Returns the base class creator, bypassing the HTML creator above.
	 */
	public IInformationControlCreator getAssistantInformationControlCreator(ISourceViewer sourceViewer) 
    {
        return super.getInformationControlCreator(sourceViewer);
    }
	
}
