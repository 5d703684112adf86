/*
 * A topic viewer that adds a held data model and a form page on top of the shared TopicViewer
 * behaviour. Selection, listeners and handler come from the base class. The model is only stored
 * and returned. dispose releases the form page before the base class clears its own listeners.
 */
package org.brinorel.qms.topic.ui.parts;

import org.eclipse.ui.IWorkbenchPart;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.ui.forms.IFormPage;

/**
 * A Graphical view of QMS construct
 * 
 */
public class GraphicalTopicViewer extends TopicViewer
{
    protected IFormPage formPage;
	/**
	 * Holds whatever setModel was given and is returned unchanged by getModel; it is null until
	 * setModel is called.
	 */
	private Model model;
	
	public GraphicalTopicViewer()
	{
		super();
	}
	
	/**
	 * @param part
	 */
	public GraphicalTopicViewer(IWorkbenchPart part)
	{
		super(part);
	}

	public IFormPage getContainer()
	{
		return formPage;
	}

    public void setDirty(boolean b)
    {
    }

    public boolean isDirty()
    {
        return false;
    }

    public void doSave()
    {
    }

    public void doSave(Object object)
    {
    }
    
    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#dispose()
     */
    public void dispose()
    {
        // The form page is disposed and the field cleared before super.dispose(), so a second
        // dispose call finds null and skips it.
        if ( formPage != null )
        {
            formPage.dispose();
            formPage = null;
        }
        super.dispose();
    }

    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#getModel()
     */
    public Model getModel()
    {
        return model;
    }
    
    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#setModel(org.brinorel.qms.datamodel.Model)
     */
    public void setModel(Model model)
    {
    	this.model = model;
    }
    
}
