package org.brinorel.qms.topic.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.brinorel.qms.topic.ui.TopicUIPlugin;

public class ImageFactory {

	static String prefix = "icons/";
	
	/**
	 * Creates an image with the given name in the 
	 * bundle's default icon folder.
	 * 
	 * @param name name of the icon
	 * @return Image
	 */
	public static Image createImage(String name){
		// Each call creates a new Image from the descriptor; the caller owns it and must dispose
		// it.
		return createImageDescriptor(name).createImage();
	}

	/**
	 * Creates an image descriptor with the given name in
	 * the bundle's default icon folder.
	 * 
	 * @param name name of the icon
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor createImageDescriptor(String name) {
		// Names are relative to the icons/ folder, so "edit.gif" resolves to "icons/edit.gif".
		return TopicUIPlugin.getImageDescriptor(prefix+name);
	}
}
