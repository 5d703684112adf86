/*
 * Tests saving and reloading answers through TopicViewHandler with an H2 database in a temporary
 * directory. One TopicManager fills in answers of several kinds and a disabled question, saves and
 * stops. A second manager then loads from the same database property. The checks confirm that
 * answers come back as the question's own Answer instances wherever the question lists one, and
 * that flags and names survive. The second test points the database below a regular file and
 * expects ServiceException from both saving and loading.
 */
package org.brinorel.qms.topic.ui.model.handlers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.brinorel.qms.database.service.DatabaseService;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.service.exceptions.ServiceException;
import org.brinorel.qms.topic.Topic;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving and reloading answers through TopicViewHandler with a real H2 database. */
class TopicViewHandlerDatabaseTest {

	/**
	 * Instance field, so each test gets its own directory and its own database.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void clear() {
		// Each test sets the database property itself; it is cleared after every test.
		System.clearProperty(DatabaseService.DATABASE_KEY);
	}

	private static Question q(TopicManager tm, String code) {
		return tm.getModelContext().getQuestionByCode(code);
	}

	/**
	 * A free-standing answer that is not part of any question's answer list.
	 */
	private static Answer answer(String name, String description) {
		Answer a = DatamodelFactory.eINSTANCE.createAnswer();
		a.setName(name);
		a.setDescription(description);
		return a;
	}

	@Test
	void answersSurviveARestart() throws Exception {
		// Set before either manager is created.
		System.setProperty(DatabaseService.DATABASE_KEY, dir.resolve("qms").toString());
		TopicManager tm = new TopicManager(new TopicRequest());
		// A free-text answer has no name, only a description.
		q(tm, "A0500A").getSelected().add(answer(null, "Jane"));
		Answer female = q(tm, "A0800").getAnswer().get(1);
		female.setSelected(true);
		q(tm, "A0800").getSelected().add(female);
		Answer asian = q(tm, "A1000").getAnswer().get(1);
		asian.setSelected(true);
		// The selected flag, not-assessed flag and "|NA" name are set together, in the form the
		// check-box editors produce.
		asian.setNotAssessed(true);
		asian.setName("B|NA");
		q(tm, "A1000").getSelected().add(asian);
		q(tm, "A1350").getSelected().add(answer("NY", "New York"));
		q(tm, "A0600A").setEnable(Decision.FALSE);
		new TopicViewHandler(tm).saveCurrentTopicToDatabase();
		// The first manager is stopped before the second is created.
		tm.stop();

		TopicManager again = new TopicManager(new TopicRequest());
		TopicViewHandler handler = new TopicViewHandler(again);
		// Nothing is loaded yet; load below flips this flag.
		assertFalse(handler.getDbHandler().isModelLoaded());
		Topic topic = (Topic) handler.load();
		assertSame(again.getModel(), topic);
		assertEquals("Jane", q(again, "A0500A").getSelected().get(0).getDescription());
		// The reloaded selection is the very instance from the answer list, not a new Answer.
		assertSame(q(again, "A0800").getAnswer().get(1), q(again, "A0800").getSelected().get(0));
		Answer b = q(again, "A1000").getSelected().get(0);
		assertSame(q(again, "A1000").getAnswer().get(1), b);
		assertEquals("B|NA", b.getName());
		assertTrue(b.isSelected() && b.isNotAssessed());
		assertEquals("NY", q(again, "A1350").getSelected().get(0).getName());
		assertEquals("New York", q(again, "A1350").getSelected().get(0).getDescription());
		assertEquals(Decision.FALSE, q(again, "A0600A").getEnable());
		// A question that was never answered comes back with an empty selection.
		assertTrue(q(again, "A0900").getSelected().isEmpty());
		assertTrue(handler.getDbHandler().isModelLoaded());
		again.stop();
	}

	@Test
	void unopenableDatabaseIsAServiceException() throws Exception {
		Path file = Files.createFile(dir.resolve("plain-file"));
		// The path lies below a regular file, so the database can't be created there.
		System.setProperty(DatabaseService.DATABASE_KEY, file.resolve("qms").toString());
		TopicManager tm = new TopicManager(new TopicRequest());
		TopicViewHandler handler = new TopicViewHandler(tm);
		assertThrows(ServiceException.class, handler::saveCurrentTopicToDatabase);
		assertThrows(ServiceException.class, handler::load);
		tm.stop();
	}
}
