package org.brinorel.qms.module;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.request.TopicRequest;

/**
 * Creates one module manager per request (by equals) and returns it again after.
 */
public class ModuleManagerFactory {

	private static final ModuleManagerFactory INSTANCE = new ModuleManagerFactory();
	private final Map<IModuleRequest, ModuleManager> managers = new HashMap<IModuleRequest, ModuleManager>();

	public static ModuleManagerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the manager of the request, created on first use; null for a null request
	 */
	public synchronized ModuleManager getCurrentModuleManagerFor(IModuleRequest request) {
		if (request == null) {
			return null;
		}
		ModuleManager manager = managers.get(request);
		if (manager == null) {
			manager = new TopicManager((TopicRequest) request);
			managers.put(request, manager);
		}
		return manager;
	}
}
