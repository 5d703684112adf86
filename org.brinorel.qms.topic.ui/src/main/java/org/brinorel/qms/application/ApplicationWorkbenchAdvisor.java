/*
 * Configures the workbench: the starting perspective, the first window's size and title, and the
 * File and Edit menus. Before any window opens, preStartup fills the session of Perspective.ID
 * with the current request, the assessment-determination map and the 508 flag, then loads the
 * saved answers. postStartup opens the topic editor once the window exists, and postShutdown stops
 * the topic manager's services after the workbench closes.
 */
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
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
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
		return new WorkbenchWindowAdvisor(configurer) {
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
				return new MenuAdvisor(bars);
			}
		};
	}

	/**
	 * The File menu (Save, Exit) and the Edit menu (Undo, Redo) whose handlers the editor sets.
	 */
	static class MenuAdvisor extends ActionBarAdvisor {
		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
			MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
			MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
			menuBar.add(file);
			menuBar.add(edit);
			// SAVE and QUIT go to File, UNDO and REDO to Edit; register hands each action to the
			// action bars so they are disposed with the window and get their key bindings.
			for (ActionFactory f : new ActionFactory[] {ActionFactory.SAVE, ActionFactory.QUIT, ActionFactory.UNDO, ActionFactory.REDO}) {
				IWorkbenchAction action = f.create(window);
				register(action);
				(f == ActionFactory.SAVE || f == ActionFactory.QUIT ? file : edit).add(action);
			}
		}
	}

	/**
	 * Puts the request from the settings into the perspective's session and loads the saved answers.
	 */
	public void preStartup() {
		TopicRequest request = new TopicRequest();
		// A LinkedHashMap keeps the request's entry order, and each raw string value is wrapped in
		// a FormData.
		Map<String, FormData> determination = new LinkedHashMap<String, FormData>();
		for (Map.Entry<String, String> e : request.getAssessmentDetermination().entrySet())
			determination.put(e.getKey(), new FormData(e.getValue()));
		// The session is keyed by the perspective id, so code reading these attributes must ask
		// for the same id.
		ISession session = SessionManager.newInstance().getSession(Perspective.ID);
		session.setAttribute(ModuleUtil.CURRENT_MODULE, request);
		session.setAttribute("AssessmentDetermination", determination);
		// The setting is stored as its string value, "false" when the setting is absent.
		session.setAttribute("enable508features", PropertiesUtil.getProperty("enable508features", "false"));
		// Loading runs only after the session attributes are set; a ServiceException is logged
		// without a dialog (show is false), so startup continues with the answers unloaded.
		try {
			new TopicViewHandler(ModuleUtil.getCurrentTopicManager()).load();
		} catch (ServiceException e) {
			ExceptionHandler.handleException(e, false);
		}
	}

	public void postShutdown() {
		// A new handler over the current topic manager stops that manager's services once the
		// workbench has shut down.
		new TopicViewHandler(ModuleUtil.getCurrentTopicManager()).shutdownManagerServices();
	}

	public void postStartup() {
		// postStartup runs after the workbench window is open, so the editor has a page to open
		// in.
		new LifecycleManager().openEditor(new TopicEditorInput(), TopicEditor.Id);
	}
}
