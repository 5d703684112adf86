/*
 * Builds one TopicDetailForm for each category that DataModelUtil.hideCategories returns for a
 * Topic, gives each a heading with an Alt mnemonic, and hands every form the same property-editor
 * map. On the first initialize it also copies answers stored in the session under
 * "AssessmentDetermination" into the context's INPUT values, for keys not already present.
 * disableTargetDate must run after initialize because it walks the forms list filled there.
 * Property-change events pass skip results and refresh requests on to the forms, and setSelection
 * expands the form for a selected category.
 */
package org.brinorel.qms.topic.ui.forms;

import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.topic.ui.util.TopicSelection;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.util.PerspectiveUtils;

public class TopicFormContainer extends DefaultFormContainer implements ISelectionProvider {

	/**
	 * Mnemonic pool indexed by category position, so the first category gets "1" and the eleventh
	 * gets "!". It holds 43 characters, and charAt throws once a topic has more categories than
	 * that.
	 */
	private static String mnemonicChars = "1234567890!@#$%^*()_BCEFGIJKLMNOPQRSTUVWXYZ"; //$NON-NLS-1$
	private GraphicalTopicViewer viewer;
	private Map<String, PropertyEditor> allPropertyEditorsMap = new HashMap<String, PropertyEditor>();
	private Map<String, FormData> valueMap = new HashMap<String, FormData>();
	private Context ctx = null;
	private List<TopicDetailForm> forms = new ArrayList<TopicDetailForm>();

	public TopicFormContainer(GraphicalTopicViewer viewer) {
		super();
		this.viewer = viewer;
	}

	
	public void initialize(Object model) {
		Assert.isTrue(model instanceof Topic || model instanceof Model);
		List<Category> cats = null;
		String topicName = ""; //$NON-NLS-1$
		
		// Seeding runs only once, because ctx stays set afterwards.
		if(ctx == null){
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			
			ctx = ((TopicViewHandler)getViewer().getHandler()).getModuleManager().getCtx();
			Map<String, String> inputMap = ctx.lookup(Context.Type.INPUT);
			
			// This local map shadows the field of the same name, so only disableTargetDate sets
			// the field.
			Map<String, FormData> valueMap = (Map<String, FormData>) session.getAttribute(
					"AssessmentDetermination"); //$NON-NLS-1$
			Set<String> keys = valueMap != null ? valueMap.keySet() : new HashSet<String>();
			for(String key : keys){
				// Values already in the context win, and session values only fill the gaps; a null
				// session value becomes a single empty string.
				if(!inputMap.containsKey(key)){
					FormData formData = valueMap.get(key);
					List<String> values = new ArrayList<String>();
					if(formData.getData().getValue() != null){
						values.add(formData.getData().getValue().toString());
					}
					else{
						values.add(""); //$NON-NLS-1$
					}
					ctx.assign(Context.Type.INPUT, key, values);
				}
			}
		}
		
		if(model instanceof Topic){
			cats = DataModelUtil.hideCategories((Topic)model);
			topicName = ((Topic)model).getName();
		}
		else{
			// A Model yields no categories and therefore no forms.
			cats = new ArrayList<Category>();
			topicName = ((Model)model).getName();
		}
		
		TopicDetailForm form = null;
		int pos = 0;
		String mnemonic = null;
		for(Category cat : cats){
			form = new TopicDetailForm(topicName);
			// All forms receive the same map instance, which disableTargetDate later reads by
			// field name.
			form.setAllPropertyEditorsMap(allPropertyEditorsMap);
			addForm(form);
			form.initialize(cat);
			mnemonic = String.valueOf(mnemonicChars.charAt(pos));
			// Example: the third category with description "Vitals" gets the heading "Vitals
			// (Alt+&3)", where the & marks the mnemonic.
			form.setHeadingText(
				MessageFormat.format("{0} (Alt+&{1})", //$NON-NLS-1$
					cat.getDescription(), mnemonic));
			pos++;
			forms.add(form);
		}
	}


	/**
	 * Makes the target date question read-only and runs post-open
	 * processing on all forms.
	 */
	public void disableTargetDate() {
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());	
		
		valueMap = (Map<String, FormData>) session.getAttribute("AssessmentDetermination"); //$NON-NLS-1$
		TopicViewHandler handler = (TopicViewHandler) getViewer().getHandler();
		TopicManager topicManager = handler.getTopicManager();
		
		Topic t = topicManager.getModel();

		// For version "2.0" topics no editor is made read-only, but postOpen still runs on every
		// form.
		if(!t.getVersion().equals("2.0")){ //$NON-NLS-1$
			String targetField = calcTargetDate();
			if(!targetField.equals("")){ //$NON-NLS-1$
				// An empty target field or an unregistered one leaves all editors editable.
				IPropertyEditor ipe = allPropertyEditorsMap.get(targetField);
		
				if(ipe != null){
					QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
					fieldEditor.setEditable(false);
				}
			}
		}
				
