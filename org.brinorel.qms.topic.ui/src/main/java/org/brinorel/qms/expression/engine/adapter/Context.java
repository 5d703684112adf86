package org.brinorel.qms.expression.engine.adapter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.core.engine.ExpressionService;

/**
 * The data the rules run on: one map per {@link Type}, the question being answered, and the tracers.
 * INPUT holds each question's answer codes (text answers: their text), several joined with ",".
 */
public class Context {

	/** The maps of the context. */
	public enum Type {
		/** question code -> current answer. */
		INPUT,
		/** question code -> answer set by an edit ("-" / "RESET" for check boxes). */
		UPDATE_WITH_METHOD_ANSWERS,
		/** question codes whose skips must run after the method answers are applied. */
		FIRE_SKIPS_QUESTIONS,
		/** question code -> number of possible answers. */
		POSSIBLE_ANSWERS
	}

	/** The question whose answer changed last. */
	public Question question;

	private final Map<Type, Map<String, String>> maps = new EnumMap<Type, Map<String, String>>(Type.class);
	private final Configuration configuration = new Configuration();
	private ExpressionService.Type executionType = ExpressionService.Type.Skip;

	/** Returns the live map of the type. */
	public Map<String, String> lookup(Type type) {
		return maps.computeIfAbsent(type, t -> new HashMap<String, String>());
	}

	/** Puts the values, joined with ",", under the key. */
	public void assign(Type type, String key, List<String> values) {
		lookup(type).put(key, String.join(",", values));
	}

	/** Makes the map (not a copy) the map of the type; null gives an empty one. */
	public void assign(Type type, Map<String, String> map) {
		maps.put(type, map != null ? map : new HashMap<String, String>());
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/** The kind of rules that ran last. */
	public ExpressionService.Type getExecutionType() {
		return executionType;
	}

	public void setExecutionType(ExpressionService.Type executionType) {
		this.executionType = executionType;
	}

	/** The tracers registered per rule kind. */
	public static class Configuration {

		private final Map<ExpressionService.Type, Tracer> tracers = new EnumMap<ExpressionService.Type, Tracer>(ExpressionService.Type.class);

		/** Returns the tracer of the kind, or null when none is registered. */
		public Tracer getRegisteredExpressionTracer(ExpressionService.Type type) {
			return tracers.get(type);
		}

		public void registerExpressionTracer(ExpressionService.Type type, Tracer tracer) {
			tracers.put(type, tracer);
		}

		public Collection<Tracer> getTracers() {
			return tracers.values();
		}
	}

	/** Collects trace lines and appends them to its log file on "FLUSH". */
	public static class Tracer {

		private final Path file;
		private final StringBuilder lines = new StringBuilder();

		public Tracer(Path file) {
			this.file = file;
		}

		/** Adds the line; "FLUSH" writes the lines collected so far. */
		public synchronized void printTrace(String message) {
			if ("FLUSH".equals(message)) {
				flush();
			} else {
				lines.append(message).append(System.lineSeparator());
			}
		}

		public synchronized void flush() {
			write(lines.toString(), StandardOpenOption.APPEND);
		}

		/** Empties the log file and drops the lines not yet written. */
		public synchronized void reset() {
			write("", StandardOpenOption.TRUNCATE_EXISTING);
		}

		private void write(String text, StandardOpenOption option) {
			lines.setLength(0);
			try {
				Files.createDirectories(file.toAbsolutePath().getParent());
				Files.writeString(file, text, StandardOpenOption.CREATE, StandardOpenOption.WRITE, option);
			} catch (IOException e) {
				System.err.println("Cannot write " + file + ": " + e);
			}
		}
	}
}
