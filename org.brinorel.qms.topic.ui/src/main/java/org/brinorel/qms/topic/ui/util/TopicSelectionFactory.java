/*
 * Turns any selected object into a TopicSelection. An existing TopicSelection is returned as is,
 * and a structured selection is reduced to its first element. A Topic gives ALLCATS, a Category
 * pairs with its first question or null, and a Question pairs with its container. Any other object
 * gives EMPTY.
 */
package org.brinorel.qms.topic.ui.util;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.Topic;

public class TopicSelectionFactory {

	public static TopicSelection createSelection(Object selected){

		if (selected instanceof TopicSelection){
			return (TopicSelection) selected;
		}
		
		if (selected instanceof StructuredSelection){
			selected = ((StructuredSelection) selected).getFirstElement();
		}
		
		TopicSelection selection = TopicSelection.EMPTY;
		
		if (selected instanceof Topic){
			selection = TopicSelection.ALLCATS;
		}
		else if (selected instanceof Category){
			List questions = ((Category)selected).getQuestion();
			selection = new TopicSelection(selected, questions.isEmpty() ? null : questions.get(0));
		}
		else if (selected instanceof Question){
			
			EObject container = ((EObject)selected).eContainer();
			if (container instanceof Answer){
				// A question nested in an Answer resolves through the answer's own container, so
				// it yields that container's selection instead of its own.
				selection = createSelection(container.eContainer());
			}
			else {
				
			selection = new TopicSelection(container, selected);
			}
		}
		
		return selection;
		
	}
}
