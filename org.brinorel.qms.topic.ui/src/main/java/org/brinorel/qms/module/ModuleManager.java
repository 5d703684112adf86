package org.brinorel.qms.module;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.service.ExpressionService;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.skip.engine.SkipResult;
import org.brinorel.qms.view.handlers.ModelContext;

/**
 * Holds a module's model and its pristine copy, the expression context, the model context and the named services.
 */
public abstract class ModuleManager {

	protected Model model;
	protected Model pristineModel;
	protected final Context ctx = new Context();
	protected final ModelContext modelContext = new ModelContext(this);
	protected final QMSProjectResources projectResources = new QMSProjectResources();
	protected final Map<String, Object> services = new LinkedHashMap<String, Object>();

	public Model getModel() {
		return model;
	}

	/** The model as loaded, never edited. */
	public Model getPristineModel() {
		return pristineModel;
	}

	public Context getCtx() {
		return ctx;
	}

	public ModelContext getModelContext() {
		return modelContext;
	}

	public QMSProjectResources getProjectResources() {
		return projectResources;
	}

	/** The service of that name ("expression", "database"), or null. */
	public Object getService(String name) {
		return services.get(name);
	}

	public Map<String, Object> getServices() {
		return services;
	}

	/**
	 * Runs the skip rules of a question through the "expression" service.
	 */
	public SkipResult runSkip(String questionName) throws ExpressionEngineException {
		return ((ExpressionService) getService("expression")).runSkip(questionName); //$NON-NLS-1$
	}

	/** Stops the services. */
	public abstract void stop();
}
