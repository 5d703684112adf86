/*
 * Checks, without an OSGi runtime, the plug-in singleton and its selection synchronizer. It also
 * loads seven icons through ImageFactory, each 16 pixels wide, and looks up one message.
 */
package org.brinorel.qms.topic.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.brinorel.qms.topic.ui.util.ImageFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's shared instance, icons and messages work without OSGi.
 */
class TopicUIPluginTest {

	@Test
	void iconsAndMessagesResolveWithoutOsgi() {
		assertSame(TopicUIPlugin.getDefault(), TopicUIPlugin.getDefault());
		assertNotNull(TopicUIPlugin.getDefault().getSelectionSynchronizer());
		// Creates the default display first, because SWT images need one.
		Display.getDefault();
		for (String name : new String[] { "addWatch", "pending", "categoryTree", "alloyup", "addWatchError",
				"pendingDisabled", "filter_ps" }) {
			Image image = ImageFactory.createImage("images/" + name + ".gif");
			assertEquals(16, image.getBounds().width, name);
			// Each image is disposed to release its native handle.
			image.dispose();
		}
		assertEquals("Abstraction", Messages.getString("TopicEditor.abstraction_page_name"));
	}
}
