/*
 * Builds the topic tree that the Navigator and the Designer share: createPartControl installs
 * content, label, font and colour providers, feeds in the current module's model and expands three
 * levels. In designer mode it also adds a toolbar filter that hides answered or disabled
 * questions. Mouse-up and Enter on a question re-send the tree selection to this object through a
 * listener that is added and then removed around that one call. Double-click toggles a node's
 * expansion. getSelection turns the first selected element into a topic selection.
 */
package org.brinorel.qms.topic.ui.view;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.ModuleManager;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.ui.Messages;
import org.brinorel.qms.topic.ui.parts.TreeTopicViewer;
import org.brinorel.qms.topic.ui.util.ImageFactory;
import org.brinorel.qms.topic.ui.util.TopicSelectionFactory;
import org.brinorel.qms.ui.util.DelegatingLabelProvider;
import org.brinorel.qms.util.LogUtils;

/**
 * A viewer which encapsulates the TreeViewer, label providers,
 * doubleclick behavior; most of which is shared by the Navigator and 
 * the Designer. 
 */
public class NavigatorViewer extends TreeTopicViewer {

	protected Action questionFilterAction;
	/**
	 * True unless the Composite constructor ran; when false, createPartControl builds no filter
	 * action and adds nothing to the action bars.
	 */
	private boolean isModuleDesigner = true; 
	public NavigatorViewer(IWorkbenchPart parent) {
		super(parent);
	}
	public NavigatorViewer(Composite comp,IWorkbenchPart parent){
		this(parent);
		isModuleDesigner = false;
	}
	/**
	 * @see org.brinorel.qms.topic.ui.parts.TreeTopicViewer#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public Composite createPartControl(Composite parent) {
		
		Composite main = super.createPartControl(parent);
		// One delegating provider combines the text/image, font and colour rules, so the tree asks
		// a single object for every visual attribute.
		DelegatingLabelProvider dlp = new DelegatingLabelProvider();
		dlp.setLabelProvider(new TopicViewerLabelProvider());
		dlp.setFontProvider(new TopicViewerFontProvider());
		dlp.setColorProvider(new TopicViewerColorProvider());
		getTreeViewer().setContentProvider(new TopicViewerContentProvider());
		getTreeViewer().setLabelProvider(dlp);
		ModuleManager mm = ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());
		// The input is a one-element array holding the model of the current module manager, so
		// that model is the only root the content provider receives.
		setInput(new Object[]{mm.getModel()});
		getTreeViewer().setAutoExpandLevel(3);
		getTreeViewer().expandToLevel(3);
		
		hookupListeners();
		// getQuestionFilterAction returns null in non-designer mode, because makeActions never
		// runs there.
		if (isModuleDesigner){
			makeActions();
			contributeToActionBars();
			questionFilterAction.setChecked(true);
			// Running the checked action applies the QuestionFilter at once, so answered and
			// disabled questions start hidden.
			questionFilterAction.run();
		}
		
		return main;
	}
	
	/**
	 * Create actions for the TopicView. 
	 */
	protected void makeActions(){
		
		questionFilterAction = 
			new FilterAction(
			Messages.getString("TreeTopicViewer.answered_filter_action_name"),  //$NON-NLS-1$
			getTreeViewer(),
			new QuestionFilter());
		
		questionFilterAction.setImageDescriptor(
			ImageFactory.createImageDescriptor("images/filter_ps.gif")); //$NON-NLS-1$
		
		questionFilterAction.setToolTipText(
			Messages.getString("TreeTopicViewer.answered_filter_action_tooltip")); //$NON-NLS-1$	
	}
	
