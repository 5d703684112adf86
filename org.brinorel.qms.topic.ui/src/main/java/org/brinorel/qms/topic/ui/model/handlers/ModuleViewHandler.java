/*
 * Runs skip logic and edit validation over a questionnaire model through the module manager's
 * expression service. execute and executeAll pick the work by a mode number: 0 for skips and 1 for
 * edits. skipAll walks the skip question list in order, can run each question's edits and its grid
 * rows' edits first, and applies skip deltas to a copy of an initial state built from the pristine
 * model. Edit errors found during a skip pass are stored on the manager's model context, while
 * validateAll returns them instead. The skip question list and the initial state are cached in
 * fields, and stop clears only the initial state.
 */
package org.brinorel.qms.topic.ui.model.handlers;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.service.ExpressionService;
import org.brinorel.qms.expression.service.util.TopicUtil;
import org.brinorel.qms.module.ModuleManager;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.skip.engine.SkipResult;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.state.result.SkipStateDelta;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.view.handlers.ExpressionServiceHandler;
import org.brinorel.qms.view.handlers.IQMSViewHandler;

public class ModuleViewHandler implements IQMSViewHandler {

	protected Model module;
	/**
	 * Source of the skip question list in this class; the constructor leaves it null, so
	 * setPreviewModule must run before skipAll or getModelState first load the list.
	 */
	protected Model previewModule;
	protected ModuleManager moduleManager;

	/**
	 * Built lazily from the pristine model and cloned before each skip pass, so passes never
	 * change it; stop sets it to null so the next call rebuilds it.
	 */
	private SkipState initState;
	protected ExpressionServiceHandler expHandler = null;
	
	public ModuleViewHandler(ModuleManager moduleManager) {
		this.moduleManager = moduleManager;
		this.module = moduleManager.getModel();
		ExpressionService expServ = 
				(ExpressionService)
					moduleManager.getService("expression");
		expHandler = new ExpressionServiceHandler(expServ);
	}

	/**
	 * Ordered list the skip pass walks, loaded once on first use and kept for the handler's
	 * lifetime, since stop does not clear it.
	 */
	private Question[] allQuestions = null;
	
	public void start() { }

	public void stop() { 
		initState = null;
	}
	
	
	public SkipState getInitState() {
		if (initState == null) {
			initState = new SkipState(getQuestionsFromUnEditedModel());
		}
		return initState;
	}

