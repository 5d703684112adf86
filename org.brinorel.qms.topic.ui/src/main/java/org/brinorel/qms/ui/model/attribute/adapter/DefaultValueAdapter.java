package org.brinorel.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;

/**
 * Sits between a question (the model object) and its field editor. The editor reports what the user
 * entered through {@link #valueChange(PropertyChangeEvent)}; {@link #setValue(Object)} stores a
 * changed value ({@link #store()}) and then tells the value-change listeners, the editor first.
 * This base class stores nothing; subclasses load from and store to the question.
 */
public class DefaultValueAdapter implements IModelPropertyEditorAdapter, IValueChangeListener {

	protected Object value;
	private Object modelObject;
	private QMSFieldEditor fieldEditor;
	private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	public Object getModelObject() {
		return modelObject;
	}

	public void setModelObject(Object modelObject) {
		this.modelObject = modelObject;
	}

	/** The model object if it is a Question, else null. */
	public Question getQuestion() {
		return modelObject instanceof Question ? (Question) modelObject : null;
	}

	/** The value of an empty field; the mask of masked fields. */
	public Object defaultEmptyValue() {
		return ""; //$NON-NLS-1$
	}

	public void load() {
	}

	/** Writes the value to the model; nothing here. */
	public void store() {
	}

	public Object getValue() {
		return value;
	}

	/** An equal value is ignored; another is stored, then the listeners hear of it. */
	public void setValue(Object newValue) {
		if (value == newValue || (value != null && value.equals(newValue))) {
			return;
		}
		Object oldValue = value;
		value = newValue;
		store();
		fireValueChange(oldValue, newValue);
	}

	public void valueChange(PropertyChangeEvent event) {
		setValue(event.getNewValue());
	}

	/** Tells every listener, with this adapter as the event source. */
	protected void fireValueChange(Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "value", oldValue, newValue); //$NON-NLS-1$
		for (PropertyChangeListener listener : getValueChangeListener()) {
			listener.propertyChange(event);
		}
	}

	public void addValueChangeListener(PropertyChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeValueChangeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	public PropertyChangeListener[] getValueChangeListener() {
		return listeners.toArray(new PropertyChangeListener[0]);
	}

	public QMSFieldEditor getFieldEditor() {
		return fieldEditor;
	}

	public void setFieldEditor(QMSFieldEditor fieldEditor) {
		this.fieldEditor = fieldEditor;
	}

	/** Whether the text is one of the question's possible answers. */
	protected boolean isPredefinedAnswer(String text) {
		Question question = getQuestion();
		return text != null && question != null && DataModelUtil.getAnswer(question.getAnswer(), text) != null;
	}

	/** This adapter for the interfaces it implements, else null. */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}

	/** Drops the listeners and the field editor. */
	public void dispose() {
		listeners.clear();
		fieldEditor = null;
	}
}
