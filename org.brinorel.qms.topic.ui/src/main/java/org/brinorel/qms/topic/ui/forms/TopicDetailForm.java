/*
 * Builds a collapsible form with one property editor for each visible question of a Category, and
 * reacts to the user's answers. Each editor's value adapter reports changes to the pcl listener,
 * which runs handleAnswerChange: it validates the answer, shows a dialog and may revert it, then
 * runs the skip engine. It then applies the returned enablement and defaults through update,
 * pushes answers computed in the shared Context into editors through postUpdateWithMap, and last
 * runs postSkips. Programmatic value changes detach the form's listener first, so they do not
 * re-enter that chain. allPropertyEditorsMap must be supplied before the client area is built, and
 * postOpen must follow building so that answers prefilled from the session fire their skips.
 */
package org.brinorel.qms.topic.ui.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.ui.Messages;
import org.brinorel.qms.topic.ui.command.TopicCommandStack;
import org.brinorel.qms.topic.ui.editors.AbstractionViewer;
import org.brinorel.qms.topic.ui.exception.UnknownDisplayTypeException;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapter;
import org.brinorel.qms.topic.ui.forms.editors.SSNValueAdapter;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.topic.ui.parts.TopicViewer;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.dialog.MessageDialog;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.MultipleChoiceFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.MultipleChoiceFieldEditor2d;
import org.brinorel.qms.ui.model.attribute.editor.MultipleChoiceFieldEditorSkip;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;

 @SuppressWarnings({ "unchecked", "restriction" })
public class TopicDetailForm extends ExpandableForm implements ISelectionProvider
{

    private boolean confirmOnError = true;

    // When true, createClientArea passes read-only mode to the editor factory, skips the session
    // prefill, attaches no change listener and marks the viewer dirty. createClientArea only ever
    // sets it to true, for view-only users, so a true set beforehand is kept.
    private boolean viewOnly = false;

	// Editors in creation order, which is the order of the visible questions; getFocus walks this
	// list to find the next editor after the trigger. It is null after dispose.
	private List<PropertyEditor> propertyEditors = new ArrayList<PropertyEditor>();

	// Editor that should get focus next. internalRefresh or handleEditError sets it, and the
	// deferred runnable clears it once focus is applied. While it is non-null, internalRefresh
	// picks no other newly enabled editor.
	PropertyEditor focusEditor = null;

	// Editor whose answer change is being handled. handleAnswerChange sets it, and getFocus resets
	// it to null after using it to find the next editor.
	PropertyEditor triggerEditor = null;
	
	// Expression context from the module manager. It stays null until the first answer change, so
	// postUpdateWithMap does nothing before then.
	private Context ctx = null;

	// Has no initializer, so it must be supplied through setAllPropertyEditorsMap before
	// createClientArea or setSelection run. It is keyed by question name, and because it is
	// supplied from outside it may hold editors beyond this form's, which postUpdateWithMap and
	// postSkips also reach.
	private Map<String, PropertyEditor> allPropertyEditorsMap;
	
	// Editors of this form's questions only, keyed by question name; update(SkipState) applies
	// engine results through it, so names from other categories are ignored.
	private Map<String, PropertyEditor> catPropertyEditorsMap = new HashMap<String, PropertyEditor>();
	
	// Names of questions whose value setFieldMap prefilled from the session; only the keys are
	// read. postMapFieldSkips runs skips for them and then empties the map.
	Map<String, String> mapFieldfireSkipQuestionsMap = new HashMap<String, String>();
	
	private String topicName = "";
	
	
	// Read once, when the form is created, from the NoFuture property, with a default of false.
	// When true, handleAnswerChange drops validation errors of severity 2 or more whose message
	// contains "after today".
	private boolean allowFuture = Boolean.parseBoolean(PropertiesUtil.getProperty("NoFuture", "false")); //$NON-NLS-1$ //$NON-NLS-2$

	public TopicDetailForm()
    {
        super();
        this.setCollapsable(true);

	}
	    
	public TopicDetailForm(String topicName){
		super();
        this.topicName = topicName;
        this.setCollapsable(true);
		
	}
	
	// Returns the live list, not a copy, and returns null after dispose.
	public List<PropertyEditor> getFormEditors() {
		return propertyEditors;
	}
	
	public Object getModel(){
		return model;
	}

	public void setSelection(ISelection selection)
	{
		// The selection's first element must be a Question. If it has no editor, the first
		// editor's question is used instead, so at least one editor must exist.
		Question q = (Question) ((StructuredSelection) selection).getFirstElement();
		PropertyEditor editor = allPropertyEditorsMap.get(q.getName());
		if (editor == null) {
			q = propertyEditors.get(0).getQuestion();
		}
		selectQuestion(q);
	}
	
	
	public void initialize(Object cat)
	{
		
		// Only a Category model is accepted, because createClientArea and getQuestions cast the
		// model to it.
		Assert.isTrue(cat instanceof Category);
		super.initialize(cat);
	}
	
