package org.brinorel.qms.topic.ui.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.brinorel.qms.topic.ui.util.TopicSelection;
import org.brinorel.qms.topic.ui.util.TopicSelectionFactory;

/**
 * Keeps all viewer's selection synchronized
 * 
 */
public class SelectionSynchronizer implements ISelectionChangedListener
{
    private List<ITopicViewer> viewers;
    /**
     * This is set while the selection is pushed to the other viewers. Their echoed selection
     * events then return early instead of bouncing back.
     */
    private boolean isDispatching;
    /**
     * This counts nested setEnabled(false) calls. Synchronization resumes only when every disable
     * has a matching enable.
     */
    private int disabled;
    /**
     * Only the last viewer that changed while disabled is kept. On re-enable, its current
     * selection is replayed, not the one from its event.
     */
    private ITopicViewer pendingSource;

    public SelectionSynchronizer()
    {
        viewers = new ArrayList<ITopicViewer>();
        isDispatching = false;
        disabled = 0;
    }
    
    /**
     * adds a viewer and registers it as a selection listener
     * @param viewer
     */
    public void addViewer(ITopicViewer viewer)
    {
        viewer.addSelectionChangedListener(this);
        viewers.add(viewer);
    }
    
    /**
     * removes a viewer from being a selection listener
     * @param viewer
     */
    public void removeViewer(ITopicViewer viewer)
    {
        viewer.removeSelectionChangedListener(this);
        viewers.remove(viewer);
        // A pending source that is no longer tracked is dropped, so re-enabling does not sync from
        // a removed viewer.
        if ( pendingSource == viewer )
            pendingSource = null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event)
    {
        if ( isDispatching )
            return;

        // Every provider this listens to must be an ITopicViewer, or the cast throws.
        ITopicViewer source = (ITopicViewer)event.getSelectionProvider();

        if ( disabled > 0 )
            pendingSource = source;
        else
        {
            //convert to TopicSelection
            ISelection selection = event.getSelection();
            syncSelection(source, TopicSelectionFactory.createSelection(selection));
        }
    }
    
    private void syncSelection(ITopicViewer source, TopicSelection selection)
    {
        //set dispatching flag
        isDispatching = true;
        
        //set all viewers selection but source
        for ( ITopicViewer viewer : viewers )
        {
            if (viewer != source)
            {
                setViewerSelection(viewer, selection);
            }
        }
        
        //reset dispatching flag
        isDispatching = false;
    }
    
    /**
     * Enable or disable synchronization.
     * When enabled, the viewer's selection is first updated.
     * @param value the new state of this synchronizer
     */
    public void setEnabled(boolean value)
    {
        if ( !value )
        {
            disabled++;
        }
        else
        {
            // Example: two disables followed by one enable leave disabled at 1, so nothing syncs
            // until the second enable.
            disabled--;
            if ( (disabled == 0) && (pendingSource != null) )
            {
                //if selection changed while disabled
                //sync selection with pending selection viewer
                ITopicViewer source = pendingSource;
                syncSelection(source, TopicSelectionFactory.createSelection(source.getSelection()));
                pendingSource = null;
            }
        }
    }
    
    private void setViewerSelection(ITopicViewer viewer, TopicSelection selection)
    {
        viewer.setSelection(selection);
    }
}
