/*
 * Shows the current module's validation errors in a one-column table and turns a row picked by
 * mouse or Enter into a topic selection for other views. Errors flow from an EditError, which
 * holds one EditResult per question code, through the update methods into the content provider's
 * list. Each distinct display text also goes into editMap and the table. getSelection maps the
 * chosen row's text back to an Edit, its property to a Question, and the question to a
 * TopicSelection. createPartControl must run before setInput, refresh or update, because they all
 * use the table viewer it creates.
 */
package org.brinorel.qms.topic.ui.view;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.module.ModuleManager;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.ui.parts.TopicViewer;
import org.brinorel.qms.topic.ui.util.TopicSelectionFactory;
import org.brinorel.qms.ui.util.WidgetUtil;
import org.brinorel.qms.view.handlers.ModelContext;

public class EditViewer extends TopicViewer{

	private TableViewer tableViewer;
	
	
	private EditContentProvider editProvider;
	private EditLabelProvider editLabelProvider;
	
	/**
	 * Stays true for the one-argument constructor. Only when it is true does createPartControl
	 * contribute to the action bars, which casts parentPart to ViewPart.
	 */
	private boolean isModuleDesigner = true;
	
	/**
	 * Maps display text to the first Edit with that text, and getSelection looks rows up here.
	 * Entries are added but never removed in this class, so once a text has a row, later edits
	 * with the same text add no new row.
	 */
	private Map<String, Edit> editMap = new HashMap<String, Edit>();
	
	public EditViewer(IWorkbenchPart parent){
		super(parent);
	}

	public EditViewer(Composite comp, IWorkbenchPart parent){
		this(parent);
		// Marks the viewer as embedded, so createPartControl skips the view-site action bars.
		isModuleDesigner  = false;
	}
	
	public Composite createPartControl(Composite parent) {
		
		Composite main = super.createPartControl(parent);
		main.setLayout(new FillLayout());
		
		tableViewer = new TableViewer(main);
		editProvider = new EditContentProvider();
		editLabelProvider = new EditLabelProvider();
		
		tableViewer.setContentProvider(editProvider);
		tableViewer.setLabelProvider(editLabelProvider);
		

		final Table table = tableViewer.getTable();
		
		// Sizes each cell to its text. For example, text measuring 120 by 15 pixels gives a width
		// of 122 and a height of at least 15.
		table.addListener(SWT.MeasureItem, 
				new Listener(){
					public void handleEvent(Event event) {
						TableItem item = (TableItem) event.item;
						String text = item.getText(event.index);
						Point size = event.gc.textExtent(text);
						event.width = size.x + 2;
						event.height = Math.max(event.height, size.y);
					}
			});
		
		table.addListener(SWT.EraseItem, 
				new Listener(){
					public void handleEvent(Event event) {
						// Clearing FOREGROUND stops SWT from drawing the item text itself, so the
						// PaintItem listener below draws it once.
						event.detail &= ~SWT.FOREGROUND;
					}
			});
		
		table.addListener(SWT.PaintItem,
				new Listener(){
					public void handleEvent(Event event) {
						TableItem item = (TableItem) event.item;
						String text = item.getText(event.index);
						// Transparent drawing keeps the selection background behind the text.
						event.gc.drawText(text, event.x, event.y, true);
					}			
		});
				
		table.addListener(SWT.Modify,
				new Listener(){
					public void handleEvent(Event event) {
						table.getColumn(0).pack();
					}			
				});
		hookupListeners();
		
		makeActions();
		if (isModuleDesigner) {
			contributeToActionBars();
		}
		
		// Loads the model's current errors at once when the module already has a model.
		TopicManager mm = (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());
		
		if (mm != null && mm.getModel() != null) {
			
			// The one-element input only marks the viewer as having input. The content provider
			// ignores it and serves its own list.
			this.setInput(new Object[]{mm.getModel()});
		}
		
		return main;
		
	}
	
	public void setInput(Object object) {
		tableViewer.setInput(object);
		// Each new input also reloads the model context's current edit error into the table.
		init();
	}
	
	public Object getInput() {
		return tableViewer.getInput();
	}
	
	protected void makeActions() {
	}

