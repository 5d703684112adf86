/*
 * Editor page for a topic's abstraction view, built on an AbstractionViewer that is registered
 * with the plugin's selection and state synchronizers when the page is constructed and removed
 * from them on dispose. Dirty state and saving are forwarded to that viewer through a
 * GraphicalTopicViewer cast. setMeasureResults clears every rule of the current topic's model,
 * runs the measures for those rules, and writes each result back onto the rule whose name equals
 * the result's measure id.
 */
package org.brinorel.qms.topic.ui.editors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.ui.TopicUIPlugin;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.view.IQMSView;

public class AbstractionPage extends AbstractTopicEditorPage implements IQMSView{
	/**
	 * Leaves the viewer unset; it must be assigned before the forwarding methods are used.
	 */
	public AbstractionPage() {
	}
	
	public AbstractionPage(TopicEditor parent, boolean isModuleDesigner) {
		viewer = new AbstractionViewer(parent, isModuleDesigner);
		registerViewer();
	}
	
	/**
	 * Overridable, and called from the constructor once the viewer exists.
	 */
	protected void registerViewer() {
		TopicUIPlugin.getDefault().getSelectionSynchronizer().addViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().addViewer(viewer);
	}
	
	public void dispose() {
		// Unregistering comes before super.dispose, which nulls the viewer field the synchronizers
		// were given.
		TopicUIPlugin.getDefault().getSelectionSynchronizer().removeViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().removeViewer(viewer);
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.qms.view.IQMSView#setFocus()
	 */
	public void setFocus() {
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.qms.view.IQMSView#setDirty(boolean)
	 */
	public void setDirty(boolean dirty) {
		((GraphicalTopicViewer)getViewer()).setDirty(dirty);
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.qms.view.IQMSView#isDirty()
	 */
	public boolean isDirty() {
		return ((GraphicalTopicViewer)getViewer()).isDirty();
	}
	
	/* (non-Javadoc)
	 * @see org.brinorel.qms.view.IQMSView#refresh()
	 */
	public void refresh() {
	}
	
	public void doSave() {
		((GraphicalTopicViewer)getViewer()).doSave();
	}
	
	public void doSave(Object o) {
		((GraphicalTopicViewer)getViewer()).doSave(o);
	}
	
	public void render() {
	}

	public Model getEditedModule() {
		return null;
	}

	/**
	 * Status update hook; does nothing here.
	 * @param status status text
	 */
	protected void updateStatus(String status) {}

	/**
	 * Stores the result of a single measure execution on its rule
	 * @param rule rule the measure belongs to
	 * @param result result of a single measure execution
	 */
	protected void setMeasureResult(Rule rule, MeasureResult result) {
		rule.setMeasure(result.getIndicator());
	}
	
	/**
	 * Final, so subclasses change only how one result is stored, through setMeasureResult; a
	 * ModuleException propagates to the caller.
	 */
	protected final void setMeasureResults() throws ModuleException {
		Map<String, Rule> ruleIndex = new HashMap<String, Rule>();
		List<Rule> rules = ModuleUtil.getCurrentTopicManager().getModel().getRule();
		for (Rule rule: rules) {
			// Clearing first means a rule with no result ends with an empty measure and no value
			// instead of an older one.
			rule.setMeasure("");
			rule.setMeasureValue(null);
			// Rule names key the index, so with duplicate names the later rule wins the lookup.
			ruleIndex.put(rule.getName(), rule);
		}
		TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
		TopicViewHandler tvh = new TopicViewHandler(topicManager);
		// A null list leaves every rule in its cleared state.
		List<MeasureResult> measureResults = (List<MeasureResult>)tvh.executeMeasures(rules);
		if (measureResults != null) {
			for (MeasureResult result: measureResults) {
				// A result with measure id R1 updates the rule named R1.
				Rule rule = ruleIndex.get(result.getMeasureId());
				setMeasureResult(rule, result);
			}
		}
	}

}
