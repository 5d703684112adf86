package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A question's field: the question text above an editing control. It shows each value its adapter
 * announces, and hands what the user enters to the adapter (IValueChangeListener.valueChange), which
 * stores it. With the Section 508 flag the controls carry the question text as accessible name and
 * tool tip.
 */
public abstract class QMSFieldEditor implements IFieldEditor {

	protected final DefaultValueAdapter adapter;
	protected final String labelText;
	protected Question question;
	protected boolean enabled = true;
	protected boolean editable = true;
	protected boolean enable508;
	protected int maxLength;
	protected boolean updating;
	protected Label label;
	protected Control[] controls;
	IWidgetSettings settings;
	private final PropertyChangeListener listener = e -> show(e.getNewValue());

	protected QMSFieldEditor(DefaultValueAdapter adapter, String labelText) {
		this.adapter = adapter;
		this.labelText = labelText == null ? "" : labelText; //$NON-NLS-1$
		adapter.addValueChangeListener(listener);
	}

	public Control[] getControls(Composite parent) {
		if (controls == null) {
			label = new Label(parent, SWT.WRAP);
			label.setText(labelText.replace("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.widthHint = 600;
			label.setLayoutData(gd);
			controls = createControls(parent);
			List<Control> all = new ArrayList<Control>(List.of(controls));
			all.add(label);
			for (Control c : all) {
				if (settings != null) {
					settings.setupControl(c);
				}
				if (enable508 && c != label) {
					c.setToolTipText(labelText);
					c.getAccessible().addAccessibleListener(new AccessibleAdapter() {
						public void getName(AccessibleEvent e) {
							e.result = labelText;
						}
					});
				}
			}
			show(adapter.getValue());
			updateState();
		}
		return controls;
	}

	/** Creates the editing controls under the parent. */
	protected abstract Control[] createControls(Composite parent);

	/** Shows the value in the controls. */
	protected abstract void refresh(Object value);

	/** Applies enabled and editable to the controls. */
	protected void updateState() {
		label.setEnabled(enabled);
		for (Control c : controls) {
			c.setEnabled(enabled && editable);
		}
	}

	private boolean isCreated() {
		return controls != null && !controls[0].isDisposed();
	}

	private void show(Object value) {
		if (isCreated()) {
			updating = true;
			try {
				refresh(value);
			} finally {
				updating = false;
			}
		}
	}

	/** Hands a value the user entered to the adapter, unless the controls are being updated. */
	protected void commit(Object newValue) {
		if (!updating) {
			adapter.valueChange(new PropertyChangeEvent(this, "value", adapter.getValue(), newValue)); //$NON-NLS-1$
		}
	}

	/** The choices: the adapter's list content, else the descriptions of the question's answers. */
	protected Object[] choices() {
		Object provider = adapter.getAdapter(IListContentProvider.class);
		if (provider instanceof IListContentProvider) {
			return ((IListContentProvider) provider).getElements(getQuestion());
		}
		List<String> descriptions = new ArrayList<String>();
		if (getQuestion() != null) {
			for (Answer answer : getQuestion().getAnswer()) {
				descriptions.add(answer.getDescription());
			}
		}
		return descriptions.toArray();
	}

	public Question getQuestion() {
		return question != null ? question : adapter.getQuestion();
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (isCreated()) {
			updateState();
		}
	}

	/** A field that is not editable shows its value but takes no input. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (isCreated()) {
			updateState();
		}
	}

	/** Sets the Section 508 (accessibility) flag; takes effect when the controls are made. */
	public void setEnable508(boolean enable508) {
		this.enable508 = enable508;
	}

	/** Limits the length of typed text; only text fields use it. */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public boolean setFocus() {
		return isCreated() && controls[0].setFocus();
	}

	/** Shows the adapter's value again, e.g. after a rejected value. */
	public void onError() {
		show(adapter.getValue());
	}

	/** Stops listening to the adapter and disposes the widgets. */
	public void dispose() {
		adapter.removeValueChangeListener(listener);
		if (isCreated()) {
			for (Control c : controls) {
				c.dispose();
			}
			label.dispose();
		}
	}
}
