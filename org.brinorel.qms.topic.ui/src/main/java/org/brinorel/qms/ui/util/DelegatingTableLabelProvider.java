/*
 * Forwards each column's text and image to the table label provider set through the setter, and
 * returns null for both until one is set. Disposing this provider disposes the wrapped one first,
 * then the base LabelProvider.
 */
package org.brinorel.qms.ui.util;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A table label provider that takes each column's text and image from the provider set on it.
 */
public class DelegatingTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	private ITableLabelProvider tableLabelProvider;

	/**
	 * Replacing the provider does not dispose the old one; only dispose() disposes the one
	 * currently set.
	 */
	public void setTableLabelProvider(ITableLabelProvider tableLabelProvider) {
		this.tableLabelProvider = tableLabelProvider;
	}

	public String getColumnText(Object element, int columnIndex) {
		return tableLabelProvider == null ? null : tableLabelProvider.getColumnText(element, columnIndex);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return tableLabelProvider == null ? null : tableLabelProvider.getColumnImage(element, columnIndex);
	}

	public void dispose() {
		if (tableLabelProvider != null) {
			tableLabelProvider.dispose();
		}
		super.dispose();
	}
}
