/*
 * A view part that hosts one EditViewer, builds its controls, and registers it with the plugin's
 * selection and state synchronizers. On dispose it unregisters the viewer.
 */
package org.brinorel.qms.topic.ui.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.brinorel.qms.topic.ui.TopicUIPlugin;

public class EditNavigator extends ViewPart {

	public static final String Id = "org.brinorel.qms.topic.ui.view.editnavigator";
	
	protected EditViewer viewer = new EditViewer(this);

	public EditViewer getViewer() {
		return viewer;
	}

	public void createPartControl(Composite parent) {

		getViewer().createPartControl(parent);
		TopicUIPlugin.getDefault().getSelectionSynchronizer().addViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().addViewer(viewer);
	}
	
	public void dispose(){
		super.dispose();
		TopicUIPlugin.getDefault().getSelectionSynchronizer().removeViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().removeViewer(viewer);
		// After dispose the viewer is null, so setFocus must not run after this.
		viewer = null;
	}

	public void setFocus() {
		viewer.getTableViewer().getControl().setFocus();
	}

}
