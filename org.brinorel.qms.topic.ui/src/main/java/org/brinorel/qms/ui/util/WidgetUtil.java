package org.brinorel.qms.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours and fonts; callers must not dispose them.
 */
public class WidgetUtil {

	/** The system colour of the given SWT.COLOR_* id. */
	public static Color getColor(int id) {
		return Display.getDefault().getSystemColor(id);
	}

	/** The bold dialog font for SWT.BOLD, the italic one for SWT.ITALIC, else the dialog font. */
	public static Font getFont(int style) {
		if (style == SWT.BOLD) {
			return JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		}
		if (style == SWT.ITALIC) {
			return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
		}
		return JFaceResources.getDialogFont();
	}
}
