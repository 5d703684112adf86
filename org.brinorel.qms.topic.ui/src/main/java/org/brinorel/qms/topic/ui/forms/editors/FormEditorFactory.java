/*
 * Creates the editor for one question: it takes a value adapter from the adapter factory and a
 * PropertyEditor chosen by the question's display type, then builds its field editor under the
 * parent. Editability, width and maximum length are set from the question's flags, and only then
 * is the adapter bound and loaded. Question text comes from the model context of the module
 * recorded in the current perspective's session.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.engine.utils.NumberUtils;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.exception.UnknownDisplayTypeException;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateTimeFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.util.PerspectiveUtils;

public class FormEditorFactory {
	/**
	 * The one WhiteSettings instance is shared by every editor this factory creates.
	 */
	private IWidgetSettings white = new WhiteSettings();
	private FormEditorValueAdapterFactory adapterFactory;
	private SimplePropertyEditorFactory simpleFactory;
	
	public FormEditorFactory(FormEditorValueAdapterFactory factory) {
		adapterFactory = factory;
		simpleFactory = new SimplePropertyEditorFactory();
	}
	
	
	
	public PropertyEditor createEditor(Composite parent, Question question, boolean viewOnly, boolean enable508) throws UnknownDisplayTypeException {
		
		DefaultValueAdapter adapter = adapterFactory.createEditorAdapter(question, viewOnly); 
		
		PropertyEditor pe = simpleFactory.createEditor(white, 
				question.getDisplayType().getValue(), 
				getQuestionText(question), 
				adapter, viewOnly, question);
		
		// A null editor means the simple factory does not support the display type, and the
		// numeric type value is carried into the exception.
		if (pe == null) {
			throw new UnknownDisplayTypeException(question.getDisplayType().getValue());
		}
		
		QMSFieldEditor fieldEditor = createFieldEditor(pe, parent, enable508);
		// The field starts enabled only when the question's enable flag equals Decision.TRUE.
		fieldEditor.setEnabled(question.getEnable().equals(Decision.TRUE));
		
		if(viewOnly){
			fieldEditor.setEditable(false);
			if(fieldEditor instanceof StringFieldEditorEx){
				// Date and date-time editors keep their own width, while other view-only text
				// fields are widened to a 500-pixel hint.
				if(!(fieldEditor instanceof DateFieldEditor) && !(fieldEditor instanceof DateTimeFieldEditor)){
					GridData gd = (GridData) ((StringFieldEditor)fieldEditor).getTextControl().getLayoutData();
					gd.widthHint = 500;
				}
			}
		}
		
		// Display-only plain text fields are widened and locked. Display-only combo, date and
		// date-time fields are only locked by the next check.
		if(question.isSetDisplayOnly() && (fieldEditor instanceof StringFieldEditor)){
			if(!(fieldEditor instanceof DateFieldEditor) && !(fieldEditor instanceof DateTimeFieldEditor)){
				GridData gd = (GridData) ((StringFieldEditor)fieldEditor).getTextControl().getLayoutData();
				gd.widthHint = 500;
				fieldEditor.setEditable(false);
			}
		}
		
		if(question.isSetDisplayOnly() && (
			(fieldEditor instanceof ComboBoxFieldEditor) || 
			(fieldEditor instanceof DateFieldEditor) || 
			(fieldEditor instanceof DateTimeFieldEditor))
		){
			fieldEditor.setEditable(false);
		}
		
		
		// Calculated questions and the X0800 question are always read-only, whatever the view
		// mode.
		if(question.getDisplayType() == Display.CALCULATED){
			fieldEditor.setEditable(false);
		}

		if ( question.getName().equals("X0800"))
		{
			fieldEditor.setEditable(false);
		}
		
		if(question.getMaxLength() != null && !question.getMaxLength().equals("")){ //$NON-NLS-1$
			// Only a numeric integer string is applied: "8" sets a limit of 8, while "abc" or ""
			// leaves the field unlimited.
			if(NumberUtils.isNumericInteger(question.getMaxLength())){
				fieldEditor.setMaxLength(Integer.parseInt(question.getMaxLength()));
			}
		}
		
		// The adapter is bound and loaded last, so the initial value is shown in a fully
		// configured editor.
		adapter.setFieldEditor(fieldEditor);
		adapter.load();
		return pe;
	}

	/**
	 * Defaults to an editable form with enable508 on.
	 */
	public PropertyEditor createEditor(Composite parent, Question question) throws UnknownDisplayTypeException {
		return createEditor(parent, question, false, true);
	}
	
	protected QMSFieldEditor createFieldEditor( PropertyEditor pe, Composite parent, boolean enable508 ) {
		QMSFieldEditor fieldEditor = pe.getFieldEditor( parent );
		// The enable508 flag, drop-down mode and question are all set before getControls(parent)
		// is called.
		fieldEditor.setEnable508(enable508);
		if(fieldEditor instanceof ComboBoxFieldEditor){
			ComboBoxFieldEditor combo = (ComboBoxFieldEditor)fieldEditor;
			combo.setDropDown(true);
		}
		fieldEditor.setQuestion(pe.getQuestion());
		fieldEditor.getControls(parent);
		return fieldEditor;
	}
	
	protected QMSFieldEditor createFieldEditor( PropertyEditor pe, Composite parent ) {
		return createFieldEditor(pe, parent, true);
	}

	private String getQuestionText(Question q) {
		ISession session = SessionManager
				.newInstance().getSession(
						PerspectiveUtils.getCurrentPerspectiveId());
		// The current module request is read from the current perspective's session and used to
		// find the active module manager.
		IModuleRequest mr = (IModuleRequest) session.getAttribute(ModuleUtil.CURRENT_MODULE);
		
		return ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(mr).getModelContext().getQuestionText(q);
	}
}