	/**
	 * Mode 0 returns a SkipStateDelta, or null when the skip engine is not running; mode 1 sets
	 * the context's current question and returns that question's EditError, or null when it has no
	 * edit result; any other mode returns null.
	 */
	public Object execute(int mode, Question question) throws ModuleException {
		
		Object result = null; 
		
		switch (mode) {
		case 0 :	
			if (expHandler.isRunning(org.brinorel.qms.expression.core.engine.ExpressionService.Type.Skip)) {
			  result = skip(question);
			}
			break;
		case 1 :
			moduleManager.getCtx().question = question;
			result = validate(question.getName());
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Mode 0 runs a full skip pass with edits and returns the resulting SkipState; mode 1 returns
	 * the EditError from validateAll; both then reset the expression log files, while other modes
	 * return null without a reset.
	 */
	public Object executeAll(int mode) throws ModuleException {
		
		Object result = null; 
		
		switch (mode) {
		case 0 :	
			result = skipAll(true);
			resetLoggers();
			break;
		case 1 :
			result = validateAll();
			// reset the log files
			resetLoggers();
			break;
		default :
			break;
		}
		return result;
	}

	/**
	 * Reruns the whole pass without edits and diffs it against the enable flags currently on the
	 * skip question list, so the delta holds every change the pass makes, not only changes traced
	 * to the given question.
	 */
	private SkipStateDelta skip(Question question) throws ModuleException {
		
		SkipState newState = skipAll(false);

		SkipStateDelta delta = newState.minus(getModelState());			
		return delta;
	}

	protected SkipState skipAll(boolean onValidate) throws ModuleException {
		return skipAll(onValidate, false);
	}
	
	protected SkipState skipAll(boolean onValidate, boolean allowFuture) throws ModuleException {

		Context ctx = moduleManager.getCtx();
		
		// save the previous state before we update it from the model
		Map<String, String> outputInfoMap = ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS); 
		Map<String, String> fireSkipMap = ctx.lookup(Context.Type.FIRE_SKIPS_QUESTIONS);
		Map<String, String> possibleAnswers = ctx.lookup(Context.Type.POSSIBLE_ANSWERS);
		 		 
		// Reassigning the three saved maps right after the remapping puts back the values they
		// held before it, whatever the mapping wrote to them.
		TopicUtil.mapContextDataFromTopic(ctx, module);	
		
		ctx.assign(Context.Type.UPDATE_WITH_METHOD_ANSWERS, outputInfoMap);
		ctx.assign(Context.Type.FIRE_SKIPS_QUESTIONS, fireSkipMap);
		ctx.assign(Context.Type.POSSIBLE_ANSWERS, possibleAnswers);

		// Cloned so that deltas applied during this pass leave the cached initial state as it was.
		SkipState curr = getInitState().clone();
		EditError errors = null;
		
		try {
			// Load the question list once
			if (allQuestions == null) {
				allQuestions = getQuestionsForSkip();
			}
			
			for (Question question : allQuestions) {

				// Checked against the running state, so a skip fired by an earlier question can
				// disable a later one before it is reached; the order of the question list
				// therefore matters.
				if (!curr.isEnabled(question.getName())) continue;
				
				// run the edits for the question before its skip
				if (onValidate) {
					// first check any questions within the grids for this question
					List<Question> qs = getAllGridQuestions(question);
	
					if (qs != null) {
						Map<Integer, EditError> errorMap;
						errorMap = validate(qs);
	
						if ((errorMap != null) && (! errorMap.isEmpty())) {
								ArrayList<Integer> keys = new ArrayList<Integer>(errorMap.keySet());
								
								// Row keys are sorted so grid row errors are added in ascending
								// row order.
								Collections.sort(keys);
								for (Integer rowNum : keys) {
									EditError rowEditError = errorMap.get(rowNum);
									for (String questionCode : rowEditError.getQuestions()) {
										if (errors == null) errors = new EditError();
										errors.add(questionCode, rowEditError.getEditResult(questionCode));
									}
								}
							}
						}
					
					// now do the actual question
					ctx.question = question;
					EditError error = validate(question.getName());
					
					if (error != null) {
						if (errors == null) errors = new EditError();
						errors.add(question.getName(), error.getEditResult(question.getName()));

						int sev = error.getSeverityFor(question.getName());
					
						// severe errors stop the skip unless future dates are allowed
						if (sev >= 2 && (!error.getMessagesFor(question.getName()).contains("after today")
								|| !allowFuture)) {
							// Moving on leaves this question's skip and its grid skips unrun; for
							// example, severity 2 with an "after today" message still falls
							// through to the skip when allowFuture is true, but not when it is
							// false.
							continue;
						}
					}
				}
                		
				// run the skip after validating the question and its grid questions
				SkipResult result =
				    moduleManager.runSkip(question.getName());
				SkipStateDelta delta = new SkipStateDelta(result);
				curr.plus(delta);

				// Also run the skips for the questions within the grid.
				if (question.getDisplayType() == Display.GRID) {
					List<Question> qs = getAllGridQuestions(question);
														
                    if (qs != null) {
                        for (Question q: qs) {
                        SkipResult gridResult = moduleManager.runSkip(q.getName());
                        delta = new SkipStateDelta(gridResult);
                        curr.plus(delta);
                      }
                      }
				}
			}
		} catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
		
		// Called even when errors is null, so the context always receives this pass's outcome.
		getModuleManager().getModelContext().setEditError(errors);
		return curr;
	}

	/**
	 * Returns null when the edit engine gives no result for the question, otherwise an EditError
	 * holding that one result; callers in this class set ctx.question before calling.
	 */
	public EditError validate(String question) throws ModuleException {
		EditError error = null;
		EditResult editResult;
		try {
			editResult = expHandler.runEdits(question);
		} catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
		if (editResult != null) {
			error = new EditError();
			error.add(question, editResult);
		}
		return error;
	}


	/**
	 * Maps each row index the engine reports to an EditError holding that row's per-question
	 * results; returns null when the engine returns null.
	 */
	public Map<Integer, EditError> validate(List<Question> questions) throws ModuleException {
		Map<Integer, EditError> error = null;
		Map<Integer, Map<String, EditResult>> result = null;
		try {
			result = expHandler.runEdits(questions);
		} catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
		if (result != null) {
			error = new HashMap<Integer, EditError>();
			for (Integer index : result.keySet()) {
				Map<String, EditResult> iResult = result.get(index);
				EditError rowError = new EditError();
				
				for (String qname : iResult.keySet()) {
					rowError.add(qname, iResult.get(qname));
				}
				
				error.put(index, rowError);
			}
		}
		
		return error;
	}

	/**
	 * Uses each question's own enable flag on the current module rather than a skip state, so it
	 * reflects whatever enablement the model already holds; returns null when no edit gave a
	 * result.
	 */
	public EditError validateAll() throws ModuleException {
		Context ctx = moduleManager.getCtx();
		EditError error = null;
		EditResult result = null;
        try {
        	
            for (Question question : getQuestions()) {

            	if (question.getEnable().equals(Decision.TRUE)) {

					// first check any questions within the grids for this question
					
					List<Question> qs = getAllGridQuestions(question);

					if (qs != null) {
						Map<Integer, EditError> errorMap;

						errorMap = validate(qs);

						if ((errorMap != null) && (! errorMap.isEmpty())) {
								ArrayList<Integer> keys = new ArrayList<Integer>(errorMap.keySet());
								
								Collections.sort(keys);
								for (Integer rowNum : keys) {
									EditError rowEditError = errorMap.get(rowNum);
									for (String questionCode : rowEditError.getQuestions()) {

										// 1. extract editResult details from row errors
									    EditResult currentRowEditResults = rowEditError.getEditResult(questionCode);
										
										if (error == null) error = new EditError();
										
										// 2. check for existing errors for this questionCode
										// create a new edit result or merge with current row edit result details
										EditResult qCodeEditResults = error.getEditResult(questionCode);
										// When a code already has a result from an earlier row,
										// this row's ValidationErrors are appended to the
										// collection getData returns, so rows 1 and 3 failing the
										// same code end up under one entry.
										if (qCodeEditResults == null) {
				
											error.add(questionCode, currentRowEditResults);
										}
										else {	
											// 3. merge row edit result details with existing
											Collection<ValidationError> valErrors = qCodeEditResults.getData();
											valErrors.addAll(currentRowEditResults.getData());
										}
									}
								}
							}
						}
					
                	ctx.question = question;
                	
					result = expHandler.runEdits(question.getName());
                    if (result != null) {
                        if (error == null) {
                            error = new EditError();
                        }
                        error.add(question.getName(), result);
                    }
            	}
            }
        } catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
        return error;
	}

	private Question[] getQuestions() {
		return DataModelUtil.getQuestions(module).toArray(new Question[0]);
	}

	/**
	 * Passes true to DataModelUtil, as the pristine-model list does, so the skip list and the
	 * initial state are built the same way.
	 */
	protected Question[] getQuestionsForSkip() {
		return DataModelUtil.getQuestions(previewModule, true).toArray(new Question[0]);
	}

	protected Question[] getQuestionsFromUnEditedModel() {
		return DataModelUtil.getQuestions(moduleManager.getPristineModel(), true).toArray(new Question[0]);
	}

	/**
	 * Snapshot of the flags now on the skip question list: Decision.TRUE goes to the enabled set,
	 * any other value to the disabled set.
	 */
	private SkipState getModelState() {
		
		SkipState result = new SkipState();
		if (allQuestions == null) {
			allQuestions = getQuestionsForSkip();
		}
		for (Question q : allQuestions) {
			if (q.getEnable().equals(Decision.TRUE)) {
				result.getEnabledQuestions().add(q.getName());
			}
			else {
				result.getDisabledQuestions().add(q.getName());
			}
		}
		return result;
	}
	
	public String executeStatus() {
		return null;
	}

	public void enableLogging(boolean enable) { }
	
	public void propertyChange(PropertyChangeEvent evt) {
	}

	/**
	 * A question counts as a grid parent when its first selected answer has nested questions; one
	 * with no selected answers does not.
	 */
	public static boolean isGridParent(Question q) {
		List<Answer> answers = q.getSelected();
		if (answers.isEmpty()) return false;
		return ! answers.get(0).getQuestion().isEmpty();
	}

	/**
	 * Returns null rather than an empty list for non-grid questions, which the callers test for.
	 */
	public static List<Question> getAllGridQuestions(Question q) {
		return isGridParent(q) ? q.getSelected().get(0).getQuestion() : null;
	}

	/**
	 * Points both fields at the same model, so validateAll and the context mapping in skipAll also
	 * use the preview from then on; an already cached skip list is not reloaded.
	 */
	public void setPreviewModule(Model previewModule) {
		this.previewModule = previewModule;
		this.module = previewModule;
	}
	
	public ModuleManager getModuleManager() {
		return moduleManager;
	}
	
	public boolean isSkipSupportAvailable() {
		return expHandler.isRunning(org.brinorel.qms.expression.core.engine.ExpressionService.Type.Skip);
	}
	
	/**
	 * Looks up the expression service only when the project has edit, skip or measure resources,
	 * reading it from the services map, where it may be absent.
	 */
	private void resetLoggers() {
		boolean initExpressionServ = isExpressionServiceRequired(moduleManager.getProjectResources());
		if (initExpressionServ) {
            ExpressionService es = 
            	(ExpressionService) 
            		this.moduleManager.getServices() 
            			.get("expression");
        	
            if (es != null) es.resetLogFiles();
		}
	}
    
	protected boolean isExpressionServiceRequired(QMSProjectResources projectResources) {
		if ((projectResources.getEdit() == null)
				&& (projectResources.getSkip() == null) && (projectResources.getMeasure() == null)) {
			return false;
		} else return true;
	}


    /**
     * Prints only when a tracer is registered for the context's execution type; otherwise the
     * message is dropped.
     */
    protected static void logMessage(Context context, String message) {
    	if (context.getConfiguration().getRegisteredExpressionTracer(context.getExecutionType()) != null) {
    		context.getConfiguration().getRegisteredExpressionTracer(context.getExecutionType()).printTrace(message);
    	}
    }

}
