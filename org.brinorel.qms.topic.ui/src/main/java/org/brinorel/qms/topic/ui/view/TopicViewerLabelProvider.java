package org.brinorel.qms.topic.ui.view;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.ui.util.ImageFactory;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * This class is the label provider for the topic tree.
 */
public class TopicViewerLabelProvider extends LabelProvider {
    
    /**
     * The session and module request are read once, when the provider is created. The same request
     * is then used for every later lookup by this instance.
     */
    ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
    IModuleRequest moduleRequest = (IModuleRequest) session.getAttribute(  ModuleUtil.CURRENT_MODULE);

	/**
	 * The images are static, shared by all instances and created when the class loads.
	 */
	static Image imgAnswered =
		ImageFactory.createImage("images/addWatch.gif"); //$NON-NLS-1$
	
	static Image imgUnAnswered =
		ImageFactory.createImage("images/pending.gif"); //$NON-NLS-1$
    
    static Image imgCategory = 
        ImageFactory.createImage("images/categoryTree.gif"); //$NON-NLS-1$

    static Image imgTopic = 
        ImageFactory.createImage("images/alloyup.gif"); //$NON-NLS-1$
	
	static Image imgEditError = 
		ImageFactory.createImage("images/addWatchError.gif"); //$NON-NLS-1$	
	
	static Image imgUnAnsweredDisabled =
		ImageFactory.createImage("images/pendingDisabled.gif"); //$NON-NLS-1$
    
	/**
	 * Obtain the text associated with the Topic element.
	 */
	public String getText(Object element){
		
        // Every tree element must be an EObject, or the assertion fails.
        Assert.isTrue(element instanceof EObject);
		String des = null;
		
		if(element instanceof Topic){
			des =((Topic)element).getDescription();
		}
		else if(element instanceof Category){
			des = ((Category)element).getDescription();
		}
		else  if(element instanceof Question){
			des = getQuestionText((Question)element);
		}

		// Unknown element types and null descriptions give an empty label rather than null.
		return (des != null ? des : ""); //$NON-NLS-1$
	}

	/*
	 * Method which allows to get the appropriate short text depending on the context changing the text
	 * used to show the questions depending of which session is getting the question short text
	 */
    private String getQuestionText(Question q) {
    	// Short text comes from the model context of the module manager for the captured request,
    	// so wording can differ between sessions.
        return ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(moduleRequest).getModelContext().getQuestionShortText(q); 
    }
      
	/**
	 * Obtain an image for the topic tree icon.
	 */
	public Image getImage(Object element){
		
		Image img = null;
		
		if(element instanceof Topic){
			img = imgTopic;
		}
		else if(element instanceof Category){
			img = imgCategory;
		}
		else if(element instanceof Question){
			
			Question question = (Question)element;
			
			// Disabled questions always get the disabled pending icon, answered or not, and the
			// edit error is not consulted.
			if(!question.getEnable().equals(Decision.TRUE)){
				img = imgUnAnsweredDisabled;
			}
			else{
				//A question is answered when it has a selected answer
				boolean isAnswered = !question.getSelected().isEmpty();
				// Edit errors list question names, so the match is by name. An answered question
				// whose name is listed gets the error icon; with no edit error it gets the plain
				// answered icon.
				EditError error = ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(moduleRequest).getModelContext().getEditError();
				boolean hasEditError = 
					(error == null ? false : error.getQuestions().contains(question.getName()));
				img = isAnswered ? (hasEditError ? imgEditError: imgAnswered)
					            : imgUnAnswered; 
			}
		}
		
		// Elements that are not a topic, category or question fall back to the LabelProvider
		// default.
		if(img == null){
			img = super.getImage(element);
		}
		
		return img;
	}	
}
