package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A one-line text field, masked when its adapter's default empty value is a non-empty text (or the
 * editor has a mask of its own): each space of the mask takes one digit, the other characters stay
 * in place, and the bare mask means an empty field.
 */
public class StringFieldEditorEx extends StringFieldEditor {

	protected String mask;

	public StringFieldEditorEx(DefaultValueAdapter adapter, String labelText) {
		super(adapter, labelText, false);
	}

	/** The mask used when the adapter gives none; none here. */
	protected String defaultMask() {
		return null;
	}

	protected Control[] createControls(Composite parent) {
		Object empty = adapter.defaultEmptyValue();
		mask = empty instanceof String && !((String) empty).isEmpty() ? (String) empty : defaultMask();
		Control[] result = super.createControls(parent);
		if (mask != null) {
			text.setFont(JFaceResources.getTextFont());
			GC gc = new GC(text);
			((GridData) text.getLayoutData()).widthHint = gc.textExtent(mask.replace(' ', '0')).x + 16;
			gc.dispose();
			text.addListener(SWT.Verify, this::verify);
		}
		return result;
	}

	protected String displayed(Object value) {
		return mask != null && (value == null || "".equals(value)) ? mask : super.displayed(value); //$NON-NLS-1$
	}

	/** Whether the mask's place takes a digit: each of its spaces. */
	protected boolean isSlot(int i) {
		return mask.charAt(i) == ' ';
	}

	/** Puts typed digits into the mask's free places and blanks deleted ones. */
	private void verify(Event e) {
		if (updating) {
			return;
		}
		e.doit = false;
		String current = text.getText();
		char[] chars = (current.length() == mask.length() ? current : mask).toCharArray();
		for (int i = e.start; i < e.end && i < chars.length; i++) {
			if (isSlot(i)) {
				chars[i] = ' ';
			}
		}
		int pos = e.start;
		for (char ch : e.text.toCharArray()) {
			while (pos < chars.length && !isSlot(pos)) {
				pos++;
			}
			if (pos < chars.length && Character.isDigit(ch)) {
				chars[pos++] = ch;
			}
		}
		updating = true;
		text.setText(new String(chars));
		updating = false;
		text.setSelection(Math.min(pos, chars.length));
	}

	public void setMaxLength(int maxLength) {
		if (mask == null) {
			super.setMaxLength(maxLength);
		}
	}
}
