package org.brinorel.qms.datamodel.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.brinorel.qms.datamodel.Row;

/**
 * A grid row.
 */
public class RowImpl extends MinimalEObjectImpl.Container implements Row {
}
