/*
 * A structured selection that pairs a category or parent (element 0) with a question or section
 * (element 1, which may be null). ALLCATS and EMPTY hold no elements and differ only by identity.
 */
package org.brinorel.qms.topic.ui.util;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class TopicSelection extends StructuredSelection {

	public static final TopicSelection ALLCATS = new TopicSelection();
	public static final TopicSelection EMPTY = new TopicSelection();
	
	public TopicSelection(){
		super();
	}
	/**
	 * @param cat the Category or Parent
	 * @param q the Question or Section
	 */
	public TopicSelection(Object cat, Object q) {
		super(new Object[]{cat,q});
	}

	public ISelection getCategorySelection(){
		return new StructuredSelection(getFirstElement());
	}
	
	public boolean hasQuestion(){
		// True only for a two-element selection whose second element is set.
		if (size()==2 && toArray()[1] != null) return true;
		return false;
	}
	
	/**
	 * Call only when hasQuestion is true; on an empty selection index 1 is out of range.
	 */
	public ISelection getQuestionSelection(){
		return new StructuredSelection(toArray()[1]);
	}

}
