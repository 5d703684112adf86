package org.brinorel.qms.form.validation;

/**
 * A form value, e.g. an assessment-determination value of the session.
 */
public class FormData {

	private final Value data;

	public FormData(Object value) {
		data = new Value(value);
	}

	public Value getData() {
		return data;
	}

	/**
	 * The held value.
	 */
	public static class Value {
		private final Object value;

		Value(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}
}
