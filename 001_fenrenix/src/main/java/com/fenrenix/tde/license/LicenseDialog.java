/*
 * A question dialog that shows license text in a read-only, wrapped, scrolling text box in place
 * of the usual message label. It offers two buttons whose labels come from message keys, and the
 * second is the default.
 */
package com.fenrenix.tde.license;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseDialog extends MessageDialog {

  private Text messageText;

  public LicenseDialog(String title, String licenseText) {
    // Button order sets the return code: open() returns 0 for the first button. The trailing 1
    // makes the second button the default.
    super(null, title, null, licenseText, MessageDialog.QUESTION, new String[] {
        Messages.getString("LicenseDialog.0"), //$NON-NLS-1$
        Messages.getString("LicenseDialog.notAccept") //$NON-NLS-1$
    }, 1);
  }

  protected int getMessageLabelStyle() {
    // Used as the Text style below, so long text wraps and scrolls inside a bordered box.
    return SWT.WRAP | SWT.BORDER | SWT.V_SCROLL;
  }

  protected Control createMessageArea(Composite composite) {
    Image image = getImage();
    if (image != null) {
      imageLabel = new Label(composite, SWT.NULL);
      image.setBackground(imageLabel.getBackground());
      imageLabel.setImage(image);
      imageLabel.setLayoutData(new GridData(
          GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
    }
    if (message != null) {
      messageText = new Text(composite, getMessageLabelStyle());
      messageText.setEditable(false);
      messageText.setText(message);
      GridData layoutData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL
          | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
      // Dialog units are converted to pixels using the dialog's font, so the box keeps a fixed
      // size and long text scrolls.
      layoutData.heightHint = convertVerticalDLUsToPixels(150);
      layoutData.widthHint = convertHorizontalDLUsToPixels(300);
      messageText.setLayoutData(layoutData);
    }
    return composite;
  }
}
