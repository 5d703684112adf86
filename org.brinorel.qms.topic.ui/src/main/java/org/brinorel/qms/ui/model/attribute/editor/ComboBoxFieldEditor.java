package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A read-only combo of the choices (for lookups "code description"), with an empty first entry that
 * clears the answer; a pick is handed to the adapter at once.
 */
public class ComboBoxFieldEditor extends QMSFieldEditor {

	private Combo combo;
	private boolean dropDown = true;

	public ComboBoxFieldEditor(DefaultValueAdapter adapter, String labelText) {
		super(adapter, labelText);
	}

	public Combo getComboField() {
		return combo;
	}

	public boolean isEditable() {
		return editable;
	}

	/** A drop-down list (the default) or an always open one; takes effect when the controls are made. */
	public void setDropDown(boolean dropDown) {
		this.dropDown = dropDown;
	}

	protected Control[] createControls(Composite parent) {
		combo = new Combo(parent, SWT.READ_ONLY | (dropDown ? SWT.DROP_DOWN : SWT.SIMPLE));
		combo.add(""); //$NON-NLS-1$
		for (Object choice : choices()) {
			combo.add(String.valueOf(choice));
		}
		combo.setVisibleItemCount(Math.min(combo.getItemCount(), 20));
		combo.addListener(SWT.Selection, e -> commit(combo.getText()));
		return new Control[] { combo };
	}

	protected void refresh(Object value) {
		int index = combo.indexOf(value == null ? "" : value.toString()); //$NON-NLS-1$
		if (index >= 0) {
			combo.select(index);
		} else {
			combo.deselectAll();
		}
	}

	/**
	 * Picks and stores the entry equal to the answer, the entry of that code ("code description"),
	 * or the description of the question's answer with that code. Nothing happens if none matches.
	 */
	public void setAnswer(String answer) {
		if (combo == null || answer == null) {
			return;
		}
		String description = null;
		if (getQuestion() != null) {
			for (Answer a : getQuestion().getAnswer()) {
				if (answer.equals(a.getName())) {
					description = a.getDescription();
				}
			}
		}
		for (String item : combo.getItems()) {
			if (item.equals(answer) || item.startsWith(answer + " ") || item.equals(description)) { //$NON-NLS-1$
				combo.select(combo.indexOf(item));
				commit(item);
				return;
			}
		}
	}
}
