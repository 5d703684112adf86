package org.brinorel.qms.topic.ui.editors;

/**
 * The Demo page. This is a simple class that simply sets up a demographics viewer
 * in an editor page.
 */
public class DemographicsPage extends AbstractTopicEditorPage {
	
	public DemographicsPage() {
		super();
	}

	/**
	 * The viewer is built from a factory method called inside the constructor.
	 */
	public DemographicsPage(TopicEditor editor) {
		super();
		// An override of createDemographicsViewer runs before the subclass's own fields are
		// initialized.
		viewer = createDemographicsViewer(editor);
	}
	
	protected DemographicsViewer createDemographicsViewer(TopicEditor editor) {
		return new DemographicsViewer(editor);
	}

}
