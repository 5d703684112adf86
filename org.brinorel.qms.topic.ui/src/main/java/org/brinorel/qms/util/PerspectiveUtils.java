package org.brinorel.qms.util;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Finds the current perspective, the key of the session.
 */
public class PerspectiveUtils {

	/** The key used when no workbench runs (e.g. in tests). */
	public static final String NO_WORKBENCH = "org.brinorel.qms.noworkbench"; //$NON-NLS-1$

	/**
	 * @return the perspective id of the active page; while the window is still opening, the workbench's default
	 *         perspective id; {@link #NO_WORKBENCH} when no workbench runs (or it names no perspective)
	 */
	public static String getCurrentPerspectiveId() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return NO_WORKBENCH;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IPerspectiveDescriptor perspective = page == null ? null : page.getPerspective();
		String id = perspective != null ? perspective.getId()
				: PlatformUI.getWorkbench().getPerspectiveRegistry().getDefaultPerspective();
		return id != null ? id : NO_WORKBENCH;
	}
}