	/**
	 * @return Returns the questionFilterAction.
	 */
	public Action getQuestionFilterAction() {
		return questionFilterAction;
	}
	/**
	 * Add the viewer actions to the menu bar and the toolbar bar.
	 */
	protected void contributeToActionBars() {
		
		// The parent part must be a ViewPart, or this cast throws ClassCastException.
		IActionBars bars = ((ViewPart)parentPart).getViewSite().getActionBars();
		
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	/**	
	 * Add to the menu manager.
	 */
	protected void fillLocalPullDown(IMenuManager manager) {
	}

	/**
	 * Add to the tool bar manager.
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		
		// Checking and running here leaves the toolbar button and the tree filter in the same
		// state when the button first appears.
		manager.add(questionFilterAction);
		
		//Set the filters property
		questionFilterAction.setChecked(true);
		//Set the filters so when we check on checkbox of the toolbar
		//the filter will be already applied.
		questionFilterAction.run();
	}
	
	/**
	 * Add a SelectionChangedListener to the TreeViewer
	 */
	private void addListener(){
	    getTreeViewer().addSelectionChangedListener(this);
	
	}
	
	/**
	 * Remove a SelectionChangedListener to the TreeViewer
	 */
	private void removeListener(){
	    getTreeViewer().removeSelectionChangedListener(this);
	    
	}
	
	protected void hookupListeners(){
		Listener  enterListener = new Listener () {

            public void handleEvent(Event event) {

                // Reacts only on key release of Enter with at least one item selected, and only
                // when the first selected item holds a Question.
                if (event.keyCode==SWT.CR && getTreeViewer().getTree().getSelectionCount() > 0){
                	
                    Tree tree = getTreeViewer().getTree();
                    TreeItem item = tree.getSelection()[0];
                    if (item.getData() instanceof Question)
                    {
                        // Setting the same selection fires a selection-changed event, so this
                        // object is registered only for that call and receives the current
                        // selection once, then stops listening.
                        addListener();
                        getTreeViewer().setSelection((StructuredSelection)getTreeViewer().getSelection());
                        removeListener();
                    }
                }
            }
		};
		//Adding listener for an Enter key
		getTreeViewer().getTree().addListener(SWT.KeyUp,enterListener);
		
	    getTreeViewer().getTree().addMouseListener(new MouseListener () {
            
            public void mouseDown(MouseEvent e) {
			}
	        
	        // Unlike the Enter handler, this re-sends the selection for any element, not only
	        // questions.
	        public void mouseUp(MouseEvent e) {
			    
			    addListener();
			    getTreeViewer().setSelection((StructuredSelection)getTreeViewer().getSelection());
			    removeListener(); 
			}
			
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		

	    
		getTreeViewer().addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				try {
					TreeViewer v = (TreeViewer)event.getSource();
					// With nothing selected the array is empty, and index 0 throws the exception
					// that the catch below logs.
					TreeItem item = v.getTree().getSelection()[0];
					item.setExpanded(!item.getExpanded());
					// Refreshing the toggled element redraws its label, image and font.
					v.refresh(item.getData());
				}
				catch(ArrayIndexOutOfBoundsException x){
					LogUtils.log("User is double clicking too fast, causing " //$NON-NLS-1$
						+"ArrayIndexOutOfBoundsException","DevUser"); //$NON-NLS-1$ //$NON-NLS-2$
					x.printStackTrace();
				}
			}
		});
	} 
	
	public ISelection getSelection() {
		
		StructuredSelection selection = 
			(StructuredSelection)getTreeViewer().getSelection();
		
		// Only the first element is used, so a multi-selection is reduced to one; with an empty
		// selection the factory receives null.
		return 
			TopicSelectionFactory.createSelection(
				selection.getFirstElement());
	}
	
		public void refresh() {
			getTreeViewer().refresh();
			
		}
		
		public void refresh(Object[] elements) {
			// This checks the array's runtime type: a Question[] triggers a full refresh, but an
			// Object[] that holds questions is ignored.
			if(elements instanceof Question[]){
				refresh();
			}
		}
		
		public void dispose(){
			// The action is cleared before super.dispose runs.
			questionFilterAction = null;
			super.dispose();
		}
}
