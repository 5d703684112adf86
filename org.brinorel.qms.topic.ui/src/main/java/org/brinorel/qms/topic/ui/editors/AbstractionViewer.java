/*
 * Form-based topic viewer that builds a scrolling topic form, routes edits through an editing
 * domain with an undo and redo command stack, and keeps the editor's dirty flag matched to that
 * stack. The constructor wires the adapter factory, editor factory and editing domain together;
 * createPartControl then builds the form and installs the global undo and redo actions, which
 * updateGlobalActionState needs. Model property events reach the form first and are then reduced
 * to an array of affected elements for the superclass. Saving writes the topic and then flushes
 * the stack, which clears the dirty flag.
 */
package org.brinorel.qms.topic.ui.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.service.exceptions.ServiceException;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.ui.Messages;
import org.brinorel.qms.topic.ui.command.TopicCommandStack;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.topic.ui.forms.TopicFormPage;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorFactory;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.IForm;

public class AbstractionViewer extends GraphicalTopicViewer {

	/**
	 * Mirrors whether the command stack can undo, as set by updateGlobalActionState.
	 */
	boolean dirty = false;
	protected FormEditorFactory editorFactory;
	protected FormEditorValueAdapterFactory adapterFactory;
	protected TopicEditingDomain editingDomain;
	Action undoAction;
	Action redoAction;
	/**
	 * Set in createClientArea; null before the part control is built and after dispose.
	 */
	IForm formContainer = null;
	/**
	 * Decides in createClientArea whether the form gets scroll bars and custom scroll steps.
	 */
	private boolean isModuleDesigner;
	
	/**
	 * Leaves the factories and editing domain null.
	 */
	public AbstractionViewer() {}
	
	/**AbstractionViewer Constructor
	 * sets instance variables adapterFactory, editorFactory, & editingDomain
	 * @param parent
	 * @param isModuleDesigner
	 */
	public AbstractionViewer(IWorkbenchPart parent, boolean isModuleDesigner) {
		super(parent);
		this.isModuleDesigner = isModuleDesigner;
		adapterFactory = new FormEditorValueAdapterFactory();
		editorFactory = new FormEditorFactory(adapterFactory);
		// The editing domain receives the same adapter factory the editor factory uses.
		editingDomain = new TopicEditingDomain(adapterFactory, new TopicCommandStack());
	}
	
	public void dispose() {
		// The form container is disposed before the factories it was built from are released.
		if (formContainer != null) {
			formContainer.dispose();
			formContainer = null;
		}
		editingDomain = null;
		editorFactory = null;
		adapterFactory = null;
		undoAction = null;
		redoAction = null;
		// Superclass dispose runs last, after this viewer's own resources are dropped.
		super.dispose();
	}

	/**Public method createPartControl
	 * assigns new Composite variable main to the creation of a client area
	 * and disables the target date if the form container is a TopicFormContainer
	 */
	public Composite createPartControl(Composite parent) {
		Composite main = createClientArea(parent);
		hookGlobalActions();
		// createClientArea always assigns a TopicFormContainer here unless a subclass overrides
		// it, so the target date is normally disabled.
		if (formContainer instanceof TopicFormContainer){
			((TopicFormContainer)formContainer).disableTargetDate();
		}
		return main;
	}
	/**Accessor for editing domain
	 * @return editingDomain
	 */
	public TopicEditingDomain getEditingDomain() {
		return editingDomain;
	}
	
	/**Configures the action bar
	 * Sets undo and redo actions as Global actions
	 */	
	protected void hookGlobalActions() {
		undoAction = new Action() {
			public void run() {
				AbstractionViewer.this.performUndo();
			}			
		};
		undoAction.setToolTipText(Messages.getString("AbstractionViewer.undo_action_tooltip"));
		
		redoAction = new Action() {
			public void run() {
				AbstractionViewer.this.performRedo();
			}			
		};
		redoAction.setToolTipText(Messages.getString("AbstractionViewer.redo_action_tooltip"));
		// The parent part's site must be an editor site; these handlers stand in for the
		// workbench's Undo and Redo while this editor is active.
		IActionBars bars = ((IEditorSite)parentPart.getSite()).getActionBars();
		bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		bars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
		// Sets initial enablement and dirty state from the fresh stack.
		updateGlobalActionState();
	}
	
