package org.brinorel.qms.topic.ui;

import org.brinorel.qms.topic.ui.parts.SelectionSynchronizer;
import org.brinorel.qms.topic.ui.parts.StateSynchronizer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator. Owns the selection and state synchronizers shared by all topic viewers.
 */
public class TopicUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.brinorel.qms.topic.ui";

	private static TopicUIPlugin plugin;

	private final SelectionSynchronizer selectionSynchronizer = new SelectionSynchronizer();

	private final StateSynchronizer stateSynchronizer = new StateSynchronizer();

	public TopicUIPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance; without OSGi (plain tests) one is created on first use.
	 */
	public static synchronized TopicUIPlugin getDefault() {
		if (plugin == null)
			new TopicUIPlugin();
		return plugin;
	}

	public SelectionSynchronizer getSelectionSynchronizer() {
		return selectionSynchronizer;
	}

	public StateSynchronizer getStateSynchronizer() {
		return stateSynchronizer;
	}

	/**
	 * Returns the image descriptor of a bundle-relative path such as "icons/images/pending.gif",
	 * read from this class's own resources so it also works outside OSGi.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(TopicUIPlugin.class.getResource("/" + path));
	}
}
