package org.brinorel.qms.application;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.service.exceptions.ServiceException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.editors.TopicEditor;
import org.brinorel.qms.topic.ui.editors.TopicEditorInput;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.LifecycleManager;
import org.brinorel.qms.util.PropertiesUtil;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Prepares the session of the topic perspective before the window opens, and opens the topic editor after.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		configurer.setInitialSize(new Point(1100, 800));
		configurer.setTitle("QMS Topic");
		return new WorkbenchWindowAdvisor(configurer);
	}

	/**
	 * Puts the request from the settings into the perspective's session and loads the saved answers.
	 */
	public void preStartup() {
		TopicRequest request = new TopicRequest();
		Map<String, FormData> determination = new LinkedHashMap<String, FormData>();
		for (Map.Entry<String, String> e : request.getAssessmentDetermination().entrySet())
			determination.put(e.getKey(), new FormData(e.getValue()));
		ISession session = SessionManager.newInstance().getSession(Perspective.ID);
		session.setAttribute("CURRENT_MODULE", request);
		session.setAttribute("AssessmentDetermination", determination);
		session.setAttribute("enable508features", PropertiesUtil.getProperty("enable508features", "false"));
		try {
			new TopicViewHandler(ModuleUtil.getCurrentTopicManager()).load();
		} catch (ServiceException e) {
			ExceptionHandler.handleException(e, false);
		}
	}

	public void postStartup() {
		new LifecycleManager().openEditor(new TopicEditorInput(), TopicEditor.Id);
	}
}
