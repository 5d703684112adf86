package org.brinorel.qms.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Static factories for the SWT widgets of the forms; each new widget fills its row when its parent
 * has a GridLayout.
 */
public class WidgetToolkit {

	/** A composite with a GridLayout of the given number of columns. */
	public static Composite createComposite(Composite parent, int style, int numColumns) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		fillHorizontal(composite);
		return composite;
	}

	/** A titled group with a GridLayout; fill is SWT.FILL (both ways) or GridData style bits. */
	public static Group createGroup(Composite parent, String text, int numColumns, int fill) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text == null ? "" : text); //$NON-NLS-1$
		group.setLayout(new GridLayout(numColumns, false));
		if (parent.getLayout() instanceof GridLayout) {
			group.setLayoutData(fill == SWT.FILL ? new GridData(SWT.FILL, SWT.FILL, true, false) : new GridData(fill));
		}
		return group;
	}

	/** A label showing the text. */
	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text == null ? "" : text); //$NON-NLS-1$
		return label;
	}

	/** A bordered text field; limit and widthHint apply when positive, layoutData when not null. */
	public static Text createTextField(Composite parent, int style, String text, int limit, Object layoutData,
			int widthHint) {
		Text field = new Text(parent, style | SWT.BORDER);
		field.setText(text == null ? "" : text); //$NON-NLS-1$
		if (limit > 0) {
			field.setTextLimit(limit);
		}
		if (layoutData != null) {
			field.setLayoutData(layoutData);
		} else if (widthHint > 0 && parent.getLayout() instanceof GridLayout) {
			GridData gd = new GridData();
			gd.widthHint = widthHint;
			field.setLayoutData(gd);
		}
		return field;
	}

	/** Lets the control fill its row if its parent has a GridLayout and it has no layout data yet. */
	public static void fillHorizontal(Control control) {
		if (control != null && control.getLayoutData() == null && control.getParent().getLayout() instanceof GridLayout) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}
	}
}
