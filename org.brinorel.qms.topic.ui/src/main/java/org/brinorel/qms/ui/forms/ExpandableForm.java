package org.brinorel.qms.ui.forms;

import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.util.WidgetUtil;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A section: a heading above the client area. When collapsable, clicking the heading (or its
 * mnemonic) collapses or expands the client area. Sections start expanded.
 */
public abstract class ExpandableForm extends DefaultForm {

	private String headingText = ""; //$NON-NLS-1$
	private boolean collapsable;
	private boolean collapsed;
	private Button heading;
	private Control body;

	public Control createControl(Composite parent, IWidgetSettings settings) {
		Composite section = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		settings.setupControl(section);
		heading = new Button(section, SWT.PUSH | SWT.FLAT | SWT.LEFT);
		heading.setFont(WidgetUtil.getFont(SWT.BOLD));
		heading.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		heading.addListener(SWT.Selection, e -> {
			if (collapsable) {
				setCollapsed(!collapsed);
			}
		});
		control = section;
		body = createClientArea(section, settings);
		WidgetToolkit.fillHorizontal(body);
		setCollapsed(collapsed);
		return section;
	}

	/** Sets the heading, e.g. "Vitals (Alt+&1)"; '&' marks the mnemonic. */
	public void setHeadingText(String text) {
		headingText = text == null ? "" : text; //$NON-NLS-1$
		if (heading != null && !heading.isDisposed()) {
			heading.setText((collapsable ? (collapsed ? "\u25B8 " : "\u25BE ") : "") + headingText); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** Whether clicking the heading collapses the section. */
	public void setCollapsable(boolean collapsable) {
		this.collapsable = collapsable;
		setHeadingText(headingText);
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/** Shows the client area. */
	public void expand() {
		setCollapsed(false);
	}

	/** Hides or shows the client area and lays the page out again. */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		setHeadingText(headingText);
		if (body == null || body.isDisposed()) {
			return;
		}
		body.setVisible(!collapsed);
		if (body.getLayoutData() instanceof GridData) {
			((GridData) body.getLayoutData()).exclude = collapsed;
		}
		for (Composite c = body.getParent(); c != null; c = c.getParent()) {
			if (c instanceof ScrolledComposite && ((ScrolledComposite) c).getContent() != null) {
				Control content = ((ScrolledComposite) c).getContent();
				((ScrolledComposite) c).setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				((Composite) content).layout(true, true);
				return;
			}
		}
		control.getParent().layout(true, true);
	}

	public void dispose() {
		heading = null;
		body = null;
		super.dispose();
	}
}
