package org.brinorel.qms.ui.model.attribute;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the choices of a list-type field editor; the input is the question.
 */
public interface IListContentProvider extends IStructuredContentProvider {
}
