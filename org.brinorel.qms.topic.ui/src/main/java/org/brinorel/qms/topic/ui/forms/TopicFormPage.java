/*
 * Form page that wraps a single IForm and exposes it through getForm.
 */
package org.brinorel.qms.topic.ui.forms;

import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.forms.IForm;

public class TopicFormPage extends DefaultFormPage {

	public TopicFormPage(IForm form) {
		super(form);
	}

	/**
	 * @return the form
	 */
	public IForm getForm() {
		return form;
	}
	
}
