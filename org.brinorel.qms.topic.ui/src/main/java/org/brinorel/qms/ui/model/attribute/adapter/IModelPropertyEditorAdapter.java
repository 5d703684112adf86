package org.brinorel.qms.ui.model.attribute.adapter;

import org.brinorel.qms.ui.model.IValueProvider;

/**
 * A value provider bound to a model object, whose value it loads from the model.
 */
public interface IModelPropertyEditorAdapter extends IValueProvider {

	Object getModelObject();

	/** Reads the value from the model object. */
	void load();
}
