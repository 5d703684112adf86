/*
 * Edits a value as the text of one SWT Text field, either single-line or multi-line. Losing focus
 * or pressing Enter in a single-line field runs commitText. commitText hands the text to the
 * adapter only when it differs from displayed(adapter value). refresh writes that same displayed
 * text, so a subclass that overrides displayed changes both what is shown and what counts as
 * unchanged.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text field, one line or several; the text is handed to the adapter when the field loses focus
 * or, on one line, when Enter is pressed.
 */
public class StringFieldEditor extends QMSFieldEditor {

	protected Text text;
	private final boolean multiLine;

	public StringFieldEditor(DefaultValueAdapter adapter, String labelText, boolean multiLine) {
		super(adapter, labelText);
		this.multiLine = multiLine;
	}

	public Text getTextControl() {
		return text;
	}

	protected Control[] createControls(Composite parent) {
		text = new Text(parent, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.SINGLE));
		GridData gd = multiLine ? new GridData(SWT.FILL, SWT.FILL, true, false) : new GridData();
		gd.widthHint = multiLine ? 500 : 250;
		gd.heightHint = multiLine ? 60 : SWT.DEFAULT;
		text.setLayoutData(gd);
		text.addListener(SWT.FocusOut, e -> commitText());
		text.addListener(SWT.DefaultSelection, e -> commitText());
		// Applies a limit that was set before the Text existed.
		setMaxLength(maxLength);
		return new Control[] { text };
	}

	private void commitText() {
		// An unchanged field commits nothing. For example, a null value shows "", so leaving an
		// untouched empty field stores nothing.
		if (!text.isDisposed() && !text.getText().equals(displayed(adapter.getValue()))) {
			commit(text.getText());
		}
	}

	/** The text that shows the value. */
	protected String displayed(Object value) {
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	protected void refresh(Object value) {
		text.setText(displayed(value));
	}

	protected void updateState() {
		label.setEnabled(enabled);
		text.setEnabled(enabled);
		// The field stays enabled but read-only when not editable, unlike the base class, which
		// disables the controls.
		text.setEditable(editable);
	}

	public void setMaxLength(int maxLength) {
		super.setMaxLength(maxLength);
		// Before the Text exists the limit is only stored, and a limit of zero or less is not
		// applied.
		if (text != null && maxLength > 0) {
			text.setTextLimit(maxLength);
		}
	}
}