	protected Control createClientArea(Composite parent, IWidgetSettings settings)
	{
		if(DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly())
			 this.setViewOnly(true);
		Composite composite = new Composite(parent, SWT.NONE);
		settings.setupControl(composite);
		GridLayout gridlayout = new GridLayout(1, false);
		gridlayout.horizontalSpacing = 5;
        gridlayout.verticalSpacing = 5;
        gridlayout.marginHeight = 5;
        gridlayout.marginWidth = 5;
		composite.setLayout(gridlayout);
	    
	    // With no model there is nothing to show, so the bare composite is returned and no editors
	    // or maps are filled.
	    if (this.model == null)
	    {
	        return composite;
	    }

		// Create editor controls for each prop definition
	    List<Question> questions = DataModelUtil.hideQuestions((Category) this.model);	    
	    // Stays empty when there is no session. When the session lacks the attribute it becomes
	    // null, which setFieldMap tolerates.
	    Map<String, FormData> valueMap = new HashMap<String, FormData>();
	    ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // 508 features default to on only when there is no session. With a session, a missing
        // attribute gives null, and StringUtils.equals(null, "true") is false, so they are off.
        // The check is case-sensitive: "true" turns them on, "TRUE" does not.
        String enable508Value = Boolean.TRUE.toString();
        if(session!=null)
        {
            valueMap = (Map<String, FormData>)session.getAttribute("AssessmentDetermination");
            enable508Value =  (String) session.getAttribute("enable508features");
        }
        boolean enable508 = StringUtils.equals(enable508Value, Boolean.TRUE.toString());
	    if (!questions.isEmpty())
	    {		                
	        for (Question question : questions)
	        {
	        	Composite editorParent = WidgetToolkit.createComposite(composite, SWT.NONE, 1);
	        	settings.setupControl(editorParent);
	            try
	            {
	                // getViewer must be an AbstractionViewer here. The factory builds the editor
	                // for the question and throws UnknownDisplayTypeException for display types it
	                // cannot handle.
	                PropertyEditor pe = ((AbstractionViewer)getViewer()).getEditorFactory().createEditor(editorParent, question, viewOnly,enable508);
	                //Map value from Assessment determination to the CCMC
	                QMSFieldEditor fieldEditor = pe.getFieldEditor(null);
	                // Prefill from the session happens only for an enabled editor in an editable
	                // form whose question names a non-empty map field. It runs before pcl is
	                // attached, so it starts neither validation nor skips; the question names are
	                // recorded for postOpen instead.
	                if(fieldEditor.isEnabled() && !isViewOnly())
	                {
	        	        if(pe.getQuestion().getMapField()!=null && !pe.getQuestion().getMapField().equals(""))
	        	            setFieldMap(pe,valueMap);
	                }

	                // The same editor goes into the list and both maps under the question's name.
	                // A later question with the same name replaces the earlier entry in both maps,
	                // but both stay in the list.
	                propertyEditors.add(pe);
	                catPropertyEditorsMap.put(question.getName(), pe);
	                this.allPropertyEditorsMap.put(question.getName(), pe);
	                // View-only editors get no listener, so their values never reach
	                // handleAnswerChange.
	                if(!viewOnly)
	                	pe.getInput().addValueChangeListener(pcl);
	                

	            }
	            catch (UnknownDisplayTypeException e)
	            {
	                // A question with an unknown display type gets no editor and is left out of
	                // the list and maps; building goes on with the remaining questions.
	                ExceptionHandler.handleException(e, false);
	            }
	        }
	    }
	    else
	    {
            // With no visible questions, a zero-height placeholder is the only child of the
            // composite.
            Composite emptyComposite = WidgetToolkit.createComposite(composite, SWT.NONE, 1);
            settings.setupControl(emptyComposite);
            GridData gd = new GridData();
            gd.heightHint = 0;
            emptyComposite.setLayoutData(gd);
	    }

		if(viewOnly)
		this.getViewer().setDirty(true);

			
		return composite;
	}
	
    // Must run after createClientArea, because it consumes the names setFieldMap recorded while
    // building.
    public void postOpen(){
    	postMapFieldSkips();
    }
	
    
    // Copies a value from the session's form data into an empty editor. The current value counts
    // as empty when it is null, blank after trimming, or equal to the adapter's default empty
    // value, so a value already entered is never overwritten. Each question actually filled is
    // recorded so that postOpen can run its skips.
    private void setFieldMap(PropertyEditor pe, Map<String,FormData>  valueMap){
    	
	        if(valueMap != null && valueMap.containsKey(pe.getQuestion().getMapField()))
	        {
	        	FormData data = valueMap.get(pe.getQuestion().getMapField());
	        	if(data!=null && data.getData()!=null && data.getData().getValue()!=null)
	        	{
		        	FormEditorValueAdapter adapter = (FormEditorValueAdapter)pe.getInput();
		      	    if(pe.getValue() == null|| pe.getValue().toString().trim().equals("") || pe.getValue().equals(adapter.defaultEmptyValue()))
		    	    {
		        		// For SSN inputs a blank mapped value is skipped, so a blank never
		        		// replaces the editor's value.
		        		if(adapter instanceof SSNValueAdapter)
		        		{
		        			if(!data.getData().getValue().toString().trim().equals(""))
		        			{
		        				pe.setValue(data.getData().getValue().toString());
		        				mapFieldfireSkipQuestionsMap.put(pe.getQuestion().getName(), "yes");
		        			}
		        		}
		        		else if(adapter.getFieldEditor() instanceof ComboBoxFieldEditor)
        				{
		        			// Combo boxes get both the adapter value and the combo's shown answer
		        			// set, and are filled and recorded even when the value already
		        			// matches.
		        			ComboBoxFieldEditor combo = (ComboBoxFieldEditor)adapter.getFieldEditor();
        					pe.setValue(data.getData().getValue().toString());
        					combo.setAnswer(data.getData().getValue().toString());
		        			mapFieldfireSkipQuestionsMap.put(pe.getQuestion().getName(), "yes");
        				}
       		    	    else if(pe.getValue()==null || !pe.getValue().toString().equals(data.getData().getValue().toString()))
		    	    	{
		    	    		// Other editors are set and recorded only when the mapped text differs
		    	    		// from the current value.
		    	    		pe.setValue(data.getData().getValue().toString());
		    	    		mapFieldfireSkipQuestionsMap.put(pe.getQuestion().getName(), "yes");
		    	    	}
	        		}
       		    }
	        }
    }
    
	public boolean isViewOnly() {
		return viewOnly;
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
	}
	// Focuses the question's editor when one exists and its adapter holds a model object;
	// otherwise nothing happens.
	private void selectQuestion(Question target)
	{
		PropertyEditor editor =  this.allPropertyEditorsMap.get(target.getName());
		if(editor != null){
	    	IModelPropertyEditorAdapter adapter = (IModelPropertyEditorAdapter)editor.getInput();
            Question qq = (Question)adapter.getModelObject();
            if(qq != null){
		        editor.getFieldEditor(null).setFocus();
		        return;
		    }
		}
	}

