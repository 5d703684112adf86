package org.brinorel.qms.datamodel.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Base of the model objects: a name and a description, and containment lists without a generated EPackage. Each
 * containment list gets the next feature id; adding to it sets the child's eContainer(), removing clears it.
 */
public abstract class NamedElementImpl extends MinimalEObjectImpl.Container {

	private final List<InternalEList<?>> containments = new ArrayList<InternalEList<?>>(2);
	private String name;
	private String description;

	/** A new containment list of this object. */
	protected <T> EList<T> containment(Class<T> type) {
		EObjectContainmentEList<T> list = new EObjectContainmentEList<T>(type, this, containments.size());
		containments.add(list);
		return list;
	}

	/** Removes a child that moves to another container from the list with that feature id. */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		return containments.get(featureID).basicRemove(otherEnd, msgs);
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + name + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
