package org.brinorel.qms.ui.model.attribute.editor;

/**
 * One check-box choice: its name (the answer description), whether it is checked and whether it is
 * checked as not assessed.
 */
public class ChoiceLight {

	private final String name;
	private boolean selected;
	private boolean notAssessed;

	public ChoiceLight(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isNotAssessed() {
		return notAssessed;
	}

	public void setNotAssessed(boolean notAssessed) {
		this.notAssessed = notAssessed;
	}

	/** Name and state, e.g. "Yes:true:false", so that arrays compare by Arrays.deepToString. */
	public String toString() {
		return name + ":" + selected + ":" + notAssessed; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
