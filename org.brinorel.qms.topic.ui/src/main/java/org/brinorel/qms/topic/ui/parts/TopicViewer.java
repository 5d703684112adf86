/*
 * Base behaviour shared by the topic viewers. It stores one selection and announces changes to it
 * through a lazily created SelectionSupport. It re-fires incoming property changes, with itself as
 * the source, through a lazily created PropertyChangeSupport. Synchronizers register on these and
 * call setSelection or refresh on the other viewers. Subclasses replace createPartControl, refresh
 * and dispose. dispose drops both supports, and any later listener call recreates them.
 */
package org.brinorel.qms.topic.ui.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.brinorel.qms.topic.ui.util.SelectionSupport;
import org.brinorel.qms.view.handlers.IQMSViewHandler;

/**
 * Basic implementation of a ITopicViewer
 * 
 */
public abstract class TopicViewer implements ITopicViewer
{
	//Event names
    public static final String EDIT_EVENT = "EDIT_EVENT";
    
    protected IWorkbenchPart parentPart;
    protected SelectionSupport selectionSupport;
    protected PropertyChangeSupport pcs;
    /**
     * Starts as the empty structured selection, so getSelection does not return null before the
     * first setSelection call.
     */
    ISelection viewerSelection = StructuredSelection.EMPTY;
    /**
     * Only stored and returned here; subclasses may read it.
     */
    protected IQMSViewHandler handler = null;
    
    public TopicViewer()
    {
    	super();
    }

    /**
     * @param part 
     * 
     */
    public TopicViewer(IWorkbenchPart part)
    {
        // Only this constructor records the owning workbench part; the no-argument one leaves it
        // null.
        parentPart = part;
    }

    
    /**
     * Create the UI control
     * @param parent the parent of this newly created control
     * @return the created control
     */
    public Composite createPartControl(Composite parent)
    {
        // The default control is an empty composite with no style bits; subclasses replace it with
        // their own widgets.
        return new Composite(parent,SWT.NULL);        
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) 
    {
        // Only the two listener roles adapt to this viewer; every other adapter type yields null.
        if ( (adapter == PropertyChangeListener.class) || (adapter == ISelectionChangedListener.class) ) {
            return this;
        }

        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void addSelectionChangedListener(
            ISelectionChangedListener listener)
    {
        getSelectionSupport().addSelectionChangedListener(listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(
            ISelectionChangedListener listener)
    {
        getSelectionSupport().removeSelectionChangedListener(listener);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event)
    {
        // A selection coming from another provider is adopted and then announced again to this
        // viewer's own listeners through setSelection.
        setSelection(event.getSelection());
    }
    
    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        getPropertyChangeSupport().addPropertyChangeListener(pcl);
    }

    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        getPropertyChangeSupport().removePropertyChangeListener(pcl);
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        //pass property change event to interested parties, with this viewer as source
        getPropertyChangeSupport().firePropertyChange(new PropertyChangeEvent(this,evt.getPropertyName(),evt.getOldValue(),evt.getNewValue()));
    }

    private SelectionSupport getSelectionSupport()
    {
        // Lazy creation lets listeners be added before any control exists and again after dispose
        // has cleared the field.
        if ( selectionSupport == null )
            selectionSupport = new SelectionSupport();        
        
        return selectionSupport;
    }
    
    /**
     * Events relayed through this support are not delivered when their old and new values are
     * equal and non-null, because PropertyChangeSupport drops such events.
     */
    private PropertyChangeSupport getPropertyChangeSupport()
    {
        if ( pcs == null )
        {
            pcs = new PropertyChangeSupport(this);
        }
        
        return pcs;
    }
    
    /**
     * refresh this view
     */
    public void refresh()
    {
    }
    
    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#refresh(java.lang.Object[])
     */
    public void refresh(Object[] elements)
    {
    }
    
    public ISelection getSelection() 
    {
        // Returns the last value given to setSelection, or the empty selection if none was given.
        return viewerSelection;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    public void setSelection(ISelection selection) 
    {
        //set this viewer selection and then
        viewerSelection = selection;
        
        //fire selection changed
        getSelectionSupport().selectionChanged(this, selection);
    }           
    
    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#dispose()
     */
    public void dispose()
    {
        parentPart = null;
        if ( pcs != null )
        {
            // The loop runs over the returned array, so removing listeners during the loop does
            // not change what it iterates.
            for ( PropertyChangeListener l : pcs.getPropertyChangeListeners() )
              pcs.removePropertyChangeListener(l);
            pcs = null;
        }
        
        if ( selectionSupport != null )
        {
            // The selection support is disposed and cleared; a later add or setSelection call
            // creates a fresh one.
            selectionSupport.dispose();
            selectionSupport = null;
        }
    }

    public IQMSViewHandler getHandler() {
        return handler;
    }

    public void setHandler(IQMSViewHandler handler) {
        this.handler = handler;
    }        
}
