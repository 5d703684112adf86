/*
 * Editor page for assessment determination whose viewer comes from an overridable factory method,
 * so subclasses can supply another viewer.
 */
package org.brinorel.qms.topic.ui.editors;

public class AssessmentDeterminationPage extends AbstractTopicEditorPage {
	public AssessmentDeterminationPage() {
	}
	
	public AssessmentDeterminationPage(TopicEditor editor) {
		// The factory method runs inside the constructor, before any subclass fields are
		// initialized.
		viewer = createAssessmentDeterminationViewer(editor);
	}
	
	protected AssessmentDeterminationViewer createAssessmentDeterminationViewer(TopicEditor editor) {
		return new AssessmentDeterminationViewer(editor);
	}
}
