/*
 * Checks that sessions are kept per perspective key across SessionManager.newInstance() calls: an
 * attribute set under p1 is seen by later lookups of p1 but not under p2.
 */
package org.brinorel.qms.session;

import static org.junit.jupiter.api.Assertions.*;

import org.brinorel.qms.util.PerspectiveUtils;
import org.junit.jupiter.api.Test;

class SessionManagerTest {

	@Test
	void oneSessionPerPerspective() {
		ISession session = SessionManager.newInstance().getSession("p1");
		session.setAttribute("k", "v");
		assertSame(session, SessionManager.newInstance().getSession("p1"));
		assertEquals("v", SessionManager.newInstance().getSession("p1").getAttribute("k"));
		assertNull(SessionManager.newInstance().getSession("p2").getAttribute("k"));
		// without a workbench the current perspective is a fixed key
		assertEquals(PerspectiveUtils.NO_WORKBENCH, PerspectiveUtils.getCurrentPerspectiveId());
	}
}
