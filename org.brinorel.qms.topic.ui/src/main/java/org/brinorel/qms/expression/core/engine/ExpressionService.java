package org.brinorel.qms.expression.core.engine;

/**
 * The rule engine: runs the skip, edit and measure rules of a module.
 */
public interface ExpressionService {

	/** The kind of rules being run; each kind has its own rule resource and tracer. */
	enum Type { Skip, Edit, Measure }
}
