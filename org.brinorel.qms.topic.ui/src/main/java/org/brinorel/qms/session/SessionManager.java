package org.brinorel.qms.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one session per perspective id, created on first use.
 */
public class SessionManager {

	private static final SessionManager INSTANCE = new SessionManager();
	private final Map<String, ISession> sessions = new ConcurrentHashMap<String, ISession>();

	/** The one session manager. */
	public static SessionManager newInstance() {
		return INSTANCE;
	}

	/** The session of the perspective, created on first use. */
	public ISession getSession(String perspectiveId) {
		return sessions.computeIfAbsent(perspectiveId, id -> new Session());
	}

	private static class Session implements ISession {
		private final Map<String, Object> attributes = new HashMap<String, Object>();

		public synchronized Object getAttribute(String name) {
			return attributes.get(name);
		}

		public synchronized void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}
	}
}
