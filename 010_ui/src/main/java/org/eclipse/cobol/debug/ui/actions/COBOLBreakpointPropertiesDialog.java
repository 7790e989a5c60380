package org.eclipse.cobol.debug.ui.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.core.debug.model.ICOBOLBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLHitCountBreakpoint;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.cobol.debug.ui.ICOBOLDebugHelpContextID;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog that hosts one COBOLBreakpointPreferencePage and acts as its page container. On OK, the
 * page writes into this dialog's store, and the changed values are then applied to the breakpoint.
 */
public class COBOLBreakpointPropertiesDialog extends Dialog implements IPreferencePageContainer 
{
    /**
	 * The composite in which a title area is optionally
	 * supported.
	 */
	private Composite fTitleArea;
	
	/**
	 * The title image label, or <code>null</code> if
	 * there is no title area.
	 */
	private Label fTitleImage;

	/**
	 * The message label, or <code>null</code> if
	 * there is no title area;
	 */
	private CLabel fMessageLabel;

	/**
	 * The message, or <code>null</code> if there is no 
	 * current message.
	 */
	private String fMessage;
	
	/**
	 * The normal message background area.
	 */
	private Color fNormalMsgAreaBackground;
	
	/**
	 * The error message image, or <code>null</code> if
	 * no image has been set or there is no title area.
	 */
	private Image fErrorMsgImage;
	
	private Button fOkButton;
	
	private COBOLBreakpointPreferencePage fPage;
	
	protected static final String PREF_DLG_TITLE_IMG = "breakpoint_preference_dialog_title_image";  //$NON-NLS-1$
	protected static final String PREF_DLG_IMG_TITLE_ERROR = "breakpoint_preference_dialog_title_error_image"; //$NON-NLS-1$
	
	private Composite fPageContainer;

	/**
	 * Minimum page size, in pixels.
	 */
	private Point fMinimumPageSize = new Point(180, 180);
	
	private ICOBOLBreakpoint fBreakpoint;
	
	private COBOLBreakpointPreferenceStore fCOBOLBreakpointPreferenceStore;
	
	/**
	 * Registers the title and error images once, when the class is loaded. The keys are the ones
	 * createTitleArea and setErrorMessage look up later. The images come from the resources of the
	 * JFace PreferenceDialog and Dialog classes.
	 */
	static 
	{
		ImageRegistry registry = COBOLDebugUIPlugin.getDefault().getImageRegistry();
		registry.put(PREF_DLG_TITLE_IMG, ImageDescriptor.createFromFile(PreferenceDialog.class, "images/pref_dialog_title.png"));  //$NON-NLS-1$
		registry.put(PREF_DLG_IMG_TITLE_ERROR, ImageDescriptor.createFromFile(Dialog.class, "images/message_error.png")); //$NON-NLS-1$
	}
	
