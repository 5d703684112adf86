package org.brinorel.qms.view;

import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.datamodel.Model;

/**
 * Creates the view of a model inside an editor.
 */
public interface IViewCommand {

	IQMSView getView(IEditorPart editorPart, Model model);
}