	public void performUndo() {
		// Affected objects are read before undoing, because afterwards the stack's undo command is
		// the next one down; the undo action's enablement keeps this from running with nothing to
		// undo.
		Collection questions = editingDomain.getCommandStack().getUndoCommand().getAffectedObjects();
		editingDomain.getCommandStack().undo();
		// Property name 3 is the key propertyChange treats as an element refresh, with the
		// affected objects as the new value.
		firePropertyChange(String.valueOf(3), null, questions.toArray());
	}
	
	public void performRedo() {
		// Read before redo for the same reason as in performUndo.
		Collection questions = editingDomain.getCommandStack().getRedoCommand().getAffectedObjects();
		editingDomain.getCommandStack().redo();
		firePropertyChange(String.valueOf(3), null, questions.toArray());
	}
	
	public void refresh(Object[] elements) {
		firePropertyChange(String.valueOf(3), null, elements);
	}
	
	protected void updateGlobalActionState() {
		undoAction.setEnabled(editingDomain.getCommandStack().canUndo());
		redoAction.setEnabled(editingDomain.getCommandStack().canRedo());
		// Anything left to undo counts as unsaved, so undoing back to the last flush clears the
		// dirty flag again.
		setDirty(editingDomain.getCommandStack().canUndo());
	}
	
