package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A question of a topic. Its answer is {@link #getSelected()}: the chosen possible answers, or for free text one
 * answer whose description is the text; an empty selection means unanswered.
 */
public interface Question extends EObject {

	/** The question code, e.g. "A0310F". */
	String getName();

	void setName(String value);

	/** The question text. */
	String getDescription();

	void setDescription(String value);

	/** The short text shown in the navigator. */
	String getShortDescription();

	void setShortDescription(String value);

	Display getDisplayType();

	void setDisplayType(Display value);

	Decision getEnable();

	void setEnable(Decision value);

	Decision getRequired();

	void setRequired(Decision value);

	/** The lookup (code table) type, or null. */
	String getLookup();

	void setLookup(String value);

	/** The key of the session's assessment-determination map that fills this question, or null. */
	String getMapField();

	void setMapField(String value);

	String getMaxLength();

	void setMaxLength(String value);

	boolean isDisplayOnly();

	void setDisplayOnly(boolean value);

	/** True when displayOnly was set. */
	boolean isSetDisplayOnly();

	void unsetDisplayOnly();

	/** The possible answers (containment). */
	EList<Answer> getAnswer();

	/** The current answer (not containment). */
	EList<Answer> getSelected();

	/** The rows entered for a grid (containment). */
	EList<Row> getRow();
}
