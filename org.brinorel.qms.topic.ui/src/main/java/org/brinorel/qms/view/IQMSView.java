package org.brinorel.qms.view;

/**
 * A page that shows and edits a module.
 */
public interface IQMSView {

	void setFocus();

	void setDirty(boolean dirty);

	boolean isDirty();

	void refresh();
}