	protected void contributeToActionBars() {
		
		
		IActionBars bars = ((ViewPart)parentPart).getViewSite().getActionBars();

		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	protected void fillLocalPullDown(IMenuManager manager) {
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
	}
	

	
	private void addListener() {
		// The viewer listens to its own table only while addListener and removeListener bracket a
		// setSelection call.
		getTableViewer().addSelectionChangedListener(this);		
	}

	private void removeListener() {
		getTableViewer().removeSelectionChangedListener(this);		
	}


	protected void hookupListeners() {


		Listener enterListener = new Listener () {
			public void handleEvent (Event event) {
				
				if (event.keyCode == SWT.CR) {
					addListener();
					// Reapplying the current selection fires a selection event to this viewer,
					// which publishes the matching topic selection.
					getTableViewer().setSelection((StructuredSelection)getTableViewer().getSelection());  //ensures the mouse support in Enter
					removeListener();
				}
			}
		};
		
		getTableViewer().getTable().addListener (SWT.KeyUp, enterListener);


		
		getTableViewer().getTable().addMouseListener(new MouseListener() {

			public void	mouseDoubleClick (MouseEvent e) {
			}
			public void	mouseDown (MouseEvent e) {
			}
			public void	mouseUp (MouseEvent e) {

				// Same as the Enter handling: a mouse release publishes the topic for the clicked
				// row.
				addListener();
				getTableViewer().setSelection((StructuredSelection)getTableViewer().getSelection());  //ensures the mouse support in Enter
				removeListener();
			}
		});
	}

	/**
	 * Returns the topic selection of the question related to the
	 * selected edit item, or null if there is none.
	 */
	public ISelection getSelection() {

		ISelection selection = null;

		int selectedIndex = getTableViewer().getTable().getSelectionIndex();
		
		// The index is -1 when no row is selected.
		if (selectedIndex >= editProvider.size() ||  selectedIndex < 0) return null;
		
		// the selection listener is only attached around setSelection calls
		// (see addListener and removeListener) to avoid an endless event loop;
		// here, we only focus on edit item related Topic
		TableItem selectedItem = tableViewer.getTable().getItem(selectedIndex);
		String selectedText = selectedItem.getText();
		// The row text is built by getDisplayText, the same function that builds the editMap keys,
		// so a displayed row always finds its Edit.
		Edit e = editMap.get(selectedText);
		if (e == null) return null;
		String property = e.getProperty();
		ModuleManager mm = ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());

		
		if (mm != null && mm.getModel() != null) {
			// Codes that start with O0100 and end in 1 or 2 collapse to O0100_1 or O0100_2. For
			// example, O0100A1 becomes O0100_1.
			if (property.startsWith("O0100") && property.endsWith("1"))
				property = "O0100_1";
			if (property.startsWith("O0100") && property.endsWith("2"))
				property = "O0100_2";

			Question question = mm.getModelContext().getQuestionByCode(property);
			if (question != null)
			{
				selection = TopicSelectionFactory.createSelection(question);
			}
			else
			{
				property = property.substring(0, property.length()-1);	//for property "Q0099n" to be updated
				question = mm.getModelContext().getQuestionByCode(property);	//use "Q0099n" to retrieve Q0099 topic
				if (question != null)
					selection = TopicSelectionFactory.createSelection(question);
			}
		}
		return selection;
	}
	



	/* (non-Javadoc)
	 * @see org.brinorel.qms.topic.ui.parts.TopicViewer#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {

			// Ignores the event's own selection and recomputes it from the selected row. Nothing
			// is published when the row maps to no question.
			ISelection selection = getSelection();
			if (selection != null) {
				selectionSupport.selectionChanged(this, selection);
			}
	}

	public void refresh(){
		getTableViewer().refresh();
	}
	
	public void refresh(Object[] elements){
		// A Map array reloads only the question codes it lists. An EditError array first empties
		// the provider, then loads each error. The final refresh makes the table match the
		// provider's list.
		if (elements instanceof Map[]) {
			
			for (Map<String, EditError> m : (Map[]) elements) {
				update(m);
			}
		}
		else if (elements instanceof EditError[]) {
			editProvider.clear();
			
			for (EditError e : (EditError[]) elements) {
				update(e);
			}
		}
		refresh();
	}
	
	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}


	private void init(){

		TopicManager mm = (TopicManager) ModuleManagerFactory.getInstance().getCurrentModuleManagerFor(ModuleUtil.getCurrentModuleRequest());
		
		if (mm != null && mm.getModel() != null) {
			ModelContext context = mm.getModelContext();
			EditError error = context.getEditError();
			
			update(error);
		}
	}
	

	
	public void update(Map<String,EditError> errorMap){

		if (errorMap != null){

			// Iterates over a copy of the keys rather than the map's live key set.
			ArrayList<String> keys = new ArrayList<String>(errorMap.keySet());
			for (String q : keys) {
				update(q, errorMap.get(q));
			}
		}
	}
	
	private void update(String questionCode, EditError error){
		// Drops the entries for the map's key. The error's own question codes are cleared again
		// one by one in update(String, EditResult).
		editProvider.clear(questionCode);
		update(error);
	}
	
	public void update(EditError error){
		if (error != null){

			for (String question : error.getQuestions()) {
				// Each question code named by the error has its old entries replaced by its
				// current result.
				update(question, error.getEditResult(question));
			}
		}
	}
	private void update(String questionCode, EditResult result){
		// Clearing first means a reload replaces a question's edits instead of adding to them.
		editProvider.clear(questionCode);
		Collection<ValidationError> cValidationError = result.getData();
		for (ValidationError vError : cValidationError) {
			Edit edit = editProvider.add(questionCode, vError);
			String key = getDisplayText(edit);
			// Each edit joins the provider's data, but a row is added only for display text not
			// seen before. Equal severity prefix, code, message and question code give one row.
			if (!editMap.containsKey(key)) {
				tableViewer.add(edit);
				editMap.put(key, edit);
			}
		}
		// Repacks the columns so that they fit any new rows.
		for (TableColumn column : tableViewer.getTable().getColumns()) {
			column.pack();
		}
	}

	/**
	 * Severity 2 or more gives "!", 1 gives "#", 0 gives "?", and a negative severity leaves the
	 * prefix null, so the text starts with "null ". For example, severity 1, code E12, message
	 * Missing and property Q1 give "# [E12]:Missing(Q1)".
	 */
	private String getDisplayText(Edit edit) {
		String prefix = null;
		int severity = edit.getError().getSeverity();
		if (severity >= 2){
			prefix = "!";
		}
		else if (severity >= 1){
			prefix = "#";
		}
		else if (severity >= 0){
			prefix = "?";
		}
		return prefix + " "+edit.toString();
	}
	
	
	private class EditLabelProvider implements ITableLabelProvider, ITableFontProvider {

