package org.brinorel.qms.edit.engine.data;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.expression.engine.data.Result;

/**
 * The edit messages of one question.
 */
public class EditResult extends Result {

	private final List<ValidationError> data = new ArrayList<ValidationError>();

	/** The mutable list of messages. */
	public List<ValidationError> getData() {
		return data;
	}
}