	// Assign the topic form container to the current model
	// create a form within the form container		
	// client area is a scrolled composite holding the form page
	protected Composite createClientArea(Composite parent) {
		// A new container and page are built on each call, with the model's description as the
		// page title.
		formContainer = new TopicFormContainer(this);
		formContainer.initialize(getModel());
		formPage = new TopicFormPage(formContainer);
		formPage.setTitle(getModel().getDescription());
		
		ScrolledComposite scrolledComposite = null;
		// Only module-designer mode gets scroll bars; otherwise the composite still holds and
		// sizes the page.
		if (isModuleDesigner) {
			scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		} else {
			scrolledComposite = new ScrolledComposite(parent, SWT.NONE);
		}
		scrolledComposite.setBackground(scrolledComposite.getParent().getBackground());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setShowFocusedControl(true); // a field picked in a view scrolls into sight
		Composite page = (Composite)formPage.createControl(scrolledComposite);
		page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledComposite.setContent(page);
		// The minimum size is the page's preferred size, so with expansion on both axes bars
		// appear only when the viewport is smaller than the form.
		scrolledComposite.setMinSize(page.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		if (isModuleDesigner) {
			ScrollBar vertical = scrolledComposite.getVerticalBar();
			// Arrow steps move 20 pixels and page steps 200.
			vertical.setIncrement(20);
			vertical.setPageIncrement(200);
		}
		
		// Runs after the form exists, passing the initial skip state's questions to the superclass
		// handler.
		fireInitPropertyChange();
		return scrolledComposite;
	}

	public void setSelection(ISelection selection) {
		// The editor is activated and shows the form first: activated later by its field taking
		// the focus, the workbench would hand the focus to the page's first control.
		if (parentPart != null) {
			parentPart.getSite().getPage().activate(parentPart);
			((TopicEditor) parentPart).showAbstractionPage();
		}
		((TopicFormContainer)((TopicFormPage)getContainer()).getForm()).setSelection(selection);
	}

	// --------------------------------------- Property Methods -----------------------------------------
	public boolean isDirty() {
		return dirty;
	}
	
	public void setDirty(boolean dirty) {
		// Every call notifies the editor, even when the value does not change.
		this.dirty = dirty;
		fireDirtyChange();
	}
	
	/**
	 * The parent part must be a TopicEditor.
	 */
	public void fireDirtyChange() {
		((TopicEditor)parentPart).fireDirtyChange();
	}
	
	public FormEditorFactory getEditorFactory() {
		return editorFactory;
	}
	
	// --------------------------------------- Persistence Methods -----------------------------------------
	
	public void doSave() {
		try {
			TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
			TopicViewHandler tvh = new TopicViewHandler(topicManager);
			tvh.saveCurrentTopicToDatabase();
			// The stack is flushed only after a successful save, so a ServiceException leaves undo
			// history and the dirty flag unchanged.
			clearCommandStack();
			updateGlobalActionState();
		} catch (ServiceException se) {
			ExceptionHandler.handleException(se, true);		
		}
	}
	
	public void doSave(Object o) {
		try {
			TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
			TopicViewHandler tvh = new TopicViewHandler(topicManager);
			// Saves the given object through the database handler instead of the current topic.
			tvh.getDbHandler().saveTopic(o);
			clearCommandStack();
			updateGlobalActionState();
		} catch (ServiceException se) {
			ExceptionHandler.handleException(se, true);		
		}
	}
	
	// --------------------------------------- ITopicViewer Methods ----------------------------------------
	
	public void propertyChange(PropertyChangeEvent evt) {
		// View-only and temporary view-only users get no form update, element refresh or action
		// update.
		if ((!DataModelUtil.isUserViewOnly()) && (!DataModelUtil.isUserTempViewOnly())) {
			((TopicFormContainer)((TopicFormPage)getContainer()).getForm()).propertyChange(evt);
			// Any other property name passes an empty element array on.
			Object[] elements = new Object[0];
			if (evt.getPropertyName().equals(String.valueOf(11))) {
				// Skip-state events, name 11, become the Question objects for every question code
				// the state touches, looked up in the current model context.
				String[] questions = ((SkipState)evt.getNewValue()).getAllQuestions().toArray(new String[0]);
				TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
				elements = topicManager.getModelContext().getQuestionsByCode(questions);
			} else if (evt.getPropertyName().equals(String.valueOf(3))) {			
				elements = (Object[])evt.getNewValue();
			} else if (evt.getPropertyName().equals(EDIT_EVENT)) {
				Object newValue = evt.getNewValue();
				// The edit value becomes a one-element array of its own type; any value that is
				// neither a Map nor an EditError leaves the array empty.
				if (newValue instanceof Map) {
					elements = new Map[] {(Map)newValue};
				} else if (newValue instanceof EditError) {
					elements = new EditError[] {(EditError)newValue};
				}
			}
			// The superclass gets a copy of the event with the element array as its new value, and
			// undo, redo and dirty are refreshed after every event accepted here.
			super.propertyChange(new PropertyChangeEvent(evt.getSource(), evt.getPropertyName(), evt.getOldValue(), elements));
			updateGlobalActionState();
		}
	}
	
	public void fireInitPropertyChange() {
		// Nothing is fired when there is no initial state.
		SkipState ss = ModuleUtil.getCurrentTopicManager().getModelContext().getInitState();
		if (ss != null) {
			String[] questions = ss.getAllQuestions().toArray(new String[0]);
			// Unlike the other element refreshes, this one passes question codes as strings, not
			// model objects.
			super.propertyChange(new PropertyChangeEvent(this, String.valueOf(3),
																 null, questions));
		}
	}
	
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// The event, with this viewer as source, goes to the PropertyChangeListener that the
		// superclass returns as an adapter.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		((PropertyChangeListener)super.getAdapter(PropertyChangeListener.class)).propertyChange(evt);		
	}
	
	// --------------------------------------- Support Methods -----------------------------------------
	
	private void clearCommandStack() {
		// Flushing drops all undo and redo history.
		editingDomain.getCommandStack().flush();
	}
}
