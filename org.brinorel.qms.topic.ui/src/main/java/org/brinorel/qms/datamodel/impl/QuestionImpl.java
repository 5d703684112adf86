/*
 * Keeps a question's settings in plain fields and its answers in three lists: answer and row are
 * containment lists that own their elements, while selected only references answers. The
 * display-only flag has three states, so callers can tell unset apart from false. No setter fires
 * an EMF notification, so listeners learn of no field change.
 */
package org.brinorel.qms.datamodel.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EObjectEList;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;

/**
 * A question: enabled, not required and shown as TEXT unless set otherwise.
 */
public class QuestionImpl extends NamedElementImpl implements Question {

	/**
	 * answer is created before row, so it gets containment feature id 0 and row gets id 1;
	 * reordering these fields changes the ids that eInverseRemove looks up.
	 */
	private final EList<Answer> answer = containment(Answer.class);
	private final EList<Row> row = containment(Row.class);
	/**
	 * Feature id -1 makes this a non-containment list: selecting an answer leaves it in the answer
	 * list, and answers that DatabaseService.load creates for text or lookups are owned by no
	 * container.
	 */
	private final EList<Answer> selected = new EObjectEList<Answer>(Answer.class, this, -1);
	private String shortDescription;
	private Display displayType = Display.TEXT;
	private Decision enable = Decision.TRUE;
	private Decision required = Decision.FALSE;
	private String lookup;
	private String mapField;
	private String maxLength;
	/**
	 * Null means unset; isDisplayOnly reads null as false.
	 */
	private Boolean displayOnly;

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String value) {
		shortDescription = value;
	}

	public Display getDisplayType() {
		return displayType;
	}

	public void setDisplayType(Display value) {
		displayType = value;
	}

	public Decision getEnable() {
		return enable;
	}

	public void setEnable(Decision value) {
		enable = value;
	}

	public Decision getRequired() {
		return required;
	}

	public void setRequired(Decision value) {
		required = value;
	}

	public String getLookup() {
		return lookup;
	}

	public void setLookup(String value) {
		lookup = value;
	}

	public String getMapField() {
		return mapField;
	}

	public void setMapField(String value) {
		mapField = value;
	}

	public String getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(String value) {
		maxLength = value;
	}

	public boolean isDisplayOnly() {
		return displayOnly != null && displayOnly;
	}

	public void setDisplayOnly(boolean value) {
		displayOnly = value;
	}

	public boolean isSetDisplayOnly() {
		return displayOnly != null;
	}

	public void unsetDisplayOnly() {
		displayOnly = null;
	}

	public EList<Answer> getAnswer() {
		return answer;
	}

	public EList<Answer> getSelected() {
		return selected;
	}

	public EList<Row> getRow() {
		return row;
	}
}
