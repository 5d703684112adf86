/*
 * Keeps a list of selection listeners and forwards every selection event to each of them in the
 * order they were added. The two-argument form wraps a provider and a selection into an event
 * first. dispose must be the last call, since it sets to null the list that every other method
 * uses.
 */
package org.brinorel.qms.topic.ui.util;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SelectionSupport {

	/**
	 * A listener added twice gets each event twice, and remove drops only one occurrence.
	 */
	private List<ISelectionChangedListener> listeners = new LinkedList<ISelectionChangedListener>();

	public void selectionChanged(SelectionChangedEvent event){
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
		
	}
	
	public void selectionChanged(ISelectionProvider source, ISelection selection){
		selectionChanged(new SelectionChangedEvent(source, selection));
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener){
		listeners.add(listener);
	}
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener){
		listeners.remove(listener);
	}
	
	public void dispose(){
		if (listeners != null){
			listeners.clear();
			listeners = null;
		}
	}
	
}
