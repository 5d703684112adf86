package org.brinorel.qms.view.handlers;

import java.sql.SQLException;

import org.brinorel.qms.database.service.DatabaseService;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.service.exceptions.ServiceException;
import org.brinorel.qms.topic.Topic;
import org.eclipse.emf.ecore.EObject;

/**
 * Saves and loads topics through the {@link DatabaseService}, reporting failures as {@link ServiceException}s.
 */
public class DatabaseServiceHandler {

	private final DatabaseService service;

	public DatabaseServiceHandler(DatabaseService service) {
		this.service = service;
	}

	/** Writes the answers of the topic to the database. */
	public void doSave(Topic topic) throws ServiceException {
		if (service == null) throw new ServiceException("No database service");
		try {
			service.save(topic);
		} catch (SQLException | RuntimeException e) {
			throw new ServiceException("Cannot save the answers: " + e.getMessage(), e);
		}
	}

	/** Saves the topic that holds the given object (a topic or any of its elements). */
	public void saveTopic(Object o) throws ServiceException {
		while (o instanceof EObject && !(o instanceof Topic)) {
			o = ((EObject) o).eContainer();
		}
		if (!(o instanceof Topic)) throw new ServiceException("Not part of a topic: " + o);
		doSave((Topic) o);
	}

	/** Restores the saved answers into the topic and returns it. */
	public Model load(Topic topic) throws ServiceException {
		if (service == null) throw new ServiceException("No database service");
		try {
			return service.load(topic);
		} catch (SQLException | RuntimeException e) {
			throw new ServiceException("Cannot load the answers: " + e.getMessage(), e);
		}
	}

	/** Whether the service's model was already loaded from (or saved to) the database. */
	public boolean isModelLoaded() {
		return service != null && service.isModelLoaded();
	}
}
