package org.brinorel.qms.ui.model.attribute.adapter;

import org.brinorel.qms.ui.model.attribute.IListContentProvider;

/**
 * A list content provider with no choices; subclasses override getElements.
 */
public class DefaultAttributeListContentProvider implements IListContentProvider {

	public Object[] getElements(Object inputElement) {
		return new Object[0];
	}
}
