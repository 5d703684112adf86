/*
 * Extends the module handler for a topic with measure execution under mode 3, a three-argument
 * executeAll that passes the validate and future-date flags into the skip pass, and database save
 * and load of the topic model. It builds its own expression handler, separate from the inherited
 * one: measures and isExpSvcStarted use this one, while inherited skip and edit methods keep using
 * the parent's. The skip list is read from the current module, so skip passes work before any
 * preview module is set.
 */
package org.brinorel.qms.topic.ui.model.handlers;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.database.service.DatabaseService;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.service.ExpressionService;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.service.exceptions.ServiceException;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.view.handlers.DatabaseServiceHandler;
import org.brinorel.qms.view.handlers.ExpressionServiceHandler;

public class TopicViewHandler extends ModuleViewHandler {
	
	private TopicManager topicManager;
	private DatabaseServiceHandler dbHandler = null;
	/**
	 * Hides the inherited protected field of the same name; only code in this class sees this
	 * instance.
	 */
	private ExpressionServiceHandler expHandler = null;
	
	//== CONSTRUCTORS
	
	public TopicViewHandler(TopicManager topicManager) {
		super(topicManager);
		
		this.topicManager = topicManager;
		ExpressionService expServ = (ExpressionService) topicManager.getService("expression");
		expHandler = new ExpressionServiceHandler(expServ);
		DatabaseService dbServ = (DatabaseService)
				topicManager.getService("database");
		dbHandler = new DatabaseServiceHandler(dbServ);
	}

	//== METHODS

	@Override
	public void start() { }
	
	/**
	 * Stops the whole topic manager, not just this handler's state.
	 */
	public void shutdownManagerServices() {
		this.topicManager.stop();
	}
	
	/**
	 * Mode 0 runs skipAll with the given flags and mode 1 runs validateAll, each followed by a log
	 * reset; mode 3 runs the topic's measures without a reset; other modes, including 2, return
	 * null.
	 */
	public Object executeAll(int mode, boolean validate, boolean allowFuture) throws ModuleException {
		
		Object result = null; 
		
		switch (mode) {
		case 0 :	
			result = skipAll(validate, allowFuture);

			// reset the log files
			resetLoggers();
			break;
		case 1 :
			result = validateAll();
			// reset the log files
			resetLoggers();
			break;
		case 3 :
			result = executeMeasures();
			break;
		default :
			break;
		}
		
		return result;
	}

	public Object executeAll(int mode, boolean validate) throws ModuleException {

		return executeAll(mode, validate, false);
	}

	/**
	 * Private copy used by this class's executeAll; inherited methods still call the parent's own
	 * version.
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

    /**
     * Static, so it hides rather than overrides the parent's method; calls made inside
     * ModuleViewHandler still reach that version.
     */
    protected static void logMessage(Context context, String message) {
    	if (context.getConfiguration().getRegisteredExpressionTracer(context.getExecutionType()) != null) {
    		context.getConfiguration().getRegisteredExpressionTracer(context.getExecutionType()).printTrace(message);
    	}
    }
    
	@Override
	protected boolean isExpressionServiceRequired(QMSProjectResources projectResources) {

		if ((projectResources.getEdit() == null)
				&& (projectResources.getSkip() == null) && (projectResources.getMeasure() == null)) {
			return false;
		} else return true;
	}

	/**
	 * Sends the one-argument call through the three-argument form with validation on and future
	 * dates not allowed, which also makes mode 3 available here.
	 */
	@Override
	public Object executeAll(int mode) throws ModuleException {
		return executeAll(mode, true);
	}
	
	//== Measure methods
	
	public Object executeMeasures(List<Rule> rules) throws ModuleException {
		List<String> measureIds = new ArrayList<String>();
		for (Rule rule : rules) {
			measureIds.add(rule.getName());
		}
		try {
			return expHandler.runMeasures(measureIds);
		} catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
	}

	/**
	 * Same as the list form, but the rules come from the topic manager's model rather than from
	 * any preview module.
	 */
	public Object executeMeasures() throws ModuleException {
		
		// Retrieve the rules of the topic
		List<Rule> rules = topicManager.getModel().getRule();

		// Collect the measure ids of the rules
		List<String> measureIds = new ArrayList<String>();

		for (Rule rule : rules) {
			measureIds.add(rule.getName());
		}
		try {
			return expHandler.runMeasures(measureIds);
		} catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
	}
	
	
	/**
	 * Reads from module, which setPreviewModule also points at the preview, rather than from
	 * previewModule, which may still be null.
	 */
	@Override
	protected Question[] getQuestionsForSkip() {
		return DataModelUtil.getQuestions(module, true).toArray(new Question[0]);
	}
	
	//== Save & Load Data
	
	public void saveCurrentTopicToDatabase() throws ServiceException {
		dbHandler.doSave(topicManager.getModel());
	}
	
	/**
	 * When the handler reports a model already loaded, the topic manager's model is returned with
	 * no database call; otherwise the handler's load result for that model is returned.
	 */
	public Model load() throws ServiceException {
		if (dbHandler.isModelLoaded()) {
			return topicManager.getModel();
		} else {
			return dbHandler.load(topicManager.getModel());
		}
	}
	
	//== ACCESSORS
	
	public TopicManager getTopicManager() {
		return topicManager;
	}
	
	public boolean isExpSvcStarted() {
		return this.expHandler.isExpSvcStarted();
	}
	
	public DatabaseServiceHandler getDbHandler() {
		return dbHandler;
	}

	/**
	 * Replaces the handler that save and load use; the one built in the constructor is no longer
	 * referenced.
	 */
	public void setDbHandler(DatabaseServiceHandler dbHandler) {
		this.dbHandler = dbHandler;
	}
}
