package org.brinorel.qms.view.handlers;

import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.expression.core.engine.ExpressionService.Type;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.service.ExpressionService;
import org.brinorel.qms.measures.engine.data.MeasureResult;

/**
 * Gives the view handlers the runs of the "expression" service; without a service nothing runs.
 */
public class ExpressionServiceHandler {

	private final ExpressionService service;

	public ExpressionServiceHandler(ExpressionService service) {
		this.service = service;
	}

	/** The edit result of the question, or null when it has no message. */
	public EditResult runEdits(String question) throws ExpressionEngineException {
		return service == null ? null : service.runEdits(question);
	}

	/** The edit results of grid questions: row index -> question code -> result. */
	public Map<Integer, Map<String, EditResult>> runEdits(List<Question> questions) throws ExpressionEngineException {
		return service == null ? null : service.runEdits(questions);
	}

	public List<MeasureResult> runMeasures(List<String> measureIds) throws ExpressionEngineException {
		return service == null ? null : service.runMeasures(measureIds);
	}

	/** True when rules of the kind run. */
	public boolean isRunning(Type type) {
		return service != null && service.isRunning(type);
	}

	public boolean isExpSvcStarted() {
		return service != null && service.isStarted();
	}
}
