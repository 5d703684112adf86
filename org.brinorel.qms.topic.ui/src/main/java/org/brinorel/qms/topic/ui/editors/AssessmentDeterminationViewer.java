/*
 * Shows a read-only summary of the current topic's assessment determination in a scrolled form
 * container that holds two forms. The first form is a grid of label and value pairs taken from a
 * map stored in the current perspective's session. The second is a table of the topic model's
 * rules with their measures. The measures form keeps its TableViewer in a field so that refresh
 * can redraw the rule rows after the measures change, and dispose releases the container and drops
 * that viewer. Labels and values are fetched by separate calls and paired by position, so both
 * must come from the same ordered map.
 */
package org.brinorel.qms.topic.ui.editors;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.ui.Messages;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.forms.IFormContainer;
import org.brinorel.qms.ui.forms.ScrolledFormContainer;
import org.brinorel.qms.ui.util.DelegatingTableLabelProvider;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Assessment determination info viewer
 */
public class AssessmentDeterminationViewer extends GraphicalTopicViewer {

	/**
	 * Created by createPartControl and owned by this viewer until dispose, which disposes it and
	 * sets it back to null.
	 */
	private IFormContainer formContainer;
	
	/**
	 * Set only when the measures form builds its client area. It is null before that and after
	 * dispose, which is why refresh checks it.
	 */
	private TableViewer viewer;
	
	public AssessmentDeterminationViewer(IEditorPart editor) {
		super(editor);
	}

	public Composite createPartControl(Composite parent) {
		formContainer = new ScrolledFormContainer();
		IForm assessmentDeterminationForm = new AssessmentDeterminationForm();
		formContainer.addForm(assessmentDeterminationForm);
		formContainer.addForm(new MeasuresForm());
		// The cast assumes the container's control is a Composite, because callers expect one back.
		return (Composite) formContainer.createControl(parent, new WhiteSettings());
	}

