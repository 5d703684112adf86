/*
 * Shows one check box per choice and turns their states into the ChoiceLight[] value that goes to
 * the adapter, and turns that value back into box states. createControls fills the buttons list,
 * which getChoices, refresh, setChoice and updateState all walk. Each button's data is its trimmed
 * choice name, which is the key that matches a value entry to its box. The base class calls
 * refresh with its updating flag set, so commit does nothing while the boxes are being set.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A column of check boxes, one per choice. Its value is a ChoiceLight[] of the checked choices, handed
 * to the adapter on every click. With the not-assessed state a click cycles unchecked, checked, not
 * assessed (shown as "-") and unchecked again.
 */
public abstract class ChoiceListFieldEditor extends QMSFieldEditor {

	private final boolean notAssessable;
	private final List<Button> buttons = new ArrayList<Button>();

	protected ChoiceListFieldEditor(DefaultValueAdapter adapter, String labelText, boolean notAssessable) {
		super(adapter, labelText);
		this.notAssessable = notAssessable;
	}

	protected Control[] createControls(Composite parent) {
		Composite box = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		for (Object choice : choices()) {
			String name = (choice instanceof ChoiceLight ? ((ChoiceLight) choice).getName() : String.valueOf(choice)).trim();
			Button button = new Button(box, SWT.CHECK);
			// The ampersand is doubled so the label shows it as text rather than as a mnemonic;
			// the data keeps the plain name.
			button.setText(name.replace("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$
			button.setData(name);
			button.addListener(SWT.Selection, e -> {
				// The click has already flipped the box. If it just cleared a plain check, the box
				// is checked again and grayed, meaning not assessed. If it just cleared a grayed
				// check, the box ends unchecked.
				if (notAssessable && !button.getSelection()) {
					button.setSelection(!button.getGrayed());
					button.setGrayed(!button.getGrayed());
				}
				// The whole set of checked boxes is committed, not just the box that was clicked.
				commit(getChoices());
			});
			buttons.add(button);
		}
		return new Control[] { box };
	}

	/** The checked choices. */
	private ChoiceLight[] getChoices() {
		List<ChoiceLight> result = new ArrayList<ChoiceLight>();
		for (Button button : buttons) {
			// Unchecked boxes are left out, so an empty array means nothing is checked.
			if (button.getSelection()) {
				ChoiceLight choice = new ChoiceLight((String) button.getData());
				choice.setSelected(true);
				choice.setNotAssessed(button.getGrayed());
				result.add(choice);
			}
		}
		return result.toArray(new ChoiceLight[0]);
	}

	protected void refresh(Object value) {
		Map<String, ChoiceLight> byName = new HashMap<String, ChoiceLight>();
		if (value instanceof ChoiceLight[]) {
			for (ChoiceLight choice : (ChoiceLight[]) value) {
				if (choice != null) {
					// A value that is not a ChoiceLight[] leaves the map empty, so every box is
					// cleared. Null entries are skipped, and for a duplicate name the last entry
					// wins.
					byName.put(choice.getName().trim(), choice);
				}
			}
		}
		for (Button button : buttons) {
			ChoiceLight choice = byName.get(button.getData());
			setChoice(choice != null && choice.isSelected(), choice != null && choice.isNotAssessed(), (String) button.getData());
		}
	}

	/** Shows the state of the named choice without storing it. */
	protected void setChoice(boolean selected, boolean notAssessed, String name) {
		for (Button button : buttons) {
			// Every box with that name is set, and an unknown name changes nothing.
			if (button.getData().equals(name.trim())) {
				button.setSelection(selected);
				// Two-state editors never gray a box, even when notAssessed is true.
				button.setGrayed(selected && notAssessed && notAssessable);
			}
		}
	}

	protected void updateState() {
		// The base method reaches only the label and the composite, so each box is enabled on its
		// own.
		super.updateState();
		for (Button button : buttons) {
			button.setEnabled(enabled && editable);
		}
	}
}
