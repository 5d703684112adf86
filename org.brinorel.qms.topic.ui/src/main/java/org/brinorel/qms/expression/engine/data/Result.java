package org.brinorel.qms.expression.engine.data;

/**
 * The result of running the rules of one kind.
 */
public class Result {
}