	class AssessmentDeterminationForm extends DefaultForm {
		protected Control createClientArea(Composite parent, IWidgetSettings settings) {
			// The manager for the current module request is cast to TopicManager, so it must be
			// one, or a ClassCastException stops this form from being built. The request that
			// manager holds is what gets passed to the field value lookup.
			TopicManager tm = (TopicManager)ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());
			IModuleRequest moduleRequest = tm.getModuleRequest();
			return createAssessmentDeterminationGroup(moduleRequest, parent, settings);
		}
	}

	/**
	 * Get list of field labels. Subclasses may override this method. The viewer
	 * will create the value portion of each one of the labels. This method returns a list of labels so
	 * the fields can be created in a loop
	 * @return list of field labels
	 */
	protected List<String> getFieldLabels() {
		// Keys come in the map's iteration order, the same order in which getFieldValues walks
		// values(). Index i of each list therefore belongs to the same entry, as long as the
		// session attribute does not change between the two calls.
		return new ArrayList<String>(getAssessmentDetermination().keySet());
	}
	
	/**
	 * Get the "stringified" field values for display in the viewer. Subclasses should
	 * override this method to provide real field values
	 * @param moduleRequest
	 * @return list of field values
	 */
	protected List<String> getFieldValues(IModuleRequest moduleRequest) {
		List<String> fieldValues = new ArrayList<String>();
		for (FormData data : getAssessmentDetermination().values()) {
			// Each entry becomes one display string: an entry without data shows as an empty
			// field, and otherwise the data's value is turned into text with String.valueOf.
			fieldValues.add(data.getData() == null ? "" : String.valueOf(data.getData().getValue()));
		}
		return fieldValues;
	}

	/**
	 * The assessment determination values of the current session, by question code.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, FormData> getAssessmentDetermination() {
		// The session is looked up by the id of the current perspective, and the map is read from
		// its AssessmentDetermination attribute.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		Map<String, FormData> map = (Map<String, FormData>) session.getAttribute("AssessmentDetermination");
		// When no attribute is stored, an empty map is returned instead of null, so the group is
		// built with no pairs and no padding rather than failing.
		return map == null ? new LinkedHashMap<String, FormData>() : map;
	}

	protected Composite createAssessmentDeterminationGroup(IModuleRequest moduleRequest, Composite parent, IWidgetSettings settings) {
		Group group = WidgetToolkit.createGroup(parent, Messages.getString("AssessmentDeterminationViewer.group_label"), 1, SWT.FILL);
		settings.setupControl(group);
		// Four columns hold two label and value pairs per row.
		GridLayout layout = new GridLayout(4, false);
		group.setLayout(layout);
		// The labels and values come from the session's assessment determination map.
		createPairs(getFieldLabels(), getFieldValues(moduleRequest), group, settings);
		return group;
	}
	
	protected void createPairs(List<String> labels, List<String> values, Composite parent, IWidgetSettings settings) {
		Iterator<String> labelIt = labels.iterator();
		Iterator<String> valueIt = values.iterator();
		// The loop stops at the end of the shorter list, so a label without a matching value, or a
		// value without a label, gets no cells.
		while (labelIt.hasNext() && valueIt.hasNext()) {
			String label = labelIt.next();
			String value = valueIt.next();
			Label lb = WidgetToolkit.createLabel(parent, label);
			settings.setupControl(lb);
			Text text = WidgetToolkit.createTextField(parent, SWT.NONE, value, 0, null, 0);
			settings.setupControl(text);
			text.setEditable(false);
			// A width hint of 170 and a height hint of 15 pixels give every value field the same
			// size, whatever its text.
			text.setLayoutData(new GridData(170, 15));
		}
		// pad an odd last row so the 4-column grid stays aligned
		if (labels.size() > 0 && labels.size() % 2 == 1) {
			settings.setupControl(WidgetToolkit.createLabel(parent, ""));
			settings.setupControl(WidgetToolkit.createLabel(parent, ""));
		}
	}
	
	class MeasuresForm extends DefaultForm {
		protected Control createClientArea(Composite parent, IWidgetSettings settings) {
			return createMeasureGroup(parent, settings);
		}		
	}

	/**
	 * A separate factory method, so subclasses can supply other column texts. createMeasureGroup
	 * wraps the result in a DelegatingTableLabelProvider.
	 */
	protected ITableLabelProvider createMeasuresTableLabelProvider() {
		return new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				Rule rule = (Rule)element;
				switch (columnIndex) {
					// Column 0 joins name and description with a space, so name R1 and description
					// Fall risk give "R1 Fall risk". Column 1 is the rule's measure, and any other
					// column index yields null.
					case 0 : return MessageFormat.format("{0} {1}", rule.getName(), rule.getDescription());
					case 1 : return rule.getMeasure();
				}
				return null;
			}

			public void addListener(ILabelProviderListener listener) {
				
			}

			public void dispose() {

			}

			// Returning false means an update to an element's property never relabels a row by
			// itself; rows change only through refresh or new input.
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}						
		};
	}
	
	private Composite createMeasureGroup(Composite parent, IWidgetSettings settings) {
		Group measureGroup = WidgetToolkit.createGroup(parent, Messages.getString("DemographicsViewer.measures_group_label"), 1, GridData.FILL_HORIZONTAL);
		settings.setupControl(measureGroup);
		measureGroup.setLayout(new FillLayout());

		// The table fills the whole group because the group uses a FillLayout, and FULL_SELECTION
		// highlights complete rows.
		viewer = new TableViewer(measureGroup, SWT.BORDER | SWT.FULL_SELECTION);
		settings.setupControl(viewer.getTable());
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
		TableColumn column0 = new TableColumn(viewer.getTable(), SWT.CENTER);
		column0.setText(Messages.getString("DemographicsViewer.measure_table_measure_column_text"));
		column0.setWidth(100);
		TableColumn column1 = new TableColumn(viewer.getTable(), SWT.LEFT);
		column1.setText(Messages.getString("DemographicsViewer.measure_table_indicator_column_text"));
		column1.setWidth(400);
		// The input must be an Object array, here the Rule array from getTopicRules, and
		// getElements hands it back unchanged; any other input type fails the cast.
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}			
		});
		
		DelegatingTableLabelProvider dlp = new DelegatingTableLabelProvider();
		dlp.setTableLabelProvider(createMeasuresTableLabelProvider());
		viewer.setLabelProvider(dlp);
		
		// The rules are copied into an array only once, here. Refresh later relabels those same
		// Rule objects, so changed measures show, but rules added to the topic afterwards appear
		// only when new input is set.
		viewer.setInput(getTopicRules());
		
		return measureGroup;
	}
	
	private Rule[] getTopicRules() {
		// getModel must already hold a Topic by the time the measures form is built, or the cast
		// fails.
		Topic topic = (Topic)getModel();
		return topic.getRule().toArray(new Rule[0]);
	}
	
	public void refresh() {
		// TopicEditor.doSave calls this after a save that succeeded has recomputed the measures.
		// The check skips the call when the table has not been built yet or has been dropped by
		// dispose.
		if(viewer != null)
			viewer.refresh();
	}
	
	public void dispose() {
		if (formContainer != null) {
			formContainer.dispose();
			formContainer = null;
		}
		// Clearing the field turns any later refresh into a no-op instead of a call on a disposed
		// table.
		viewer = null;
		super.dispose();
	}
}
