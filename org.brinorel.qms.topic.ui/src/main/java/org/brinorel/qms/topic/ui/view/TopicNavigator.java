package org.brinorel.qms.topic.ui.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.brinorel.qms.topic.ui.TopicUIPlugin;
import org.brinorel.qms.topic.ui.parts.TreeTopicViewer;

/**
 * A view which shows the current topic in a tree viewer. 
 */
public class TopicNavigator extends ViewPart {

	public static final String Id = 
		"org.brinorel.qms.topic.ui.view.topicnavigator"; //$NON-NLS-1$
	
	/**
	 * The single-argument constructor runs the viewer in designer mode, so the filter action goes
	 * on this view's toolbar.
	 */
	protected TreeTopicViewer viewer = new NavigatorViewer(this);

	/**
	 * Get the viewer. 
	 */
	public TreeTopicViewer getViewer() {
		return viewer;
	}
	
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		
		//create the viewer panel(s) and viewer control(s)
		getViewer().createPartControl(parent);
		
		//add the viewer to the selection synchronizer and state
		//synchronizer for coordination with the other views in the 
		//page.
		TopicUIPlugin.getDefault()
			.getSelectionSynchronizer()
			.addViewer(viewer);
		
		// Both synchronizers get the viewer only after its controls exist. dispose removes it from
		// both before the field is cleared.
		TopicUIPlugin.getDefault()
			.getStateSynchronizer()
			.addViewer(viewer);
	}
	
	public void dispose(){
		//remove the viewer from the selection and state synchronizers.
        TopicUIPlugin.getDefault().getSelectionSynchronizer().removeViewer(viewer);
        TopicUIPlugin.getDefault().getStateSynchronizer().removeViewer(viewer);
        
        // After dispose, getViewer returns null.
        viewer = null;
        super.dispose();
	}
	
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
		viewer.getTreeViewer().getControl().setFocus();
	}

}
