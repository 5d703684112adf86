package org.brinorel.qms.module.request;

/**
 * Identifies a module to work on (the session's "CURRENT_MODULE"); equal requests share one module manager.
 */
public interface IModuleRequest {

	String getId();
}
