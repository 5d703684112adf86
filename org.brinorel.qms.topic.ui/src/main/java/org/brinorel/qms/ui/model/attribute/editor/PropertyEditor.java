package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * One question's field editor with its value adapter (the input).
 */
public class PropertyEditor implements IPropertyEditor {

	private final DefaultValueAdapter input;
	private final Question question;
	private final QMSFieldEditor fieldEditor;

	public PropertyEditor(DefaultValueAdapter input, Question question, QMSFieldEditor fieldEditor) {
		this.input = input;
		this.question = question;
		this.fieldEditor = fieldEditor;
	}

	/** The field editor; its widgets are made by IFieldEditor.getControls. */
	public QMSFieldEditor getFieldEditor(Composite parent) {
		return fieldEditor;
	}

	public DefaultValueAdapter getInput() {
		return input;
	}

	public Question getQuestion() {
		return question;
	}

	public Object getValue() {
		return input.getValue();
	}

	/** Sets (and so stores) the adapter's value. */
	public void setValue(Object value) {
		input.setValue(value);
	}

	/** Disposes the field editor and the adapter. */
	public void dispose() {
		fieldEditor.dispose();
		input.dispose();
	}
}
