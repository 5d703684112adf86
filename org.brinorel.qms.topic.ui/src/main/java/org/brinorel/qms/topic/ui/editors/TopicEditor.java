package org.brinorel.qms.topic.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.ui.Messages;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;

/**
 * The main editor class. This class is based on the <code>MultiPageEditorPart</code> class.
 */
public class TopicEditor extends MultiPageEditorPart {
	
	/** The id of this editor */
	public static String Id = "org.brinorel.qms.topic.ui.editors.topiceditor";

	/** The abstraction tab page */
	private AbstractionPage abstractionPage;
	
	/** The demographics page */
	private DemographicsPage demoPage;

	/** The assessment determination page */
	private AssessmentDeterminationPage assessmentPage;

	/** The assessment determination page name */
	protected String assessmentPageName;

	/** The abstraction page name */
	protected String abstractionPageName;
	
	/** The demographic page name */
	protected String demographicPageName;
		
	/**
	 * super.init runs first, so the site and input are set before the action hooks and the part
	 * name use them.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		makeActions();
		contributeToActionBars();
		setPartName(input);
	}

	/**
	 * Sets the part name for this editor
	 * @param inputData
	 */
	protected void setPartName(Object inputData) {
		
	}

	/**
	 * Creates actions
	 */
	protected void makeActions() {
		
	}

	/**
	 * Contributes the utility actions to the toolbar
	 */
	protected void contributeToActionBars() {
		
	}

	/**
	 * Creates the several pages of this editor
	 */
	protected void createPages() {
		// Pages must be set before their controls are built. createPageControls skips any page
		// left null.
		setPages();
		createPageControls();
	}

	/**
	 * Sets the pages for this editor
	 */
	protected void setPages() {
		demographicPageName = Messages.getString("TopicEditor.demo_page_name");
		// The editor is passed in so the page's viewer can reach it.
		setDemoPage(new DemographicsPage(this));
		assessmentPageName = Messages.getString("TopicEditor.assessment_page_name");
		assessmentPage = new AssessmentDeterminationPage(this);
		abstractionPageName = Messages.getString("TopicEditor.abstraction_page_name");
		TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
		setAbstractionPage((AbstractionPage) new AbstractionPageCommand().getView(this, topicManager.getModel()));
		for (ITopicEditorPage page : new ITopicEditorPage[] {demoPage, assessmentPage, abstractionPage}) {
			page.getViewer().setModel(topicManager.getModel());
		}
		abstractionPage.getViewer().setHandler(new TopicViewHandler(topicManager));
	}
	
	/**
	 * Creates the several page controls
	 */
	protected void createPageControls() {
		if (demoPage != null) {
			setPageText(addPage(demoPage.createPageControl(getContainer())), demographicPageName);
		}
		if (assessmentPage != null) {
			setPageText(addPage(assessmentPage.createPageControl(getContainer())), assessmentPageName);
		}
		if (abstractionPage != null) {
			setPageText(addPage(abstractionPage.createPageControl(getContainer())), abstractionPageName);
		}
	}

	public void dispose() {
		if(demoPage != null) {
			demoPage.dispose();
			demoPage = null;
		}
		if (assessmentPage != null) {
			assessmentPage.dispose();
			assessmentPage = null;
		}
		if (abstractionPage != null) {
			abstractionPage.dispose();
			abstractionPage = null;
		}
		super.dispose();
	}

	public void doSave(IProgressMonitor monitor) {
		// Saving only goes to the abstraction page. A save that succeeded leaves it clean, and
		// then the measures are recomputed and shown on the demographics and assessment pages.
		if (abstractionPage != null) {
			abstractionPage.doSave();
			if (!abstractionPage.isDirty()) {
				try {
					abstractionPage.setMeasureResults();
				} catch (ModuleException e) {
					ExceptionHandler.handleException(e, true);
				}
				demoPage.getViewer().refresh();
				assessmentPage.getViewer().refresh();
			}
		}
	}

	public void doSaveAs() {
		
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void fireDirtyChange() {
		// Pages call this so the workbench asks isDirty again.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	public boolean isDirty() {
		// Only the abstraction page can make the editor dirty.
		if (abstractionPage != null && abstractionPage.isDirty()) {
			return true;
		}
		return false;
	}

	protected void updateStatus(String status) {
		
	}

	protected void setAbstractionPage(AbstractionPage page) {
		abstractionPage = page;
	}
	
	protected void setDemoPage(DemographicsPage page) {
		demoPage = page;
	}
	
	public DemographicsPage getDemoPage() {
		return demoPage;
	}
	
	/**
	 * Shows the abstraction page, the last one.
	 */
	public void showAbstractionPage() {
		setActivePage(getPageCount() - 1);
	}

	public AbstractionPage getAbstractionPage() {
		return abstractionPage;
	}
}
