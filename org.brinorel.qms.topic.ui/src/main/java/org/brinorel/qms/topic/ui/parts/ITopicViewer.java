/*
 * Declares what a topic viewer offers. It is a selection provider and a selection listener, so
 * selections can pass between viewers. It is a property change listener and a source of such
 * events, so state changes can be forwarded. It also creates its control, refreshes, holds a model
 * and a handler, and is disposed.
 */
package org.brinorel.qms.topic.ui.parts;

import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.view.handlers.IQMSViewHandler;

/**
 * Basic topic viewer operations
 * 
 */
public interface ITopicViewer extends ISelectionProvider, ISelectionChangedListener, PropertyChangeListener, IAdaptable
{
    /**
     * @param parent
     */
    public Composite createPartControl(Composite parent);
    
    public void refresh();
    
    /**
     * @param elements
     */
    public void refresh(Object[] elements);
    
    /**
     * @param pcl
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl);

    /**
     * @param pcl
     */
    public void removePropertyChangeListener(PropertyChangeListener pcl);

    public void dispose();
    
    /**
     * May return null; TreeTopicViewer returns null here in every case.
     */
    public Model getModel();
    
    /**
     * @param model
     */
    public void setModel( Model model );

    /**
     * @param tvh
     */
    public void setHandler( IQMSViewHandler tvh );
}
