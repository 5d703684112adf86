/*
 * A topic viewer whose control is a JFace TreeViewer filling a new composite. Input is passed
 * straight to that tree. The tree exists only after createPartControl or setTreeViewer, so
 * setInput and getInput need one of these calls first. It keeps no model: getModel returns null
 * and setModel ignores its argument.
 */
package org.brinorel.qms.topic.ui.parts;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.brinorel.qms.datamodel.Model;

/**
 * TreeViewer based Topic View
 * 
 */
public class TreeTopicViewer extends TopicViewer
{
    TreeViewer treeViewer;

    public TreeTopicViewer()
    {
    	super();
    }
    
    /**
     * @param part
     */
    public TreeTopicViewer(IWorkbenchPart part)
    {
    	super(part);
    }

    public Composite createPartControl(Composite parent) 
    {
    	Composite main = new Composite(parent, SWT.NONE);
    	// FillLayout makes the single tree child take up the whole area of the composite.
    	main.setLayout(new FillLayout());
        treeViewer = new TreeViewer(main);
        return main;
    }

    public TreeViewer getTreeViewer()
    {
        return treeViewer;
    }

    /**
     * @param treeViewer
     */
    public void setTreeViewer(TreeViewer treeViewer)
    {
        this.treeViewer = treeViewer;
    }

    /* (non-Javadoc)
     * @see org.brinorel.qms.topic.ui.parts.ITopicViewer#dispose()
     */
    public void dispose()
    {
        // Only the reference is cleared here; this method does not dispose the tree's widgets.
        treeViewer = null;
        super.dispose();
    }

    public void setInput(Object object) 
    {
        getTreeViewer().setInput(object);
    }

    public Object getInput() 
    {
        return getTreeViewer().getInput();
    }

    public Model getModel()
    {
        return null;
    }

	public void setModel(Model model)
	{
	}

}
