package org.brinorel.qms.topic.ui.view;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.util.DataModelUtil;

/**
 * Tree content of the topic navigator: the input array holds the topic, a topic has its visible
 * categories, and a category its visible questions.
 */
public class TopicViewerContentProvider extends ArrayContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Topic) {
			return DataModelUtil.hideCategories((Topic) parentElement).toArray();
		}
		if (parentElement instanceof Category) {
			return DataModelUtil.hideQuestions((Category) parentElement).toArray();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof EObject ? ((EObject) element).eContainer() : null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
