/*
 * Lets a viewer take its label text and image, its font and its colours from three providers set
 * separately, any of which may be null. With no label provider the text falls back to the JFace
 * toString default and the image is null. A missing font or colour provider gives null, which a
 * JFace viewer treats as its own default.
 */
package org.brinorel.qms.ui.util;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider that takes text and image, font and colours from the providers set on it.
 */
public class DelegatingLabelProvider extends LabelProvider implements IFontProvider, IColorProvider {

	private ILabelProvider labelProvider;
	private IFontProvider fontProvider;
	private IColorProvider colorProvider;

	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	public void setFontProvider(IFontProvider fontProvider) {
		this.fontProvider = fontProvider;
	}

	public void setColorProvider(IColorProvider colorProvider) {
		this.colorProvider = colorProvider;
	}

	public String getText(Object element) {
		return labelProvider == null ? super.getText(element) : labelProvider.getText(element);
	}

	public Image getImage(Object element) {
		return labelProvider == null ? null : labelProvider.getImage(element);
	}

	public Font getFont(Object element) {
		return fontProvider == null ? null : fontProvider.getFont(element);
	}

	public Color getForeground(Object element) {
		return colorProvider == null ? null : colorProvider.getForeground(element);
	}

	public Color getBackground(Object element) {
		return colorProvider == null ? null : colorProvider.getBackground(element);
	}

	public void dispose() {
		// Only the label provider is disposed along with this one; the font and colour providers
		// are left to their owners.
		if (labelProvider != null) {
			labelProvider.dispose();
		}
		super.dispose();
	}
}
