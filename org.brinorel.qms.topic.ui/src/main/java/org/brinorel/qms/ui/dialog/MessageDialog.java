package org.brinorel.qms.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A JFace message dialog that also shows message details in a read-only text area below the
 * message.
 */
public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

	private String messageDetails;

	public MessageDialog(Shell parentShell, String title, Image titleImage, String message, int imageType,
			String[] buttonLabels, int defaultIndex) {
		super(parentShell, title, titleImage, message, imageType, buttonLabels, defaultIndex);
	}

	/** Sets the details shown below the message; null or empty shows none. */
	public void setMessageDetails(String messageDetails) {
		this.messageDetails = messageDetails;
	}

	protected Control createCustomArea(Composite parent) {
		if (messageDetails == null || messageDetails.isEmpty()) {
			return null;
		}
		Text details = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		details.setText(messageDetails);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 420;
		gd.heightHint = 90;
		details.setLayoutData(gd);
		return details;
	}
}
