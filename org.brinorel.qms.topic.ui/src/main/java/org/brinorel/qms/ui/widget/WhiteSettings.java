package org.brinorel.qms.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * White backgrounds; composites pass theirs on to children that keep the default background.
 */
public class WhiteSettings implements IWidgetSettings {

	public void setupControl(Control control) {
		control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if (control instanceof Composite) {
			((Composite) control).setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}
}
