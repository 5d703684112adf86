package org.brinorel.qms.ui.forms;

/**
 * A form that stacks other forms.
 */
public interface IFormContainer extends IForm {

	/** Adds a form below the others; the container becomes its parent. */
	void addForm(IForm form);
}
