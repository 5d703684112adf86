package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Builds the property editor of a question: the field editor its display type asks for, bound to
 * the question's value adapter. View-only questions get read-only text, except TEXTAREA and COMBO.
 */
public class SimplePropertyEditorFactory {

	/** The editor, or null when no display type has the given value. */
	public PropertyEditor createEditor(IWidgetSettings settings, int displayType, String questionText,
			DefaultValueAdapter adapter, boolean viewOnly, Question question) {
		Display display = null;
		for (Display d : Display.values()) {
			if (d.getValue() == displayType) {
				display = d;
			}
		}
		if (display == null) {
			return null;
		}
		QMSFieldEditor editor;
		if (viewOnly && display != Display.TEXTAREA && display != Display.COMBO) {
			editor = new StringFieldEditorEx(adapter, questionText);
		} else {
			switch (display) {
			case TEXTAREA:
				editor = new StringFieldEditor(adapter, questionText, true);
				break;
			case COMBO:
			case RADIO:
			case GRID:
				editor = new ComboBoxFieldEditor(adapter, questionText);
				break;
			case CHECKBOX:
				editor = new MultipleChoiceFieldEditor(adapter, questionText);
				break;
			case CHECKBOX_OSTATE:
				editor = new MultipleChoiceFieldEditorSkip(adapter, questionText);
				break;
			case CHECKBOX_2STATE:
			case LIST:
				editor = new MultipleChoiceFieldEditor2d(adapter, questionText);
				break;
			case DATE:
			case DATE_ONLY:
			case DATE_NA:
			case DATE_ONGOING:
			case DATE_SKIPPED:
			case BIRTH:
				editor = new DateFieldEditor(adapter, questionText);
				break;
			case DATETIME:
				editor = new DateTimeFieldEditor(adapter, questionText);
				break;
			case SSN:
				editor = new SSNFieldEditor(adapter, questionText);
				break;
			case PHONE:
				editor = new PhoneFieldEditor(adapter, questionText);
				break;
			default: // TEXT, CALCULATED, TIME (masked by its adapter) and any other
				editor = new StringFieldEditorEx(adapter, questionText);
			}
		}
		editor.settings = settings;
		editor.setQuestion(question);
		return new PropertyEditor(adapter, question, editor);
	}
}
