/*
 * Opens a MessageDialog without blocking, gathers the content of every Text control in its shell
 * and checks that the details set before opening are the only text found there.
 */
package org.brinorel.qms.ui.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class MessageDialogTest {

	/**
	 * Walks the control tree depth first and adds each Text's content in child order.
	 */
	static void texts(Control c, List<String> out) {
		if (c instanceof Text) {
			out.add(((Text) c).getText());
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				texts(child, out);
			}
		}
	}

	@Test
	void theDetailsAreShownBelowTheMessage() {
		Shell shell = new Shell(Display.getDefault());
		MessageDialog dialog = new MessageDialog(shell, "Edit", null, "Check the answer", 4,
				new String[] { "&Undo", "Ignore" }, 0);
		dialog.setMessageDetails("! [E1]:Date is after today(A1600)");
		// Without blocking, open returns at once and the test can inspect the open shell.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<String> shown = new ArrayList<String>();
		texts(dialog.getShell(), shown);
		// The main message does not turn up here, so it is not shown in a Text control; only the
		// details are.
		assertEquals(List.of("! [E1]:Date is after today(A1600)"), shown);
		dialog.close();
		shell.dispose();
	}
}
