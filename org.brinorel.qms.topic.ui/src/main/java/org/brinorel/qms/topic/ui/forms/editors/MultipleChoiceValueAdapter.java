/*
 * Adapts a single-choice question to a form editor as one display string. load picks the only
 * selected answer, the list content provider offers the choices, and store turns the current
 * string back into an answer through a command. When the question names a lookup, choices and
 * matching use lookup codes shown as code plus description. Otherwise they use the question's own
 * answer descriptions. getText is the shared formatting, so load, the list and findAnswerObjects
 * produce and compare the same strings.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.lookup.data.objects.Code;
import org.brinorel.qms.lookup.dataaccess.DataLookupObjectFactory;
import org.brinorel.qms.lookup.execeptions.QMSLookupException;
import org.brinorel.qms.topic.state.model.command.QuestionCompoundCommand;
import org.brinorel.qms.topic.state.model.command.SetAnswerCommand;
import org.brinorel.qms.topic.state.model.command.SetLookupAnswerCommand;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultModelObjectLabelProvider;

public class MultipleChoiceValueAdapter extends FormEditorValueAdapter {

	/**
	 * Both providers are created on first request in getAdapter, then disposed and set to null in
	 * dispose before the superclass dispose runs.
	 */
	protected ILabelProvider labelProvider;
	protected IListContentProvider listContentProvider;

	public MultipleChoiceValueAdapter() {
		super();
	}

	@Override
	public void dispose() {
		if (labelProvider != null) {
			labelProvider.dispose();
			labelProvider = null;
		}
		if (listContentProvider != null) {
			listContentProvider.dispose();
			listContentProvider = null;
		}
		super.dispose();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IValueProvider.class)
			return this;
		if (adapter == IValueChangeListener.class)
			return this;
		if (adapter == ILabelProvider.class) {
			if (labelProvider == null) {
				labelProvider = new DefaultModelObjectLabelProvider();
			}
			return labelProvider;
		}
		if (adapter == IListContentProvider.class) {
			if (listContentProvider == null) {
				listContentProvider = createListContentProvider(null);
			}
			return listContentProvider;
		}
		return null;
	}

	@Override
	public void load() {
		final List<Answer> selected = getQuestion().getSelected();
		String answer = null;
		// Exactly one selected answer yields a string. None or several fall back to the default
		// empty value.
		if (selected.size() == 1) {
			final Answer ans = selected.get(0);
			final String lookup = getQuestion().getLookup();
			if (!StringUtils.isEmpty(lookup)) {
				answer = getText(ans.getName(), ans.getDescription());
			} else {
				answer = ans.getDescription();
			}
		} else {
			answer = (String) defaultEmptyValue();
		}
		// A null current value always fires, even when the new answer is also null. Otherwise
		// listeners hear only of real changes.
		if ((value == null) || !value.equals(answer)) {
			final Object oldValue = value;
			value = answer;
			fireValueChange(oldValue, value);
		}
	}

	protected IListContentProvider createListContentProvider(Object userObject) {
		// The elements are recomputed on every getElements call, so a changed question or lookup
		// appears the next time the list is asked.
		return new DefaultAttributeListContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				final String lookup = getQuestion().getLookup();
				Collection<String> descriptions = null;
				// Without a lookup, the non-null answer descriptions are listed in question order,
				// with duplicates kept.
				if (StringUtils.isEmpty(lookup)) {
					descriptions = new ArrayList<String>();
					final List<Answer> answers = getQuestion().getAnswer();
					for (final Answer ans : answers) {
						if (ans.getDescription() != null) {
							descriptions.add(ans.getDescription());
						}
					}
				} else {
					descriptions = getLookupCodeFor(lookup);
				}
				return (descriptions == null) ? new Object[0] : descriptions.toArray();
			}
		};
	}

	private Collection<String> getLookupCodeFor(String lookup) {
		// The TreeSet sorts the texts and drops duplicates, so two codes that produce the same
		// text appear once.
		final Set<String> descriptions = new TreeSet<String>();
		List<Code> codes = new ArrayList<Code>();
		try {
			codes = DataLookupObjectFactory.getCodesDAO(lookup).getAllCodes();
		} catch (final QMSLookupException e) {
			// On a lookup failure the error is shown and the codes list stays empty, so the list shows no entries.
			ExceptionHandler.handleException(e, true);
		}
		for (final Code code : codes) {
			descriptions.add(getText(code));
		}
		return descriptions;
	}

	@Override
	protected Answer[] findAnswerObjects() {
		// TODO optimize
		final String value = (String) getValue();
		final Question question = getQuestion();
		final String lookup = question.getLookup();
		// All lookup codes are fetched, and the first whose formatted text equals the value
		// becomes a new Answer holding the code as its name plus the code's description.
		if (!StringUtils.isEmpty(lookup)) {
			List<Code> codes = new ArrayList<Code>();
			try {
				codes = DataLookupObjectFactory.getCodesDAO(lookup).getAllCodes();
			} catch (final QMSLookupException le) {
				ExceptionHandler.handleException(le, true);
			}
			for (final Code code : codes) {
				if (value.equals(getText(code))) {
					final Answer ans = DatamodelFactory.eINSTANCE.createAnswer();
					ans.setName(code.getCode());
					ans.setDescription(code.getDescription());
					return new Answer[] { ans };
				}
			}
			// If there's a lookup, then no, we don't fall back
			// to using the displayed string instead of the code.
			return new Answer[0];
		}
		// Look among the answers supplied in the source data
		final List<Answer> answers = getQuestion().getAnswer();
		// Without a lookup, the first answer whose description exactly equals the value is
		// returned, so case and whitespace count.
		for (final Answer ans : answers) {
			final String des = ans.getDescription();
			if (value.equals(des))
				return new Answer[] { ans };
		}
		return new Answer[0];
	}

	@Override
	public void store() {
		final List<Answer> answers = new ArrayList<Answer>();
		for (final Answer ans : findAnswerObjects()) {
			answers.add(ans);
		}
		final QuestionCompoundCommand tcc = new QuestionCompoundCommand();
		// The parameter carries the question and the matched answers. When nothing matched, the
		// list is empty.
		final CommandParameter par = new CommandParameter(getQuestion(), null, answers);
		Command answerCommand = null;
		final TopicEditingDomain domain = getEditingDomain();
		final String lookup = getQuestion().getLookup();
		// The lookup check picks SetLookupAnswerCommand or SetAnswerCommand, matching how
		// findAnswerObjects built the answers.
		if (!StringUtils.isEmpty(lookup)) {
			answerCommand = domain.createCommand(SetLookupAnswerCommand.class, par);
		} else {
			answerCommand = domain.createCommand(SetAnswerCommand.class, par);
		}
		tcc.append(answerCommand);
		// The command is wrapped in one compound command and run through the editing domain's
		// command stack.
		domain.getCommandStack().execute(tcc);
	}

	private String getText(Code code) {
		return getText(code.getCode(), code.getDescription());
	}

	private String getText(String name, String description) {
		// Code "A1" with description "Apples" gives "A1 Apples". When both are "X", the result is
		// just "X".
		if (!name.equals(description)) {
			return name + " " + description;
		} else {
			return name;
		}
	}
}
