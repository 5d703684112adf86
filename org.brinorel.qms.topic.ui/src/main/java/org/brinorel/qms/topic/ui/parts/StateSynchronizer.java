/*
 * Passes a property change from one registered topic viewer on to all the others by calling
 * refresh with the event's new value. Each added viewer gets this object as a property change
 * listener. A dispatching flag drops events that arrive while the fan-out loop is running, so
 * refreshes cannot re-enter it.
 */
package org.brinorel.qms.topic.ui.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * keeps viewer state synchronized
 * 
 */
public class StateSynchronizer implements PropertyChangeListener
{
    List<ITopicViewer> viewers = null;
    private boolean isDispatching = false;
    
    /**
     * create a StateSynchonizer
     */
    public StateSynchronizer()
    {
        viewers = new ArrayList<ITopicViewer>(); 
    }
    
    /**
     * @param viewer
     */
    public void addViewer(ITopicViewer viewer)
    {
        viewer.addPropertyChangeListener(this);
        viewers.add(viewer);        
    }
    
    /**
     * @param viewer
     */
    public void removeViewer( ITopicViewer viewer )
    {
        viewer.removePropertyChangeListener(this);
        viewers.remove(viewer);
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) 
    {
        // Events raised while syncState is looping, such as one a refreshed viewer fires back, are
        // ignored here, so viewers cannot keep triggering each other.
        if ( isDispatching )
            return;
        
        ITopicViewer viewer = (ITopicViewer)evt.getSource();
        // The event source must be an ITopicViewer and the new value an Object[] or null; any
        // other type makes these casts throw ClassCastException.
        Object[] elements = (Object[])evt.getNewValue();
        syncState(viewer, elements);
    }

    private void syncState(ITopicViewer source, Object[] elements)
    {
        //set dispatching flag
        isDispatching = true;
        
        //refresh all viewers but source
        for ( ITopicViewer viewer : viewers )
        {
            // This is an identity comparison: the viewer that raised the event is skipped because
            // it already holds the new state.
            if (viewer != source)
            {
                viewer.refresh(elements);
            }
        }
        
        //reset dispatching flag
        isDispatching = false;        
    }
}
