package org.brinorel.qms.module.util;

import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Finds the current module from the session of the current perspective.
 */
public class ModuleUtil {

	/** The session attribute holding the current request. */
	public static final String CURRENT_MODULE = "CURRENT_MODULE"; //$NON-NLS-1$

	/** The request of the current perspective's session, or null. */
	public static IModuleRequest getCurrentModuleRequest() {
		return (IModuleRequest) SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
				.getAttribute(CURRENT_MODULE);
	}

	/** The topic manager of the current request, or null. */
	public static TopicManager getCurrentTopicManager() {
		return (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(getCurrentModuleRequest());
	}
}
