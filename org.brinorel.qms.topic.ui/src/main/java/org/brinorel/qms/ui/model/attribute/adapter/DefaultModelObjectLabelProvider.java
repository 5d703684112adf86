/*
 * Gives a viewer the text of each element by testing its type in turn: a choice shows its name,
 * and an answer or a question shows its description.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels choices by name, answers and questions by description, anything else by toString.
 */
public class DefaultModelObjectLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof ChoiceLight) {
			return ((ChoiceLight) element).getName();
		}
		if (element instanceof Answer) {
			return ((Answer) element).getDescription();
		}
		if (element instanceof Question) {
			return ((Question) element).getDescription();
		}
		// Any other element, null included, falls to the JFace default, which uses toString and
		// gives an empty text for null.
		return super.getText(element);
	}
}
