/*
 * Chooses and configures the value adapter that binds a question's answer to a form editor,
 * picking the adapter class by display type. Both factory methods read the shared editing domain
 * field, so setEditingDomain must be called before creating adapters. View-only requests
 * short-circuit to a read-only text adapter except for the exempted display types. The wizard
 * variant takes its display type from the caller and differs in its view-only and date handling.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

/**
 *
 * Create the correct DefaultValueAdapter for the given display type.
 *
 */
public class FormEditorValueAdapterFactory {
  
  /**
   * Handed to each adapter at creation; it stays null until setEditingDomain is called, and later
   * changes do not reach adapters already created.
   */
  protected TopicEditingDomain editingDomain;
  
  public void setEditingDomain(TopicEditingDomain domain) {
    editingDomain = domain;
  }
  
  /**
   * Editable variant: delegates with viewOnly false, so the read-only shortcut never applies.
   */
  public DefaultValueAdapter createEditorAdapter(Question question) {
    return createEditorAdapter(question, false);
  }
  
  public DefaultValueAdapter createEditorAdapter(Question question,
                                                 boolean viewOnly) {
    FormEditorValueAdapter adapter = null;
    Display display = question.getDisplayType();
    
    // View-only questions get a read-only text adapter unless they are text areas or combos, which
    // fall through to their usual adapters. A null display type also takes this branch, since it
    // equals neither.
    if (viewOnly && 
        display != Display.TEXTAREA &&
        display != Display.COMBO) {
      display = Display.TEXT;
      adapter = new ReadOnlyTextValueAdapter();
      adapter.setEditingDomain(editingDomain);
      adapter.setModelObject(question);
      return adapter;
    }
    
    // With viewOnly false, a null display type reaches this switch, which throws
    // NullPointerException.
    switch (display) {
      case RADIO:
      case COMBO: // it will be the same for radios and combos
        adapter = new MultipleChoiceValueAdapter();
        break;
        
      // Checkbox and list displays share ListValueAdapter, while CHECKBOX_2STATE and
      // CHECKBOX_OSTATE get their own adapters below.
      case CHECKBOX:
        adapter = new ListValueAdapter();
        break;
        
      case DATE:
      case DATE_ONLY:
      case DATE_NA:
      case DATE_ONGOING:
      case DATE_SKIPPED:
        adapter = new DateValueAdapter();
        break;
      
      case TEXT:
      case TEXTAREA:
      case CALCULATED:
        adapter = new TextValueAdapter();
        break;
        
      case LIST:
        adapter = new ListValueAdapter();
        break;
        
      case TIME:
       adapter = new TimeValueAdapter();
       break;

      case DATETIME:
       adapter = new DateTimeValueAdapter();
       break;
       
      case GRID:
        adapter = new GridValueAdapter();
        break;
        
      case SSN:
        adapter = new SSNValueAdapter();
        break;
        
      case PHONE:
        adapter = new PhoneValueAdapter();
        break;
        
      case BIRTH:
          adapter = new BirthDateValueAdapter();
          break;

      case CHECKBOX_2STATE:
        adapter = new ListValueAdapter2d();
        break;

      case CHECKBOX_OSTATE:
        adapter = new ListValueAdapterSkip();
        break;

      // Any display type not listed above falls back to the base FormEditorValueAdapter.
      default:
        adapter = new FormEditorValueAdapter();
        break;
    }
    // Each switch branch ends here, so every adapter gets the domain and then the question, as in
    // the view-only branch.
    adapter.setEditingDomain(editingDomain);
    adapter.setModelObject(question);
    return adapter;
  }
  
  /**
   * Same mapping as createEditorAdapter, but the display type is supplied by the caller and may
   * differ from question.getDisplayType().
   */
  public DefaultValueAdapter createEditorAdapterWizard(Question question, Display displayType,
                                                 boolean viewOnly) {
    FormEditorValueAdapter adapter = null;
    Display display = displayType;
    
    // Only text areas are exempt here, so a view-only combo becomes a read-only text adapter,
    // unlike in createEditorAdapter.
    if (viewOnly && 
        display != Display.TEXTAREA) {
      display = Display.TEXT;
      adapter = new ReadOnlyTextValueAdapter();
      adapter.setEditingDomain(editingDomain);
      adapter.setModelObject(question);
      return adapter;
    }
    
    switch (display) {
      case RADIO:
      case COMBO: // it will be the same for radios and combos
        adapter = new MultipleChoiceValueAdapter();
        break;
        
      case CHECKBOX:
        adapter = new ListValueAdapter();
        break;
        
      case DATE:
      case DATE_ONLY:
      case DATE_NA:
      case DATE_ONGOING:
      case DATE_SKIPPED:
        // Date displays return a plain DefaultValueAdapter at once, which skips the editing-domain
        // setup the other types get at the end.
        DefaultValueAdapter dlgAdapter = new DefaultValueAdapter();
        dlgAdapter.setModelObject(question);
        return dlgAdapter;
      
      case TEXT:
      case TEXTAREA:
      case CALCULATED:
        adapter = new TextValueAdapter();
        break;
        
      case LIST:
        adapter = new ListValueAdapter();
        break;
        
      case TIME:
       adapter = new TimeValueAdapter();
       break;

      case DATETIME:
       adapter = new DateTimeValueAdapter();
       break;
       
      case GRID:
        adapter = new GridValueAdapter();
        break;
        
      case SSN:
        adapter = new SSNValueAdapter();
        break;
        
      case PHONE:
        adapter = new PhoneValueAdapter();
        break;
        
      case BIRTH:
          adapter = new BirthDateValueAdapter();
          break;

      case CHECKBOX_2STATE:
        adapter = new ListValueAdapter2d();
        break;

      case CHECKBOX_OSTATE:
        adapter = new ListValueAdapterSkip();
        break;

      default:
        adapter = new FormEditorValueAdapter();
        break;
    }
    adapter.setEditingDomain(editingDomain);
    adapter.setModelObject(question);
    return adapter;
  }

}
