/*
 * Checks that createEditorAdapterWizard chooses the adapter class from the display type argument
 * and the view-only flag alone, ignoring the question's own display type. Adapters that edit
 * through commands carry the question and the domain given with setEditingDomain.
 */
package org.brinorel.qms.topic.ui.forms.editors;

import static org.junit.jupiter.api.Assertions.*;

import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.command.TopicCommandStack;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.junit.jupiter.api.Test;

/** The wizard's adapters by the given display type. */
class FormEditorValueAdapterFactoryTest {

	@Test
	void wizardAdapterFollowsTheGivenDisplayType() {
		FormEditorValueAdapterFactory factory = new FormEditorValueAdapterFactory();
		TopicEditingDomain domain = new TopicEditingDomain(factory, new TopicCommandStack());
		// The domain is set on the factory here before any adapter is asked for.
		factory.setEditingDomain(domain);
		Question q = DatamodelFactory.eINSTANCE.createQuestion();
		q.setDisplayType(Display.TEXT); // ignored: the argument decides

		DefaultValueAdapter date = factory.createEditorAdapterWizard(q, Display.DATE_NA, false);
		// DATE_NA gets a plain DefaultValueAdapter, not a FormEditorValueAdapter, so only its
		// model object is checked.
		assertSame(DefaultValueAdapter.class, date.getClass());
		assertSame(q, date.getModelObject());
		FormEditorValueAdapter combo = (FormEditorValueAdapter) factory.createEditorAdapterWizard(q, Display.COMBO, false);
		assertSame(MultipleChoiceValueAdapter.class, combo.getClass());
		assertSame(domain, combo.getEditingDomain());
		assertSame(q, combo.getModelObject());
		// CHECKBOX_2STATE maps to ListValueAdapter2d.
		assertSame(ListValueAdapter2d.class, factory.createEditorAdapterWizard(q, Display.CHECKBOX_2STATE, false).getClass());

		// view-only: read-only text for all but TEXTAREA, COMBO included
		assertSame(ReadOnlyTextValueAdapter.class, factory.createEditorAdapterWizard(q, Display.COMBO, true).getClass());
		// TEXTAREA is the one exception and keeps its TextValueAdapter even when view-only.
		assertSame(TextValueAdapter.class, factory.createEditorAdapterWizard(q, Display.TEXTAREA, true).getClass());
	}
}