	// Attached to each editable editor's input in createClientArea. The dirty flag is set even
	// when handling throws, but the trace line is written only after handling succeeds.
	private PropertyChangeListener pcl = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			try
            {
				// The event source must be a FormEditorValueAdapter whose model object is the
				// changed Question.
				FormEditorValueAdapter adapter = (FormEditorValueAdapter) event.getSource();
	            handleAnswerChange((Question) adapter.getModelObject());
	            logMessage(ctx,"FLUSH");
            }
            catch (ModuleException e)
            {
                ExceptionHandler.handleException(e, true);
            }
			getViewer().setDirty(true);
		}
	};

	private void handleAnswerChange(Question question) throws ModuleException
	{
	
		// The context is taken once from the module manager and reused for every later change.
		if(this.ctx==null){
			ctx = ((TopicViewHandler)this.getViewer().getHandler()).getModuleManager().getCtx();
		}
		ctx.question = question;
		Map methodAnswerMap = (Map)ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS);
		// Both maps are cleared so the engine fills them with the results of this change only;
		// postUpdateWithMap and postSkips read them afterwards.
		methodAnswerMap.clear();
		Map fireSkipQuestionsMap = (Map)ctx.lookup(Context.Type.FIRE_SKIPS_QUESTIONS);
		fireSkipQuestionsMap.clear();
		
		// if answer is from checkbox display type
        Map possibleAnswers = (Map)ctx.lookup(Context.Type.POSSIBLE_ANSWERS);
        // Checkbox types report how many answers the question offers, for example "4" for four
        // choices; every other type reports "1".
        if(question.getDisplayType() == Display.CHECKBOX || question.getDisplayType() == Display.CHECKBOX_2STATE || question.getDisplayType() == Display.CHECKBOX_OSTATE)
        {
          String size = String.valueOf(question.getAnswer().size());
          possibleAnswers.put(question.getName(), size);
        }
        else // another display type
        {
          possibleAnswers.put(question.getName(),"1");
        }
        
        // Fire edit test
		triggerEditor  = getEditor(question.getName());
        // The trigger editor set just before lets internalRefresh move focus past it later. The
        // viewer's listener then gets an event named "3" carrying the question name in a
        // one-element array.
        firePropertyChange(new PropertyChangeEvent(this, String.valueOf(3), null, new Object[]{question.getName()}));	//Fire Edit event
		EditError error = null;
	    TopicViewHandler mvh = (TopicViewHandler)this.getViewer().getHandler();
	    // Validation runs only once the expression service has started; before that, error stays
	    // null and the answer is accepted.
	    if(mvh.isExpSvcStarted()){ 
	    	error = mvh.validate(question.getName());
	    }
		// Example: with NoFuture true, a list holding a severity 2 message "Date is after today"
		// and a severity 1 warning loses only the first entry. If the list ends up empty, the
		// answer counts as valid. The list from the edit result is changed in place.
		if(error!=null && allowFuture){ //Remove edit errors if future dates are allowed.
			List<ValidationError> removeErrors = new ArrayList<ValidationError>();
			EditResult result = error.getEditResult(question.getName());
			List<ValidationError> errs = (List<ValidationError>)result.getData();
			for(ValidationError err : errs){
				int sev = err.getSeverity();
				if(sev >=2 && err.getMessage().contains("after today")){
					removeErrors.add(err);
				}
			}
			if(removeErrors.size()>0)
				errs.removeAll(removeErrors);
			if(errs.size()==0)
				error = null;
		}
		// Messages are published before any dialog opens, so the editor shows them whether the
		// user later keeps or reverts the answer.
		fireEditMessages(question, error);
		
		// Skip logic runs only for an accepted answer: either no error, or the user chose to keep
		// it. A reverted answer ends here without updating other questions.
		if((error == null || handleEditError(question,error)) ){
			if(mvh.isExpSvcStarted() && mvh.isSkipSupportAvailable()){
				// fire Skip test
				SkipState delta = (SkipState)mvh.execute(0, question);
				// The skip result's enablement and defaults are applied first, then the answers
				// the engine computed. The viewer then receives event "11" with the delta, and the
				// chained skips recorded in the context run last.
				this.update(delta);
				postUpdateWithMap();//update the UI with the new list
				firePropertyChange(new PropertyChangeEvent(this,String.valueOf(11) , null, delta));	
				// run skips
				postSkips();
			}
			
		}
	}
	
	// Builds the message map. The changed question gets its error, which may be null, and every
	// question under its first selected answer gets null, clearing earlier messages on those
	// linked questions.
	private void fireEditMessages(Question question, EditError error){
		HashMap<String,EditError> map = new HashMap<String,EditError>();
		map.put(question.getName(), error);
		List<Answer> selected = question.getSelected();
		if(!selected.isEmpty()){
			List<Question> gridQuestions = selected.get(0).getQuestion();
			for(Question q: gridQuestions){
				map.put(q.getName(), null);
			}
		}
		firePropertyChange(new PropertyChangeEvent(this, TopicViewer.EDIT_EVENT, null, map));
	}

	// Shows the validation dialog and returns true to keep the answer, or false after reverting
	// it. Without 508 features: severity 1 shows a warning with Undo and Ignore, and Ignore (code
	// 1) keeps the answer; severity 2 shows an error with only OK and always reverts; severity 0
	// shows information and keeps the answer. With 508 features, pressing the first button reverts
	// at any severity.
	private boolean handleEditError(Question question, EditError error)  
    {

    	int severity = error.getSeverityFor(question.getName());

    	String[] buttonLabels = getButtonLabelsForError(severity);

    	int dialogImageType;
    	ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // The session is used directly here, so a session must exist whenever an edit error is
        // handled.
        boolean enable508features = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"),Boolean.TRUE.toString());
        if(enable508features)
            dialogImageType = MessageDialog.NONE;
        else
            dialogImageType = getDialogTypeforError(severity);
        String messageDetails = error.getMessagesFor(question.getName());
    	MessageDialog dialog =
    	new MessageDialog(this.getControl().getShell(),
    			Messages.getString("StateEngine.validation_dialog_title"), //$NON-NLS-1$
    			null,// accept the default window icon
    			Messages.getString("StateEngine.validation_dialog_message"), //$NON-NLS-1$
    			dialogImageType,
    			buttonLabels,
    			0);
    	dialog.setMessageDetails(messageDetails);
    	boolean cont = true;
    	// Checkbox types always keep the answer; their dialog is built but never opened.
    	if(question.getDisplayType() == Display.CHECKBOX || question.getDisplayType() == Display.CHECKBOX_2STATE || question.getDisplayType() == Display.CHECKBOX_OSTATE) // disabling the undo on Check the box
        {
    		
    		cont = true;
    		
    	}else{
    	int returnCode = dialog.open();
    	//The undo button is always the first button so we check for a 
    	//return code of 0.
    	 cont = !((dialogImageType == MessageDialog.ERROR) ||
    	(dialogImageType == MessageDialog.WARNING && (returnCode == 0)) ||
    	 (enable508features && (returnCode == 0)));
    	}
    	
    	// Revert path: the command stack undoes the change for every type except grids, and its
    	// redo entry is dropped so the change cannot be redone.
    	if (!cont )
    	{
			focusEditor = getEditor(question.getName());
			FormEditorValueAdapter adapter = (FormEditorValueAdapter)focusEditor.getInput();
			TopicCommandStack stack = (TopicCommandStack)adapter.getEditingDomain().getCommandStack();
			if(question.getDisplayType() != Display.GRID)
			{ 
				stack.undo();
				stack.removeRedoCommand();
			}
			// pcl is detached around the reload and reset so that restoring the value does not
			// start validation again.
			adapter.removeValueChangeListener(pcl);
			adapter.load();
			// Checkbox and grid editors reapply the value just reloaded from the model. Every
			// other type is emptied to the adapter's default, and an editable combo also loses its
			// text selection and its chosen item.
			if(question.getDisplayType() == Display.CHECKBOX || question.getDisplayType() == Display.GRID || question.getDisplayType() == Display.CHECKBOX_2STATE || question.getDisplayType() == Display.CHECKBOX_OSTATE) // disabling the undo on Check the box
	        {
	    		adapter.setValue(adapter.getValue());
	    	}
			else{
				adapter.setValue(adapter.defaultEmptyValue());
				QMSFieldEditor fieldEditor = adapter.getFieldEditor();
				if(fieldEditor instanceof ComboBoxFieldEditor && (((ComboBoxFieldEditor)fieldEditor).isEditable()))
				{
					((ComboBoxFieldEditor)fieldEditor).getComboField().clearSelection();
					((ComboBoxFieldEditor)fieldEditor).getComboField().deselectAll();
				}
			}
			
			adapter.getFieldEditor().onError(); //Refresh type edit controls...
			adapter.addValueChangeListener(pcl);
			// Clears the messages shown for the reverted question and its linked questions.
			fireEditMessages(question, null);
			// The viewer redraws the objects touched by the command now on top of the undo stack,
			// or only the question name when the stack has no undo command.
			if(stack.getUndoCommand()!=null)  
				getViewer().refresh(stack.getUndoCommand().getAffectedObjects().toArray());
			else
				getViewer().refresh(new Object[]{question.getName()});
			
    	
			// Focus returns to the reverted editor after the current UI event ends. The runnable
			// reads focusEditor when it runs, so any later change to that field decides the
			// target.
			org.eclipse.swt.widgets.Display.getCurrent().asyncExec(new Runnable()
			{
				public void run()
				{
					if (focusEditor != null)
					{
						focusEditor.getFieldEditor(null).setFocus();
						focusEditor = null;
					}
				}
			});

			return false;
    	}
    	return true;
    }
    
    // Severity 1 offers Undo and Ignore, with Undo first as handleEditError expects; every other
    // severity gets a single OK.
    private String[] getButtonLabelsForError(int severity){
    	//Default to a single OK button
    	String[] buttonLabels = {"&OK"}; 
    	switch (severity){
    	//Leave the undo button for fields that don't allow invalid 
    	case 1 :
    		buttonLabels = new String[] {"&Undo", IDialogConstants.IGNORE_LABEL};
    		break;
    	}
    	return buttonLabels;
    }
    
    
	// Severity 2 or higher gives ERROR, severity 1 gives WARNING, severity 0 gives INFORMATION,
	// and a negative severity gives NONE.
	private int getDialogTypeforError(int severity)
	    {
	    	if (severity >= 2) return MessageDialog.ERROR;
	    	if (severity >= 1) return MessageDialog.WARNING;
	    	if (severity >= 0) return MessageDialog.INFORMATION;
	    	return MessageDialog.NONE;
	    }
	
	
    // Applies a skip result to this form's own editors: it stores each listed question's
    // enablement, fills an empty editor with its first default answer, then refreshes the affected
    // editors. Names not in this form are ignored. The wait cursor is disposed and the previous
    // cursor restored even if an exception is thrown.
    public void update(SkipState result)
    {
    	//Force a busy cursor while the update is running so that 
    	//the user has some feedback that something is happening.
    	Shell activeShell = this.getControl().getShell(); 
    	Cursor waitCursor = new Cursor(activeShell.getDisplay(),SWT.CURSOR_WAIT);
    	Cursor currentCursor = activeShell.getCursor();
    	activeShell.setCursor(waitCursor);
    	try {
    	List<Question> affectedQuestions = new ArrayList<Question>();
       	List<String> questionList = result.getAllQuestions();
       	Iterator<String> iterator = questionList.iterator();
    	while(iterator.hasNext()){
    		String questionName = iterator.next();
    		if(this.catPropertyEditorsMap.containsKey(questionName)){
    			PropertyEditor pe =  this.catPropertyEditorsMap.get(questionName);
    			FormEditorValueAdapter adapter = (FormEditorValueAdapter)pe.getInput();
    			Question question = pe.getQuestion();
    			adapter.storeEnablement(result.isEnabled(question.getName()));
    			affectedQuestions.add(question);
    			// Defaults fill only an editor still at its empty value: for example, defaults
    			// ["N", "Y"] set "N". An editor that already has an answer keeps it.
    			if(adapter.getValue().equals(adapter.defaultEmptyValue())){
    				List<String> defaultAnswers = result.getDefaultAnswers(question.getName());
    				if(defaultAnswers!=null && !defaultAnswers.isEmpty()){
    					// Listeners whose class has this binary name are detached while the value
    					// is set and reattached afterwards, so this programmatic change does not
    					// run handleAnswerChange. Other listeners stay attached. The same pattern
    					// recurs throughout the class.
    					PropertyChangeListener[] listeners = adapter.getValueChangeListener();
    					for(PropertyChangeListener listener : listeners){
    						if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
    							adapter.removeValueChangeListener(listener);
    						}
    					}				
    					adapter.setValue(defaultAnswers.get(0));
    					for(PropertyChangeListener listener : listeners){
    						if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
    							adapter.addValueChangeListener(listener);
    						}
    					}
    				}
    			}
    				
    		}
    	}
       	internalRefresh( affectedQuestions);
    	} finally {
       	waitCursor.dispose();
       	activeShell.setCursor(currentCursor);
    	}
    }
    // Refreshes every visible question of the category.
    public void update(){
    	internalRefresh(getQuestions());
    }
    // Refreshes only the visible questions whose names are in the list, in the category's order;
    // names with no visible question are ignored.
    public void refresh(List<String> questions){
    	List<Question> affectedQuestions = new ArrayList<Question>(questions.size());
    	for(Question question : getQuestions()){
    		if(questions.contains(question.getName())){
    			affectedQuestions.add(question);
    		}
    	}
    	 internalRefresh( affectedQuestions);
    }
    // Makes each editor match its question: it enables or disables the control and reloads the
    // value from the model, then may move focus. Questions with no editor in the map are skipped.
    private void internalRefresh(List<Question> questions)
	{


		for (Question question : questions) 
		{
			if (question != null)
			{
				PropertyEditor editor = getEditor(question);
				
				if (editor != null)
				{
					IModelPropertyEditorAdapter adapter = (IModelPropertyEditorAdapter) editor.getInput();			
					// A question is enabled only when its enable decision is exactly
					// Decision.TRUE; any other decision disables it.
					boolean toEnable = question.getEnable().equals(Decision.TRUE);
					
					// Records the first editor that goes from disabled to enabled in this pass as
					// the focus candidate, unless a candidate is already pending.
					if (toEnable && !editor.getFieldEditor(null).isEnabled() && focusEditor == null)
					{
						focusEditor = editor;
					}

					editor.getFieldEditor(null).setEnabled(toEnable);

					if(!toEnable){
			        // clear the selection of disabled combo boxes
						QMSFieldEditor fieldEditor = editor.getFieldEditor(null);
						if( fieldEditor instanceof ComboBoxFieldEditor)
					     ((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
					}
						PropertyChangeListener[] listeners = adapter
								.getValueChangeListener();
						for (PropertyChangeListener listener : listeners) {
							if (listener.getClass().getName().equals(
									"org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")) {
								adapter.removeValueChangeListener(listener);
							}
						}

						// load pulls the current model value into the control; the form's listener
						// is detached meanwhile, so the reload is not taken as a user answer.
						adapter.load(); // Refresh the control ... and it's value

						for (PropertyChangeListener listener : listeners) {
							if (listener.getClass().getName().equals(
									"org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")) {
								adapter.addValueChangeListener(listener);
							}
						}
					

				}
			}
		}

		//Set the focus to the next editor 
		// The pending editor gets focus only if it is the trigger itself or the next enabled
		// editor after it. Focus is set through asyncExec so it runs after the current UI event
		// has finished.
		if (focusEditor != null && (focusEditor == triggerEditor ||focusEditor == getFocus() )) 
		{

			org.eclipse.swt.widgets.Display.getCurrent().asyncExec(new Runnable()
			{
				public void run()
				{
					if (focusEditor != null)
					{
						focusEditor.getFieldEditor(null).setFocus();
						focusEditor = null;
					}
				}
			});
		}

	}
    
    // Returns the first enabled editor after triggerEditor in creation order, or null when there
    // is no trigger or no such editor. Example: editors A, B and C with trigger A, B disabled and
    // C enabled give C. It also clears triggerEditor, so each trigger is used once.
    private PropertyEditor getFocus()
    {
    	boolean important = false;
    	PropertyEditor focus = null;
    	if (triggerEditor != null)
    	{
	    	for (PropertyEditor pe : propertyEditors)
	    	{
	    		if (pe == triggerEditor || important)
	    		{
		    		if (pe == triggerEditor)
		    		{
		    			important = true;
		    		}
		    		else if (pe.getFieldEditor(null).isEnabled())
		    		{
		    			focus = pe;
		    			break;
		    		}
	    		}
	    	}   
	    	
	    	triggerEditor = null;
    	}
    	
    	return focus;
    }

	// Forwards the event to the viewer's PropertyChangeListener adapter, which the viewer must
	// supply. The local variable shadows the pcl field.
	private void firePropertyChange(PropertyChangeEvent evt)
	{
			PropertyChangeListener pcl = (PropertyChangeListener)getViewer().getAdapter(PropertyChangeListener.class);
			pcl.propertyChange(evt);
		
	}

    // Recomputed from the model on every call, so the result follows changes in which questions
    // are visible.
    protected List<Question> getQuestions()
    {
        return DataModelUtil.hideQuestions((Category) this.model);
    }

    // Returns null when no editor is registered for the name.
    protected PropertyEditor getEditor(String code)
    {
        if(this.allPropertyEditorsMap.containsKey(code))
        {
          return this.allPropertyEditorsMap.get(code);
        }
        else
        {  
        	return null;
        }
    }
    protected PropertyEditor getEditor(Question question)
    {
        return getEditor(question.getName());
    }
    
    // The form's parent must be a TopicFormContainer.
    public GraphicalTopicViewer getViewer()
    {
        return ((TopicFormContainer) getParent()).getViewer();
    }


	// Selection listeners are not kept and getSelection returns null; only setSelection has an
	// effect.
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		// Ignore

	}


	public ISelection getSelection()
	{
		return null;
	}


	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		// Ignore
	}

    /**
     * Returns the current setting for handling data validation.
     *
     * @return whether to display a confirmation dialog on any validation error
     */
    public boolean isConfirmOnError()
    {
        return confirmOnError;
    }

    /**
     * Sets whether to display a confirmation dialog on any validation error.
     *
     * @param displayConfirmationOnAnyError true to handle data validation, false to let the object take care of it.
     */
    public void setConfirmOnError(boolean displayConfirmationOnAnyError)
    {
        this.confirmOnError = displayConfirmationOnAnyError;
    }


	// After dispose, getFormEditors returns null and pcl is gone, so the form must not be rebuilt
	// or receive further changes.
	public void dispose()
	{
	    if(this.propertyEditors != null)
	    {
    	    for(PropertyEditor pe : this.propertyEditors)
            {
    	        pe.dispose();
            }
    	    this.propertyEditors.clear();
    	    this.propertyEditors = null;
	    }


	    this.pcl = null;

        this.focusEditor = null;

        this.triggerEditor = null;

		super.dispose();

	}
	// Cuts the text at the first "|NA" and trims it: "b |NA" gives "b". Text without the marker is
	// returned unchanged.
	public String removeNAFromAnswerValue( String text ) {
		if(text.contains("|NA")){
			int index = text.indexOf("|NA");
			return text.substring(0, index).trim();
		}
		return text;
	}
	
	// Works the same way for "|0": "a|0" gives "a".
	public String remove0FromAnswerValue( String text ) {
		if(text.contains("|0")){
			int index = text.indexOf("|0");
			return text.substring(0, index).trim();
		}
		return text;
	}
	
	/*
	 * Perform skips programmatically,
	 */
	public void runSkip(Question question)
	{
		/******** populate ctx (UPDATE_WITH_METHOD_ANSWERS) *********/
		TopicViewHandler mvh = (TopicViewHandler)getViewer().getHandler();
		// Validation here only fills the context's method answers. Its result is ignored and a
		// ModuleException is only printed, so the skips below still run.
		try{
			if(mvh.isExpSvcStarted()){ 
				mvh.validate(question.getName());//call edit to populate the list of answers 
			}
		}catch(ModuleException e){
			e.printStackTrace();
		}
		
		postUpdateWithMap();
		// Unlike handleAnswerChange, the skip runs whenever skip support is available, without
		// checking whether the service has started, and computed answers are applied before it
		// rather than after. postSkips is not called, so runs started from postSkips or
		// postMapFieldSkips chain no further skips from here.
		if(mvh.isSkipSupportAvailable()){
			// fire Skip test
			SkipState delta = null;
			try {
				delta = (SkipState)mvh.execute(0, question);
				this.update(delta);
				firePropertyChange(new PropertyChangeEvent(this,String.valueOf(11) , null, delta));	
			} catch (ModuleException e) {
				DataModelUtil.printStackTrace(e);
			}
		}
	}

	public Map<String, PropertyEditor> getAllPropertyEditorsMap() {
		return allPropertyEditorsMap;
	}
	// Must be called before the client area is built, since the form adds its editors into the
	// given map.
	public void setAllPropertyEditorsMap(
			Map<String, PropertyEditor> allPropertyEditorsMap) {
		this.allPropertyEditorsMap = allPropertyEditorsMap;
	}

	

	// Pushes answers the engine computed during validation into enabled editors and into the
	// context's INPUT entries, then empties the method answer map. Does nothing until the first
	// answer change has set ctx.
	private void postUpdateWithMap()
	{
		if(this.ctx==null){
			return;
		}
		Map methodAnswerMap = (Map)ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS);
		Map inputMap = (Map)ctx.lookup(Context.Type.INPUT);
		Set<String> keys = methodAnswerMap.keySet();
       	Iterator<String> iterator = keys.iterator();
		while(iterator.hasNext()){
			String questionName = iterator.next();
			// questionName Sample - Q1.1_a		
			if(this.allPropertyEditorsMap.containsKey(questionName)){
				PropertyEditor pe =  this.allPropertyEditorsMap.get(questionName);
				FormEditorValueAdapter adapter = (FormEditorValueAdapter)pe.getInput();		
				Question question = (Question)adapter.getModelObject();
				
				QMSFieldEditor fieldEditor = pe.getFieldEditor(null);
				// Disabled editors are left untouched and keep their current value.
				if(!fieldEditor.isEnabled()) // check if question is enabled
				continue;
				
				MultipleChoiceFieldEditor mcfe = null;
				MultipleChoiceFieldEditor2d mcfe2d = null;
				MultipleChoiceFieldEditorSkip mcfes = null;
				if(fieldEditor != null){
					if(fieldEditor instanceof MultipleChoiceFieldEditor){
						 mcfe = (MultipleChoiceFieldEditor) fieldEditor;
					}else if(fieldEditor instanceof MultipleChoiceFieldEditor2d){
						 mcfe2d = (MultipleChoiceFieldEditor2d) fieldEditor;
					}else if(fieldEditor instanceof MultipleChoiceFieldEditorSkip){
						 mcfes = (MultipleChoiceFieldEditorSkip) fieldEditor;
					}
					
        			// Handling CheckBox types question
        			if(question.getDisplayType() == Display.CHECKBOX)
        			{  
        			  // Checkbox types use the whole-question rules (doAll true), since the map
        			  // key here is the bare question name.
        			  checkCheckBox(question, methodAnswerMap, adapter, true, mcfe);
        			}
        			// handle 2-state checkboxes
        			else if(question.getDisplayType() == Display.CHECKBOX_2STATE)
        			{
        				checkCheckBox2d(question, methodAnswerMap, adapter, true, mcfe2d);
        			}
        			// handle O-state checkboxes 
        			else if(question.getDisplayType() == Display.CHECKBOX_OSTATE)
        			{
        				checkCheckBoxSkip(question, methodAnswerMap, adapter, true, mcfes);
        			}
        			else	// other question types than checkboxes
        			{
						// Example for a combo: an answer named "2" with description "Moderate" and
						// a map entry "2" give the shown text "Moderate" and the code "2". An
						// empty entry means the combo is cleared. An unknown code leaves
						// answerFound false, and nothing changes.
						String newValue = (String)methodAnswerMap.get(questionName);
						String newValueCode = "";
						boolean answerFound = false;
						if(newValue != null){
							 
							if(fieldEditor instanceof ComboBoxFieldEditor){
								if(!newValue.equals("")){
									EList<Answer> answers = fieldEditor.getQuestion().getAnswer();
									for(Answer a :  answers){
										if(a.getName().equals(newValue)){
											newValue = a.getDescription();
											newValueCode = a.getName();
											answerFound = true;
											break;
										}
									}		
								}else{
									answerFound = true;
								}
							}else{
								// Non-combo editors use the value as both text and code; a date
								// editor is refreshed unless the value is "-".
								newValueCode = newValue;
								answerFound = true;
								if(fieldEditor instanceof DateFieldEditor && !newValueCode.equals("-")){
									fieldEditor.onError(); //Refresh type edit controls...
								}
							}
							
							if(answerFound){
								// INPUT is updated only for questions it already holds, with a
								// one-element list containing the code. An empty combo code is not
								// written.
								if(inputMap.containsKey(questionName)){
									List<String> newValues = new ArrayList<String>();
								
									if(fieldEditor instanceof ComboBoxFieldEditor){
										if(!newValueCode.equals("")){
											newValues.add(newValueCode);
											ctx.assign(Context.Type.INPUT,questionName,newValues);
										}
									}else{
										newValues.add(newValueCode);
										ctx.assign(Context.Type.INPUT,questionName,newValues);
									}
								}
								boolean updateValue = true;
								// A read-only combo is never set here and keeps its selection.
								if(fieldEditor instanceof ComboBoxFieldEditor && !((ComboBoxFieldEditor)fieldEditor).isEditable()){
									updateValue = false;
								}
								
								// Setting is skipped when the shown value already matches, but an
								// empty code still clears an editable combo's selection.
								if(!adapter.getValue().equals(newValue)){
									if(updateValue){
										PropertyChangeListener[] listeners = adapter.getValueChangeListener();
										for(PropertyChangeListener listener : listeners){
											if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
												adapter.removeValueChangeListener(listener);
											}
										}		
										if(!newValueCode.equals("") && fieldEditor instanceof ComboBoxFieldEditor){
											// getValue turns an answer name into its description
											// and returns the text unchanged when no name matches.
											newValue = getValue(question,newValue);
										}
										adapter.setValue(newValue);
										if(newValueCode.equals("") && fieldEditor instanceof ComboBoxFieldEditor){
											((ComboBoxFieldEditor)fieldEditor).getComboField().deselectAll();
										}
										for(PropertyChangeListener listener : listeners){
											if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
												adapter.addValueChangeListener(listener);
											}
										}
									}
									
								}else
									if(newValueCode.equals("") && fieldEditor instanceof ComboBoxFieldEditor && updateValue){
									((ComboBoxFieldEditor)fieldEditor).getComboField().deselectAll();
								}
							}
						
						}
        			}

				}
				else
				{
	    			// Handling CheckBox types question
	    			if(question.getDisplayType() == Display.CHECKBOX)
	    			{  
	    			  checkCheckBox(question, methodAnswerMap, adapter, false, mcfe);
	    			}	    			
	    			else
	    			// handle 2-state checkboxes
	    			if(question.getDisplayType() == Display.CHECKBOX_2STATE)
	    			{
	    				checkCheckBox2d(question, methodAnswerMap, adapter, false, mcfe2d);
	    			}
	    			else	    			
	    			// handle O-state checkboxes 
	    			if(question.getDisplayType() == Display.CHECKBOX_OSTATE)
	    			{
	    				checkCheckBoxSkip(question, methodAnswerMap, adapter, false, mcfes);
	    			}
				}
						
			}
		}
		// Clearing here keeps a later call from applying the same answers again.
		methodAnswerMap.clear();
	}



	// Applies computed answers to a multi-choice checkbox editor and writes the resulting codes to
	// INPUT. With doAll false, each choice has its own key: the question name plus the answer name
	// without its suffix, for example "Q1.D" plus "_a". Only keyed choices are included. With
	// doAll true, one entry under the question name applies to every choice. Nothing is set unless
	// a relevant key exists.
	private void checkCheckBox(Question question, Map methodAnswerMap,
			FormEditorValueAdapter adapter, boolean doAll,
			MultipleChoiceFieldEditor mcfe) {
		ArrayList<ChoiceLight> selectedV = new ArrayList<ChoiceLight>();
		List<String> inputValues = new ArrayList<String>();
		boolean changed = false;
		if(!doAll){
			
			for(Answer answer : question.getAnswer()){
				String value = answer.getName();
				if(value.contains("|0")){value = remove0FromAnswerValue(value);} else
				if(value.contains("|NA")){value = removeNAFromAnswerValue(value);}
				String key = question.getName() + value;     // Sample key - Q1.D_a
				String answerValue = (String)methodAnswerMap.get(key);
				if(methodAnswerMap.containsKey(key)) {changed = true;}
				if(methodAnswerMap.containsKey(key)){
					// Any value other than RESET selects the choice; "-" also marks it not
					// assessed and adds "|NA" to its code, so "_a" becomes "_a|NA". RESET adds the
					// choice without selecting it.
					if(!answerValue.toUpperCase().trim().equals("RESET") ){
						ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
							if(answerValue.equals("-")){
								if(!value.contains("|NA")){value = value + "|NA";} 
								clight.setNotAssessed(true);
							}
						clight.setSelected(true);
						selectedV.add(clight);
						mcfe.setState(clight.isSelected(),clight.isNotAssessed(),clight.getName());
					}else{
						ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
						if(answerValue.equals("-")){
							if(!value.contains("|0")){value = value + "|0";} 
							clight.setNotAssessed(false);
							clight.setSelected(false);
						}
						selectedV.add(clight);
						mcfe.setState(clight.isSelected(),clight.isNotAssessed(),clight.getName().trim());
					}
					inputValues.add(value);
				}
			}
		}else{
			// Example: answers "a|0" and "b" with entry "-" give the codes "a|NA" and "b|NA", each
			// selected and not assessed. RESET clears every choice, and any other value leaves
			// each choice as constructed. An entry must exist under the question name.
			String answerValue = (String)methodAnswerMap.get(question.getName());
			if(methodAnswerMap.containsKey(question.getName())) {changed = true;}
			for(Answer answer : question.getAnswer()){
				ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
				String value = answer.getName();
				if(value.contains("|0")){value = remove0FromAnswerValue(value);} else
				if(value.contains("|NA")){value = removeNAFromAnswerValue(value);}
				if(answerValue.equals("-")){
					if(!value.contains("|NA")){value = value + "|NA";} 
					clight.setNotAssessed(true);
					clight.setSelected(true);
				}
				if(answerValue.toUpperCase().trim().equals("RESET")){
					clight.setNotAssessed(false);
					clight.setSelected(false);
				}
				mcfe.setState(clight.isSelected(),clight.isNotAssessed(),clight.getName().trim());
				selectedV.add(clight);
				inputValues.add(value);
			}
		}
		// The editor value is set with the form's listener detached, and INPUT gets the codes even
		// for choices left unselected.
		if(changed){
			PropertyChangeListener[] listeners = adapter.getValueChangeListener();
			for(PropertyChangeListener listener : listeners){
				if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
					adapter.removeValueChangeListener(listener);
				}
			}				
			adapter.setValue(selectedV.toArray(new ChoiceLight[0]));
			for(PropertyChangeListener listener : listeners){
				if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
					adapter.addValueChangeListener(listener);
				}
			}
			ctx.assign(Context.Type.INPUT,question.getName(),inputValues);
			
		}
	}

	// Same rules as checkCheckBox, but with no not-assessed state. In the doAll case only choices
	// still selected are included.
	private void checkCheckBox2d(Question question, Map methodAnswerMap,
			FormEditorValueAdapter adapter, boolean doAll,
			MultipleChoiceFieldEditor2d mcfe) {
		ArrayList<ChoiceLight> selectedV = new ArrayList<ChoiceLight>();
		List<String> inputValues = new ArrayList<String>();
		boolean changed = false;
		if(!doAll){
			
			for(Answer answer : question.getAnswer()){
				String value = answer.getName();
				if(value.contains("|0")){value = remove0FromAnswerValue(value);} else
				if(value.contains("|NA")){value = removeNAFromAnswerValue(value);}
				String key = question.getName() + value;     // Sample key - Q1.D_a
				String answerValue = (String)methodAnswerMap.get(key);
				if(methodAnswerMap.containsKey(key)) {changed = true;}
				if(methodAnswerMap.containsKey(key)){
					if(!answerValue.toUpperCase().trim().equals("RESET") ){
						ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
						clight.setSelected(true);
						selectedV.add(clight);
						mcfe.setState(clight.isSelected(),clight.getName().trim());
					}else{
						ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
						if(answerValue.equals("-")){
							clight.setSelected(false);
						}
						selectedV.add(clight);
						mcfe.setState(clight.isSelected(),clight.getName().trim());
					}
					// Every keyed answer's code goes to INPUT, selected or not, with no suffix
					// added.
					inputValues.add(value);
				}
			}
		}else{
			String answerValue = (String)methodAnswerMap.get(question.getName());
			if(methodAnswerMap.containsKey(question.getName())) {changed = true;}
			for(Answer answer : question.getAnswer()){
				ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
				String value = answer.getName();
				if(value.contains("|0")){value = remove0FromAnswerValue(value);} else
				if(value.contains("|NA")){value = removeNAFromAnswerValue(value);}
				if(answerValue.toUpperCase().trim().equals("RESET")){
					clight.setSelected(false);
				}
				mcfe.setState(clight.isSelected(),clight.getName().trim());
				if(clight.isSelected()) selectedV.add(clight);
				// INPUT gets every answer code even though only the selected choices reach the
				// editor.
				inputValues.add(value);
			}
		}
		if(changed){
			PropertyChangeListener[] listeners = adapter.getValueChangeListener();
			for(PropertyChangeListener listener : listeners){
				if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
					adapter.removeValueChangeListener(listener);
				}
			}				
			adapter.setValue(selectedV.toArray(new ChoiceLight[0]));
			for(PropertyChangeListener listener : listeners){
				if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
					adapter.addValueChangeListener(listener);
				}
			}
			ctx.assign(Context.Type.INPUT,question.getName(),inputValues);
		}
	}
	
	// Applies the same rules as checkCheckBox to the O-state editor, including the not-assessed
	// state and the |NA and |0 suffixes.
	private void checkCheckBoxSkip(Question question, Map methodAnswerMap,
			FormEditorValueAdapter adapter, boolean doAll,
			MultipleChoiceFieldEditorSkip mcfe) {
		ArrayList<ChoiceLight> selectedV = new ArrayList<ChoiceLight>();
		List<String> inputValues = new ArrayList<String>();
		boolean changed = false;
		if(!doAll){
			
			for(Answer answer : question.getAnswer()){
				String value = answer.getName();
				if(value.contains("|0")){value = remove0FromAnswerValue(value);} else
				if(value.contains("|NA")){value = removeNAFromAnswerValue(value);}
				String key = question.getName() + value;     // Sample key - Q1.D_a
				String answerValue = (String)methodAnswerMap.get(key);
				if(methodAnswerMap.containsKey(key)) {changed = true;}
				if(methodAnswerMap.containsKey(key)){
					if(!answerValue.toUpperCase().trim().equals("RESET") ){
						ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
							if(answerValue.equals("-")){
								if(!value.contains("|NA")){value = value + "|NA";} 
								clight.setNotAssessed(true);
							}
						clight.setSelected(true);
						selectedV.add(clight);
						mcfe.setState(clight.isSelected(),clight.isNotAssessed(),clight.getName());
					}else{
						ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
						if(answerValue.equals("-")){
							if(!value.contains("|0")){value = value + "|0";} 
							clight.setNotAssessed(false);
							clight.setSelected(false);
						}
						selectedV.add(clight);
						mcfe.setState(clight.isSelected(),clight.isNotAssessed(),clight.getName().trim());
					}
					inputValues.add(value);
				}
			}
		}else{
			String answerValue = (String)methodAnswerMap.get(question.getName());
			if(methodAnswerMap.containsKey(question.getName())) {changed = true;}
			for(Answer answer : question.getAnswer()){
				ChoiceLight clight = new ChoiceLight(answer.getDescription().trim());
				String value = answer.getName();
				if(value.contains("|0")){value = remove0FromAnswerValue(value);} else
				if(value.contains("|NA")){value = removeNAFromAnswerValue(value);}
				if(answerValue.equals("-")){
					if(!value.contains("|NA")){value = value + "|NA";} 
					clight.setNotAssessed(true);
					clight.setSelected(true);
				}
				if(answerValue.toUpperCase().trim().equals("RESET")){
					clight.setNotAssessed(false);
					clight.setSelected(false);
				}
				mcfe.setState(clight.isSelected(),clight.isNotAssessed(),clight.getName().trim());
				selectedV.add(clight);
				inputValues.add(value);
			}
		}
		if(changed){
			PropertyChangeListener[] listeners = adapter.getValueChangeListener();
			for(PropertyChangeListener listener : listeners){
				if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
					adapter.removeValueChangeListener(listener);
				}
			}				
			adapter.setValue(selectedV.toArray(new ChoiceLight[0]));
			for(PropertyChangeListener listener : listeners){
				if(listener.getClass().getName().equals("org.brinorel.qms.topic.ui.forms.TopicDetailForm$1")){
					adapter.addValueChangeListener(listener);
				}
			}
			ctx.assign(Context.Type.INPUT,question.getName(),inputValues);
			
		}
	}
	

	// Runs skips for each question the engine marked during handleAnswerChange that has an editor
	// here. The marker map is emptied afterwards, so the same markers are not run twice.
	private void postSkips(){
		Map fireSkipQuestionsMap = (Map)ctx.lookup(Context.Type.FIRE_SKIPS_QUESTIONS);
		Set<String> keys = fireSkipQuestionsMap.keySet();
       	Iterator<String> iterator = keys.iterator();
		while(iterator.hasNext()){
			String questionName = iterator.next();
			// questionName Sample - Q1.1_a		
			if(this.allPropertyEditorsMap.containsKey(questionName)){
				PropertyEditor pe =  this.allPropertyEditorsMap.get(questionName);
				FormEditorValueAdapter adapter = (FormEditorValueAdapter)pe.getInput();		
				Question question = (Question)adapter.getModelObject();
			
				// check if question is marked to fire skips
				if(fireSkipQuestionsMap.containsKey(question.getName())){
					runSkip(question);		
				}
			}
		}
		fireSkipQuestionsMap.clear();
	}

	// Example: for answers named "Y" (description "Yes") and "N" (description "No"), "N" becomes
	// "No", while "Maybe" is returned as it is.
	private String getValue(Question question, String value){
		EList<Answer> answers = question.getAnswer();
		for( Answer a :  answers){
			if(a.getName().equals(value)){
				value = a.getDescription();
				break;
			}
		}
		return value;
	}	
	
	  // Writes the message to the Skip tracer and the Edit tracer, each only if it is registered;
	  // the context must not be null.
	  protected static void logMessage(Context context, String message){
		    if(context.getConfiguration().getRegisteredExpressionTracer(ExpressionService.Type.Skip) !=null)
		    	context.getConfiguration().getRegisteredExpressionTracer(ExpressionService.Type.Skip).printTrace(message);
		    if(context.getConfiguration().getRegisteredExpressionTracer(ExpressionService.Type.Edit) !=null)
		    	context.getConfiguration().getRegisteredExpressionTracer(ExpressionService.Type.Edit).printTrace(message);
	  }
	  // Runs skips for the questions prefilled from the session during createClientArea, then
	  // clears the set, so a second postOpen does nothing.
	  private void postMapFieldSkips(){
			Set<String> keys = mapFieldfireSkipQuestionsMap.keySet();
	       	Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
				String questionName = iterator.next();
				// questionName Sample - Q1.1_a		
				if(this.allPropertyEditorsMap.containsKey(questionName)){
					PropertyEditor pe =  this.allPropertyEditorsMap.get(questionName);
					FormEditorValueAdapter adapter = (FormEditorValueAdapter)pe.getInput();		
					Question question = (Question)adapter.getModelObject();
				
					// check if question is marked to fire skips
					if(mapFieldfireSkipQuestionsMap.containsKey(question.getName())){
						runSkip(question);		
					}
				}
			}
			mapFieldfireSkipQuestionsMap.clear();
		}
}
