/*
 * Starts the workbench on a new display with the topic advisor and turns its return code into an
 * exit code; stop closes a running workbench from any thread.
 */
package org.brinorel.qms.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The RCP application: runs the workbench with the topic perspective.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int rc = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// A restart request from the workbench becomes EXIT_RESTART; any other return code is
			// reported as a normal exit.
			return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		// syncExec runs the close on the UI thread, and the disposal check skips it if the display
		// went away meanwhile.
		display.syncExec(() -> {
			if (!display.isDisposed())
				workbench.close();
		});
	}
}
