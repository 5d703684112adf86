/*
 * Supplies the abstraction view for an editor by creating an AbstractionPage in module-designer
 * mode; the editor part must be a TopicEditor.
 */
package org.brinorel.qms.topic.ui.editors;

import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.view.IQMSView;
import org.brinorel.qms.view.IViewCommand;

public class AbstractionPageCommand implements IViewCommand {

	public IQMSView getView(IEditorPart editorPart, Model model) {
		return new AbstractionPage((TopicEditor)editorPart, true);
	}

}
