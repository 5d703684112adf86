package org.brinorel.qms.datamodel;

import org.eclipse.emf.ecore.EObject;

/**
 * A row entered for a grid question.
 */
public interface Row extends EObject {
}