	protected COBOLBreakpointPropertiesDialog(Shell parentShell, ICOBOLBreakpoint breakpoint) 
	{
		super(parentShell);
		setBreakpoint(breakpoint);
		fCOBOLBreakpointPreferenceStore = new COBOLBreakpointPreferenceStore();
	}
	/**
     * Saves the page, applies the changed properties to the
     * breakpoint and then calls <code>Dialog.okPressed</code>
     */
    protected void okPressed() 
    {
		final List changedProperties = new ArrayList(5); 
    	// The listener must be in place before performOk so it records the name of every property
    	// the store reports while the page saves.
    	getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener()
    	{
			public void propertyChange(PropertyChangeEvent event) 
			{
				changedProperties.add(event.getProperty());
			}
    	});
		fPage.performOk();
        // Runs after performOk because it reads the values the page has just stored. The dialog
        // closes even if applying them fails, since errors are only logged.
        setBreakpointProperties(changedProperties);
		super.okPressed();
    }
    
    protected void setBreakpointProperties(final List changedProperties)
    {
    	IWorkspaceRunnable wr= new IWorkspaceRunnable() 
		{
			public void run(IProgressMonitor monitor) throws CoreException 
			{
				boolean doEnable= false;
				ICOBOLBreakpoint bp = getBreakpoint();
				for (Iterator iter = changedProperties.iterator(); iter.hasNext();) 
				{
					String name = (String) iter.next();
					// Dispatches on the first letter of the property name. Names starting with 'E'
					// or 'H' are acted on; any other name is ignored.
					switch (name.charAt(0)) 
					{
						case 'E': // handle checking enable status below
							doEnable = true;
							break;

						case 'H': // handle hit count either now, or below if hit count has been disabled
							// A trailing 'T' means HIT_COUNT itself. Any other 'H' name is treated
							// as the hit-count enable flag.
							if (name.charAt(name.length() - 1) == 'T') 
							{
								((ICOBOLHitCountBreakpoint) bp).setHitCount(getPreferenceStore().getInt("HIT_COUNT")); //$NON-NLS-1$
							}
							else if (getPreferenceStore().getBoolean("HIT_COUNT_ENABLED")) //$NON-NLS-1$
							{
								// If HIT_COUNT also changed, its own entry sets the count, so it
								// is not set twice here. Disabling the hit count stores 0.
								if (!changedProperties.contains("HIT_COUNT")) //$NON-NLS-1$
								{
									((ICOBOLHitCountBreakpoint) bp).setHitCount(getPreferenceStore().getInt("HIT_COUNT")); //$NON-NLS-1$
								}
							} 
							else 
							{
								((ICOBOLHitCountBreakpoint) bp).setHitCount(0);
							}
							break;
					}
				}
				// Enabled state is applied once, after the loop, however many 'E' entries were
				// seen.
				if (doEnable) 
				{
					bp.setEnabled(getPreferenceStore().getBoolean("ENABLED")); //$NON-NLS-1$
				}
			}
		};
		try 
		{
			// All breakpoint changes run as one workspace operation with no progress monitor. A
			// failure is logged and not shown to the user.
			ResourcesPlugin.getWorkspace().run(wr, null);
		} 
		catch (CoreException e) 
		{
			COBOLDebugUIPlugin.logError(e);
		}
    }
    /**
	 * Sets the title of this dialog.
	 * The title appears in the dialog's shell.
	 *
	 * @param title the dialog title
	 */
	public void setTitle(String title) 
	{
		Shell shell= getShell();
		// The shell may not exist yet or may already be disposed, in which case the title is
		// dropped.
		if (shell != null && !shell.isDisposed()) 
		{
			shell.setText(title);
		}
	}
    
    protected Control createDialogArea(Composite parent) 
    {   	
    	// create composite
    	Composite composite = (Composite) super.createDialogArea(parent);

		composite.setFont(parent.getFont());
		GridLayout gridLayout = ((GridLayout) composite.getLayout());
		gridLayout.numColumns = 1;
		
		// Title container
		Composite titleContainer= new Composite(composite, SWT.NONE);
		titleContainer.setFont(composite.getFont());
		GridLayout titleContainerLayout = new GridLayout();
		titleContainerLayout.marginHeight= 0;
		titleContainerLayout.marginWidth= 0;
		titleContainerLayout.verticalSpacing= 0;
		titleContainerLayout.horizontalSpacing= 0;
		titleContainer.setLayout(titleContainerLayout);
		GridData titleContainerData = new GridData(GridData.FILL_HORIZONTAL);
		titleContainer.setLayoutData(titleContainerData);
		
		// create title area
		createTitleArea(titleContainer);
		
		// Separator line
		Label titleSeparator = new Label(titleContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		titleSeparator.setFont(titleContainer.getFont());
		titleSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// initialize page container
		fPageContainer = createPageContainer(composite);
		GridData gd= new GridData(GridData.FILL_BOTH);
		fPageContainer.setLayoutData(gd);
		fPageContainer.setFont(parent.getFont());
		
		// The page container must exist first. setContainer comes before createControl so the page
		// can reach the store and the update methods while it builds its controls.
		fPage = new COBOLBreakpointPreferencePage(getBreakpoint());
		fPage.setContainer(this);
		fPage.createControl(fPageContainer);
		
		// Separator line
		Label bottomSeparator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		bottomSeparator.setFont(composite.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		bottomSeparator.setLayoutData(data);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ICOBOLDebugHelpContextID.BREAKPOINT_PROPERTIES_DIALOG_CONTEXT_ID);
		return composite;
    }
    
    /**
	 * Creates and sets up the title area if none was set
	 * it also sets up the images.
	 *
	 * @return the title area composite
	 */
	private Composite createTitleArea(Composite parent) 
	{
		// Create the title area which will contain
		// a title, message, and image.
		fTitleArea = new Composite(parent, SWT.NONE);
		fTitleArea.setFont(parent.getFont());
		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.verticalSpacing= 0;
		layout.horizontalSpacing= 0;
		layout.numColumns= 2;

		// Dialog title area color
		Display display = parent.getDisplay();
		Color bannerBackground = JFaceColors.getBannerBackground(display);
		Color bannerForeground = JFaceColors.getBannerForeground(display);
		GridData gd= new GridData(GridData.FILL_BOTH);
		
		fTitleArea.setLayout(layout);
		fTitleArea.setLayoutData(gd);
		fTitleArea.setBackground(bannerBackground);

		// Message label
		fMessageLabel = new CLabel(fTitleArea, SWT.LEFT);
		fMessageLabel.setFont(fTitleArea.getFont());
		fMessageLabel.setBackground(bannerBackground);
		fMessageLabel.setForeground(bannerForeground);
		// A non-empty placeholder gives the label a text line's height before any message is set.
		fMessageLabel.setText(" "); //$NON-NLS-1$

		fMessageLabel.setFont(JFaceResources.getBannerFont());
		final IPropertyChangeListener fontListener= new IPropertyChangeListener() 
		{
			public void propertyChange(PropertyChangeEvent event) 
			{
				if (JFaceResources.BANNER_FONT.equals(event.getProperty()) || JFaceResources.DIALOG_FONT.equals(event.getProperty())) 
				{
					updateMessage();
				}
			}
		};
		// The font listener is registered on the shared font registry. It is removed when the
		// label is disposed, so the registry stops calling updateMessage on a closed dialog.
		fMessageLabel.addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent event) {
				JFaceResources.getFontRegistry().removeListener(fontListener);
			}
		});
		JFaceResources.getFontRegistry().addListener(fontListener);

		gd= new GridData(GridData.FILL_BOTH);
		fMessageLabel.setLayoutData(gd);
		
		// Title image
		fTitleImage= new Label(fTitleArea, SWT.LEFT);
		fTitleImage.setFont(fTitleArea.getFont());
		fTitleImage.setBackground(bannerBackground);
		fTitleImage.setImage(COBOLDebugUIPlugin.getDefault().getImageRegistry().get(PREF_DLG_TITLE_IMG));
		gd= new GridData();
		gd.horizontalAlignment= GridData.END;
		
		fTitleImage.setLayoutData(gd);
		return fTitleArea;
	}
    
    /**
	 * Creates and returns the SWT control for the customized
	 * body the dialog.
	 *
	 * @param parent the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	private Composite createPageContainer(Composite parent) 
	{
		Composite result = new Composite(parent, SWT.NULL);
		result.setFont(parent.getFont());
		result.setLayout(new PageLayout());
		return result;
	}
	
	/**
	 * A layout for the preference page container which sizes the page
	 * to the union of the page sizes. Clients of this call must contribute
	 * at least the minimum page size via setMinimumPageSize().
	 */
	private class PageLayout extends Layout
	{
		public void layout(Composite composite, boolean force)
		{
			// Every child is sized to the whole client area, so the page fills the container.
			Rectangle bounds= composite.getClientArea();
			for (Control c : composite.getChildren())
				c.setSize(bounds.width, bounds.height);
		}
		public Point computeSize(Composite composite, int wHint, int hHint, boolean force)
		{
			// Both hints given means the caller has fixed the size. Otherwise each axis is the
			// largest of the minimum and the children's preferred sizes. For example, a 180x180
			// minimum and a 250x120 child give 250x180.
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
				return new Point(wHint, hHint);
			Point minSize= fMinimumPageSize;
			int width= minSize.x;
			int height= minSize.y;
			for (Control c : composite.getChildren())
			{
				Point size= c.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
				width= Math.max(width, size.x);
				height= Math.max(height, size.y);
			}
			if (wHint != SWT.DEFAULT) width= wHint;
			if (hHint != SWT.DEFAULT) height= hHint;
			return new Point(width, height);
		}
	}
	
	/**
	 * Copies the values into the existing point, so the layout sees the new minimum without
	 * keeping the caller's Point.
	 */
	public void setMinimumPageSize(Point size)
	{
		fMinimumPageSize.x= size.x;
		fMinimumPageSize.y= size.y;
	}


	/**
	 * Sets or clears the error message.
	 * 
	 * @param errorMessage the error message, or <code>null</code> to clear
	 */
	public void setErrorMessage(String errorMessage) 
	{
		if (errorMessage == null) 
		{
			// A label image marks the error state. Leaving it restores the background saved on
			// entry and the title image, then shows the stored message again.
			if (fMessageLabel.getImage() != null) 
			{
				fMessageLabel.setBackground(fNormalMsgAreaBackground);
				fMessageLabel.setImage(null);
				fTitleImage.setImage(COBOLDebugUIPlugin.getDefault().getImageRegistry().get(PREF_DLG_TITLE_IMG));
				fTitleArea.layout(true);
			}
			setMessage(fMessage);
		} 
		else 
		{
			fMessageLabel.setText(errorMessage);
			// The normal background is captured only when switching into the error state. A second
			// error therefore does not save the error colour as the normal one.
			if (fMessageLabel.getImage() == null) 
			{
				if (fErrorMsgImage == null) 
				{
					fErrorMsgImage= COBOLDebugUIPlugin.getDefault().getImageRegistry().get(PREF_DLG_IMG_TITLE_ERROR);
				}
				fNormalMsgAreaBackground= fMessageLabel.getBackground();
				fMessageLabel.setBackground(JFaceColors.getErrorBackground(fMessageLabel.getDisplay()));
				fMessageLabel.setImage(fErrorMsgImage);
				fTitleImage.setImage(null);
				fTitleArea.layout(true);
			}
		}
	}
	
	/**
	 * Sets the message for this dialog.
	 * 
	 * @param newMessage the message
	 */
	public void setMessage(String newMessage) 
	{
		fMessage= newMessage;
		// Null is stored as "" so clearing an error restores an empty text. While an error is
		// shown, the message is only stored, not displayed.
		if (fMessage == null) 
		{
			fMessage = ""; //$NON-NLS-1$
		}
		if (fMessageLabel.getImage() == null) 
		{
			fMessageLabel.setText(fMessage);
		}
	}
	public void updateMessage() 
	{
		String message = fPage.getMessage();
		String errorMessage = fPage.getErrorMessage();
		// The banner font is used only when the page has neither a message nor an error. When
		// there is no message, the page title is shown instead.
		if (message == null && errorMessage == null) 
		{
			fMessageLabel.setFont(JFaceResources.getBannerFont());
		} 
		else 
		{
			fMessageLabel.setFont(JFaceResources.getDialogFont());
		}
		if (message == null) 
		{
			setMessage(fPage.getTitle());
		} 
		else 
		{
			setMessage(message);
		}
		// Applied last so an error replaces whatever message was just set.
		setErrorMessage(errorMessage);
	}
	/**
	 * @return Returns the breakpoint.
	 */
	protected ICOBOLBreakpoint getBreakpoint() 
	{
		return fBreakpoint;
	}
	/**
	 * @param breakpoint The breakpoint to set.
	 */
	protected void setBreakpoint(ICOBOLBreakpoint breakpoint) 
	{
		this.fBreakpoint = breakpoint;
	}
	public IPreferenceStore getPreferenceStore() 
	{
		return fCOBOLBreakpointPreferenceStore;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePageContainer#updateButtons()
	 */
	public void updateButtons() 
	{
		// The OK button is null until createButtonsForButtonBar runs, so calls made while the page
		// is being built are ignored.
		if (fOkButton != null) 
		{
			fOkButton.setEnabled(fPage.isValid());
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePageContainer#updateTitle()
	 */
	public void updateTitle() 
	{
		setTitle(fPage.getTitle());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) 
	{
		fOkButton= createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);	
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
}