		public Image getColumnImage(Object e, int i) {
			return null;
		}

		public String getColumnText(Object e, int i) {
			
			if(e != null){
				Edit edit = (Edit)e;
				return getDisplayText(edit);
			}
			else {
				return "";
			}
		}

		public boolean isLabelProperty(Object element, String property) {
			return true;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		/**
		 * Rows with severity above zero are bold, and all others use the default style.
		 */
		public Font getFont(Object element, int columnIndex) {
			int style = SWT.DEFAULT;

			if (element instanceof Edit) {
				Edit edit = (Edit)element;
				if (edit.getError().getSeverity() > 0) {
					style = SWT.BOLD;
				}
			}

			return WidgetUtil.getFont(style);
		}
		
	}
	
	/**
	 * Holds every loaded Edit in load order, including those whose display text repeats another
	 * row's text.
	 */
	private class EditContentProvider extends ArrayContentProvider {
		private ArrayList<Edit> data;
		
		public EditContentProvider(){
			data = new ArrayList<Edit>();
		}
		
		public Object[] getElements(Object inputElement) {
			// The viewer's input is ignored, and only this list is shown.
			return super.getElements(this.data);
		}

		public ArrayList<Edit> getEditErrors(){
			return data;
		}
		public void dispose() {
			if (data != null){
				data.clear();
				data = null;
			}
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public Edit add(String question, ValidationError error) {
			Edit edit = new Edit(question,error);
			data.add(edit);
			return edit;
		}
		public void clear() {
			data.clear();
		}
		
		/**
		 * Removes every edit for the given question code. The iterator's remove lets entries be
		 * dropped during the loop.
		 */
		public void clear(String property) {

			Iterator<Edit> it = data.iterator();
			
			while (it.hasNext()) {
				Edit ed = it.next();
				if (ed.property.equals(property)){
					it.remove();
				}
			}
		}
		
		public boolean isEmpty() {
			if (data == null || data.isEmpty()){
				return true;
			}
			else {
				return false;
			}
		}
	
		public int size() {
			if (data == null) return 0;
			return data.size();
		}
		
		public Edit get(int index){
			Edit temp = null;
			// An index at or past the end gives null, while a negative index throws from
			// ArrayList.
			if (index < data.size()){
				temp = data.get(index);
			}
			return temp;
		}
	}
	
	public class SeverityFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			
			// Non-Edit elements always pass, and edits pass only with severity 1 or more.
			if (!(element instanceof Edit)) return true;
			
			Edit edit = (Edit)element;
			
			if (edit.getError().getSeverity() >= 1) {
				return true;
			}
			else {
				return false;
			}
		}
		
	}
	
	/**
	 * Pairs a question code with one validation error. toString gives "[code]:message(property)",
	 * which getDisplayText prefixes.
	 */
	private class Edit {
		private String property;
		private ValidationError error;
		
		public Edit(String property, ValidationError error) {
			this.property = property;
			this.error = error;
		}
		
		public String getProperty() {
			return property;
		}
		
		public ValidationError getError() {
			return error;
		}
		
		@Override
		public String toString() {
			return MessageFormat.format("[{0}]:{1}({2})", error.getCode(), error.getMessage(),property);
		}
	}
	
	public void dispose()
	{
		// Clears the input, disposes both providers, drops the table viewer, and only then
		// disposes the superclass.
		tableViewer.setInput(null);	//release the table input
		if (editProvider != null) {
			editProvider.dispose();
			editProvider = null;
		}
		if (editLabelProvider != null) {
			editLabelProvider.dispose();
			editLabelProvider = null;
		}
		tableViewer = null;
		
		super.dispose();
			
	}
	/**
	 * The viewer holds no model of its own: it reads the model from the current module manager.
	 */
	@Override
	public Model getModel() {
		return null;
	}
	@Override
	public void setModel(Model model) {
		
	}
	
	/**
	 * Returns a new list with the error of every loaded edit in load order, including edits that
	 * share a display text with another row.
	 */
	public ArrayList<ValidationError> getEditErrors() {
		ArrayList<Edit> editErrors = editProvider.getEditErrors();
		ArrayList<ValidationError> errors = new ArrayList<ValidationError>();
		
		for (Edit edit : editErrors) {
			errors.add(edit.getError());
		}
		
		return errors;
	}

}
