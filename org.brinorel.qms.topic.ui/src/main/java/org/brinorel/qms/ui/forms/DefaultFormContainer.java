/*
 * Holds child forms in insertion order and passes update and dispose on to each. addForm records
 * the container as the child's parent; createControl makes a one-column composite styled by the
 * settings and builds each child into it in that order, so the children stack top to bottom.
 */
package org.brinorel.qms.ui.forms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Stacks its forms top to bottom in one composite.
 */
public class DefaultFormContainer implements IFormContainer, Iterable<IForm> {

	protected Object model;
	private final List<IForm> forms = new ArrayList<IForm>();
	private Control control;
	private IFormContainer parent;

	public void addForm(IForm form) {
		forms.add(form);
		form.setParent(this);
	}

	public Iterator<IForm> iterator() {
		return forms.iterator();
	}

	public void initialize(Object model) {
		this.model = model;
	}

	public Control createControl(Composite parent, IWidgetSettings settings) {
		Composite composite = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
		settings.setupControl(composite);
		// Forms added after this call get no controls from it.
		for (IForm form : forms) {
			form.createControl(composite, settings);
		}
		control = composite;
		return composite;
	}

	public Control getControl() {
		return control;
	}

	public IFormContainer getParent() {
		return parent;
	}

	public void setParent(IFormContainer parent) {
		this.parent = parent;
	}

	/** Updates every form. */
	public void update() {
		for (IForm form : forms) {
			form.update();
		}
	}

	/** Disposes every form; a second call does nothing. */
	public void dispose() {
		for (IForm form : forms) {
			form.dispose();
		}
		// Emptying the list means later update and dispose calls reach no forms.
		forms.clear();
	}
}
