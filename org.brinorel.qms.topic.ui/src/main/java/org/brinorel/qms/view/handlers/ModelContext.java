package org.brinorel.qms.view.handlers;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.ModuleManager;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.util.DataModelUtil;

/**
 * What the views need of a module's model: questions by code, question texts, the initial skip state and the last
 * edit errors.
 */
public class ModelContext {

	private final ModuleManager manager;
	private EditError editError;
	private SkipState initState;

	public ModelContext(ModuleManager manager) {
		this.manager = manager;
	}

	/** The question (grid sub-questions included) of that code in the model, or null. */
	public Question getQuestionByCode(String code) {
		for (Question q : DataModelUtil.getQuestions(manager.getModel(), true)) {
			if (q.getName().equals(code)) {
				return q;
			}
		}
		return null;
	}

	/** The questions of those codes; unknown codes are left out. */
	public Question[] getQuestionsByCode(String[] codes) {
		List<Question> result = new ArrayList<Question>();
		for (String code : codes) {
			Question q = getQuestionByCode(code);
			if (q != null) {
				result.add(q);
			}
		}
		return result.toArray(new Question[0]);
	}

	/** The text of the question's field. */
	public String getQuestionText(Question q) {
		return q.getDescription();
	}

	/** The navigator text: the short description, else the code and the text. */
	public String getQuestionShortText(Question q) {
		String s = q.getShortDescription();
		return s != null && s.length() > 0 ? s : q.getName() + " " + q.getDescription(); //$NON-NLS-1$
	}

	/** The edit errors of the last skip/validation run, or null. */
	public EditError getEditError() {
		return editError;
	}

	public void setEditError(EditError editError) {
		this.editError = editError;
	}

	/** The skip state of the pristine model, built on first use. */
	public SkipState getInitState() {
		if (initState == null) {
			initState = new SkipState(DataModelUtil.getQuestions(manager.getPristineModel(), true).toArray(new Question[0]));
		}
		return initState;
	}

	public void setInitState(SkipState initState) {
		this.initState = initState;
	}
}
