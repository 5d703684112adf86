package org.brinorel.qms.topic.state.model.command;

/**
 * Sets the answer of a lookup question: an answer made from a lookup code (name = code, description
 * = the code's description) rather than one of the question's possible answers.
 */
public class SetLookupAnswerCommand extends SetAnswerCommand {
}
