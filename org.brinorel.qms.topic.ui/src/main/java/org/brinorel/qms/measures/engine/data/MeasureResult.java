package org.brinorel.qms.measures.engine.data;

import org.brinorel.qms.expression.engine.data.Result;

/**
 * The indicator computed for one measure; the measure id is the name of its topic rule.
 */
public class MeasureResult extends Result {

	private final String measureId;
	private final String indicator;

	public MeasureResult(String measureId, String indicator) {
		this.measureId = measureId;
		this.indicator = indicator;
	}

	public String getMeasureId() {
		return measureId;
	}

	public String getIndicator() {
		return indicator;
	}
}