		for(TopicDetailForm form : forms){
			form.postOpen();
		}
	}


	@Override
	public void dispose() {
		// The viewer reference is dropped before the base class disposes the forms.
		viewer = null;

		super.dispose();
	}

	/**
	 * The selection must be a TopicSelection. ALLCATS, null, or a category with no matching form
	 * does nothing.
	 */
	public void setSelection(ISelection selection) {
		TopicSelection qSelection = (TopicSelection)selection;
		if(qSelection == null)
			return;
		if(!qSelection.equals(TopicSelection.ALLCATS)){
			Category cat = (Category)((StructuredSelection)qSelection.getCategorySelection()).getFirstElement();
			
			TopicDetailForm form = (TopicDetailForm) getForm(cat);
			if(form == null){
				return;
			}
			
			// The form is expanded before the question is selected, so the selection lands in a
			// visible section.
			if(form.isCollapsed()){
				form.expand();
			}
			
			if(qSelection.hasQuestion()){
				form.setSelection(qSelection.getQuestionSelection());
			}
		}
	}


	/**
	 * Matches on description text rather than identity and returns the first match, or null when
	 * no form matches.
	 */
	public IForm getForm(Category cat) {
		for(IForm f : this){
			if(f instanceof TopicDetailForm){
				TopicDetailForm form = (TopicDetailForm)f;
				if(((Category)form.getModel()).getDescription().equals(cat.getDescription())){
					return form;
				}
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// This container never reports a selection, and the listener methods above ignore their
		// listeners.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		
	}

	public GraphicalTopicViewer getViewer(){
		return viewer;
	}


	public void propertyChange(PropertyChangeEvent evt) {
		// On event "11" the new value is a SkipState, and a non-empty one goes to every
		// TopicDetailForm except the form that raised it. On event "3" the new value must be an
		// Object[].
		if(evt.getPropertyName().equals(String.valueOf(11))){
			SkipState result = (SkipState)evt.getNewValue();
			if(result.size() > 0){
				for(IForm form : this){
					if(form instanceof TopicDetailForm){
						if(form != evt.getSource()){
							((TopicDetailForm)form).update(result);
						}
					}
				}
			}
		}
		else if(evt.getPropertyName().equals(String.valueOf(3))){
			refresh((Object[])evt.getNewValue());
		}
	}


	/**
	 * Only String elements are passed on. For example, {"A1600", 5} becomes ["A1600"], and a list
	 * with no strings calls no form at all.
	 */
	public void refresh(Object[] elements) {
		List<String> elementList = new ArrayList<String>();
		for(Object o : elements){
			if(o instanceof String){
				elementList.add((String)o);
			}
		}
		
		if(!elementList.isEmpty()){
			for(IForm form : this){
				if(form instanceof TopicDetailForm){
					((TopicDetailForm)form).refresh(elementList);
				}
			}
		}
	}
	
	/**
	 * Delegates to the base class update.
	 */
	public void refresh() {
		update();
	}

	/**
	 * Maps the A0310F answer to a field name: "01" gives A1600, "10"/"11"/"12" give A2000, "99"
	 * gives A2300, and anything else, including no answer, gives "".
	 */
	public String calcTargetDate(){
		String A0310F = getValueFromAssDeter("A0310F"); //$NON-NLS-1$
		String field = ""; //$NON-NLS-1$
		
		if(A0310F.equals("01")){ //$NON-NLS-1$
			field = "A1600"; //$NON-NLS-1$
		}
		else if(A0310F.equals("10") || A0310F.equals("11") || A0310F.equals("12")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			field = "A2000"; //$NON-NLS-1$
		}
		else if(A0310F.equals("99")){ //$NON-NLS-1$
			field = "A2300"; //$NON-NLS-1$
		}
		
		return field;
	}
	
	/**
	 * Returns "" when the map, key, FormData, data or value is missing, so callers can compare
	 * strings without null checks.
	 */
	private String getValueFromAssDeter(String fieldName)
	{
		if( valueMap != null && valueMap.containsKey(fieldName))
		{
			FormData data = valueMap.get(fieldName);
			if( data != null && data.getData() != null && data.getData().getValue() != null)
				return data.getData().getValue().toString();
		}
		
		return ""; //$NON-NLS-1$
	}


	/**
	 * Returns the live shared map, not a copy.
	 */
	public Map<String, PropertyEditor> getAllPropertyEditorsMap() {
		return allPropertyEditorsMap;
	}

	
}
