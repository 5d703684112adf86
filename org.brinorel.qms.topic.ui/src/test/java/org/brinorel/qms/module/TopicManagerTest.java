/*
 * Exercises the topic manager on the sample topic. The first test loads data/topic.xml and checks
 * that the sample covers every Display type, and that questions and grid answers have the right
 * containers. It also checks that moving a question to another category reparents it. The second
 * test checks that the factory hands out one manager per request and that the session's current
 * module resolves to that same manager. It also checks that a different request.id system property
 * gives a new manager.
 */
package org.brinorel.qms.module;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.PerspectiveUtils;
import org.junit.jupiter.api.Test;

class TopicManagerTest {

	@Test
	void loadsTheSampleTopic() {
		Topic topic = TopicManager.loadTopic("data/topic.xml");
		List<Question> all = DataModelUtil.getQuestions(topic, true);
		Set<Display> displays = EnumSet.noneOf(Display.class);
		all.forEach(q -> displays.add(q.getDisplayType()));
		assertEquals(EnumSet.allOf(Display.class), displays);
		// Passing true adds grid sub-questions, and the sample has three more of those than the
		// plain list.
		assertEquals(all.size() - 3, DataModelUtil.getQuestions(topic).size());

		Category category = topic.getCategory().get(0);
		Question a0310f = category.getQuestion().stream().filter(q -> q.getName().equals("A0310F")).findFirst().get();
		assertSame(category, a0310f.eContainer());
		assertEquals("A0310F", a0310f.getMapField());
		Question grid = all.stream().filter(q -> q.getDisplayType() == Display.GRID).findFirst().get();
		Answer first = grid.getAnswer().get(0);
		assertSame(first, first.getQuestion().get(0).eContainer());
		assertSame(grid, first.eContainer());
		assertEquals(2, topic.getRule().get(0).getItem().size());

		// moving a question to another category updates both lists and its container
		Category other = topic.getCategory().get(1);
		other.getQuestion().add(a0310f);
		assertSame(other, a0310f.eContainer());
		assertFalse(category.getQuestion().contains(a0310f));
	}

	@Test
	void oneManagerPerRequest() {
		ModuleManagerFactory factory = ModuleManagerFactory.getInstance();
		TopicManager manager = (TopicManager) factory.getCurrentModuleManagerFor(new TopicRequest());
		assertSame(manager, factory.getCurrentModuleManagerFor(new TopicRequest()));
		assertNotSame(manager.getModel(), manager.getPristineModel());
		assertNotNull(manager.getService("expression"));
		assertSame(manager.getModel().getCategory().get(0).getQuestion().get(1),
				manager.getModelContext().getQuestionByCode("A0310A"));

		SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
				.setAttribute(ModuleUtil.CURRENT_MODULE, new TopicRequest());
		assertSame(manager, ModuleUtil.getCurrentTopicManager());

		// A different request id makes the factory build a new manager; the finally block clears
		// the property so later tests are not affected.
		System.setProperty("request.id", "R0002");
		try {
			assertNotSame(manager, factory.getCurrentModuleManagerFor(new TopicRequest()));
		} finally {
			System.clearProperty("request.id");
		}
	}
}
