package org.brinorel.qms.expression.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.service.util.TopicUtil;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.ModuleManager;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.skip.engine.SkipResult;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * Runs the skip, edit and measure rules of a module with JEXL over the context's INPUT answers.
 * <p>
 * A rule resource is a properties file of {@code <rule id>.<attribute> = value} lines; the rules of one
 * question run in rule id order. Attributes: {@code on} (the question the rule belongs to), {@code if}
 * (condition, true when absent), skips: {@code enable}, {@code disable} (question codes, comma-separated),
 * {@code default.<question>} (default answer, as the field shows it); edits: {@code severity} (default 2), {@code code},
 * {@code message} (a message is reported when the condition holds), {@code set.<question>} (method answer),
 * {@code fire} (questions whose skips must run); measures: {@code value} (the indicator), the rule id being
 * the measure id. {@code if}, {@code value}, {@code set.*} and {@code default.*} are JEXL expressions whose
 * variables are question codes; {@code fn:has(answer, codes)} and {@code fn:afterToday(answer)} help.
 * A rule naming a question the topic lacks fails the run with an ExpressionEngineException.
 */
public class ExpressionService implements org.brinorel.qms.expression.core.engine.ExpressionService {

	/** The setting naming the folder of the trace logs (skip.log, edit.log, measure.log); none when empty. */
	public static final String TRACE_FOLDER = "rules.traceFolder";

	private static final JexlEngine JEXL = new JexlBuilder()
			.permissions(JexlPermissions.RESTRICTED.compose(Functions.class.getPackageName() + ".*"))
			.namespaces(Collections.singletonMap("fn", Functions.class)).strict(false).silent(false).create();

	private static final Set<String> CODE_LISTS = new HashSet<String>(Arrays.asList("on", "enable", "disable", "fire"));

	private final ModuleManager manager;
	private final Map<Type, List<Rule>> rules = new EnumMap<Type, List<Rule>>(Type.class);
	private boolean started = true;
	private boolean traced;

	public ExpressionService(ModuleManager manager) {
		this.manager = manager;
	}

	/** True until {@link #stop()}. */
	public boolean isStarted() {
		return started;
	}

	/** True when started and a rule resource of the kind is configured. */
	public boolean isRunning(Type type) {
		return started && resource(type) != null;
	}

	/** Runs the skip rules of the question over the current INPUT. */
	public SkipResult runSkip(String question) throws ExpressionEngineException {
		SkipResult result = new SkipResult();
		JexlContext jc = context(Type.Skip);
		for (Rule rule : rules(Type.Skip)) {
			if (!question.equals(rule.get("on")) || !holds(rule, jc)) continue;
			result.getEnabled().addAll(rule.codes("enable"));
			result.getDisabled().addAll(rule.codes("disable"));
			for (String q : rule.targets("default.")) {
				result.getDefaultAnswers().put(q, Collections.singletonList(text(rule, "default." + q, jc)));
			}
		}
		return result;
	}

	/** Runs the edit rules of the question over the topic's answers; null when no message results. */
	public EditResult runEdits(String question) throws ExpressionEngineException {
		return edits(question, context(Type.Edit));
	}

	/** Runs the edit rules of grid questions, one row each: row index -> question code -> result. */
	public Map<Integer, Map<String, EditResult>> runEdits(List<Question> questions) throws ExpressionEngineException {
		JexlContext jc = context(Type.Edit);
		Map<Integer, Map<String, EditResult>> rows = new HashMap<Integer, Map<String, EditResult>>();
		for (int i = 0; i < questions.size(); i++) {
			String name = questions.get(i).getName();
			EditResult result = edits(name, jc);
			if (result != null) rows.computeIfAbsent(i, k -> new LinkedHashMap<String, EditResult>()).put(name, result);
		}
		return rows;
	}

	/** Computes the indicators of the measures. */
	public List<MeasureResult> runMeasures(List<String> measureIds) throws ExpressionEngineException {
		JexlContext jc = context(Type.Measure);
		List<MeasureResult> results = new ArrayList<MeasureResult>();
		for (Rule rule : rules(Type.Measure)) {
			if (measureIds.contains(rule.id)) results.add(new MeasureResult(rule.id, text(rule, "value", jc)));
		}
		return results;
	}

	/** Empties the trace logs. */
	public void resetLogFiles() {
		manager.getCtx().getConfiguration().getTracers().forEach(Context.Tracer::reset);
	}

	/** Writes pending traces and stops the service. */
	public void stop() {
		manager.getCtx().getConfiguration().getTracers().forEach(Context.Tracer::flush);
		started = false;
	}

	private EditResult edits(String question, JexlContext jc) throws ExpressionEngineException {
		Context ctx = manager.getCtx();
		EditResult result = new EditResult();
		for (Rule rule : rules(Type.Edit)) {
			if (!question.equals(rule.get("on")) || !holds(rule, jc)) continue;
			if (rule.get("message") != null) {
				result.getData().add(new ValidationError(rule.severity, Objects.toString(rule.get("code"), rule.id), rule.get("message")));
			}
			for (String q : rule.targets("set.")) {
				ctx.lookup(Context.Type.UPDATE_WITH_METHOD_ANSWERS).put(q, text(rule, "set." + q, jc));
			}
			for (String q : rule.codes("fire")) {
				ctx.lookup(Context.Type.FIRE_SKIPS_QUESTIONS).put(q, "yes");
			}
		}
		return result.getData().isEmpty() ? null : result;
	}

	/** Prepares a run: tracers, execution type, INPUT (skips use it as the skip pass mapped it). */
	private JexlContext context(Type type) {
		Context ctx = manager.getCtx();
		String folder = traced ? "" : PropertiesUtil.getProperty(TRACE_FOLDER, "");
		traced = true;
		for (Type t : folder.isEmpty() ? new Type[0] : Type.values()) {
			ctx.getConfiguration().registerExpressionTracer(t, new Context.Tracer(Paths.get(folder, t.name().toLowerCase() + ".log")));
		}
		ctx.setExecutionType(type);
		if (type != Type.Skip) TopicUtil.mapContextDataFromTopic(ctx, manager.getModel());
		return new MapContext(new HashMap<String, Object>(ctx.lookup(Context.Type.INPUT)));
	}

	private boolean holds(Rule rule, JexlContext jc) throws ExpressionEngineException {
		return !rule.scripts.containsKey("if") || Boolean.TRUE.equals(eval(rule, "if", jc));
	}

	private String text(Rule rule, String attribute, JexlContext jc) throws ExpressionEngineException {
		return Objects.toString(eval(rule, attribute, jc), "");
	}

	private Object eval(Rule rule, String attribute, JexlContext jc) throws ExpressionEngineException {
		JexlScript script = rule.scripts.get(attribute);
		if (script == null) return null;
		try {
			Object value = script.execute(jc);
			Context.Tracer tracer = manager.getCtx().getConfiguration().getRegisteredExpressionTracer(manager.getCtx().getExecutionType());
			if (tracer != null) tracer.printTrace(rule.id + "." + attribute + ": " + script.getSourceText() + " -> " + value);
			return value;
		} catch (JexlException e) {
			throw new ExpressionEngineException("Rule " + rule.id + "." + attribute + " failed: " + e.getMessage(), e);
		}
	}

	private String resource(Type type) {
		QMSProjectResources r = manager.getProjectResources();
		return type == Type.Skip ? r.getSkip() : type == Type.Edit ? r.getEdit() : r.getMeasure();
	}

	private List<Rule> rules(Type type) throws ExpressionEngineException {
		List<Rule> list = rules.get(type);
		if (list == null) {
			list = load(resource(type));
			rules.put(type, list);
		}
		return list;
	}

	/** Reads and compiles the rules of the resource, checking that each question they name exists. */
	private List<Rule> load(String resource) throws ExpressionEngineException {
		List<Rule> list = new ArrayList<Rule>();
		if (resource == null) return list;
		Properties p = new Properties();
		try (InputStream in = QMSProjectResources.open(resource)) {
			p.load(in);
		} catch (IOException e) {
			throw new ExpressionEngineException("Cannot read the rules " + resource, e);
		}
		Map<String, Rule> byId = new TreeMap<String, Rule>();
		for (String key : p.stringPropertyNames()) {
			int dot = key.indexOf('.');
			if (dot < 1) throw new ExpressionEngineException(resource + ": " + key + " is not <rule>.<attribute>");
			byId.computeIfAbsent(key.substring(0, dot), Rule::new).attributes.put(key.substring(dot + 1), p.getProperty(key).trim());
		}
		Set<String> known = new HashSet<String>();
		DataModelUtil.getQuestions(manager.getModel(), true).forEach(q -> known.add(q.getName()));
		for (Rule rule : byId.values()) {
			rule.compile(resource, known);
			list.add(rule);
		}
		return list;
	}

	/** One rule: its attributes and compiled expressions. */
	private static final class Rule {

		final String id;
		final Map<String, String> attributes = new TreeMap<String, String>();
		final Map<String, JexlScript> scripts = new HashMap<String, JexlScript>();
		int severity;

		Rule(String id) {
			this.id = id;
		}

		String get(String attribute) {
			return attributes.get(attribute);
		}

		List<String> codes(String attribute) {
			List<String> codes = new ArrayList<String>();
			for (String c : Objects.toString(get(attribute), "").split(",")) {
				if (!c.trim().isEmpty()) codes.add(c.trim());
			}
			return codes;
		}

		/** The questions named after the prefix, e.g. "set.". */
		List<String> targets(String prefix) {
			List<String> targets = new ArrayList<String>();
			for (String a : attributes.keySet()) {
				if (a.startsWith(prefix)) targets.add(a.substring(prefix.length()));
			}
			return targets;
		}

		void compile(String resource, Set<String> known) throws ExpressionEngineException {
			List<String> named = new ArrayList<String>();
			try {
				for (Map.Entry<String, String> a : attributes.entrySet()) {
					String key = a.getKey();
					boolean target = key.startsWith("set.") || key.startsWith("default.");
					if (target || key.equals("if") || key.equals("value")) {
						JexlScript script = JEXL.createScript(a.getValue());
						scripts.put(key, script);
						script.getVariables().forEach(v -> named.add(String.join(".", v)));
					}
					if (target) named.add(key.substring(key.indexOf('.') + 1));
					if (CODE_LISTS.contains(key)) named.addAll(codes(key));
				}
				severity = Integer.parseInt(attributes.getOrDefault("severity", "2"));
			} catch (JexlException | NumberFormatException e) {
				throw new ExpressionEngineException(resource + ": rule " + id + ": " + e.getMessage(), e);
			}
			for (String q : named) {
				if (!known.contains(q)) throw new ExpressionEngineException(resource + ": rule " + id + " names unknown question " + q);
			}
		}
	}

	/** Functions the rules call as {@code fn:name(..)}. */
	public static final class Functions {

		private static final DateTimeFormatter[] DATES = { DateTimeFormatter.ofPattern("MM-dd-uuuu"),
				DateTimeFormatter.ofPattern("MM/dd/uuuu"), DateTimeFormatter.ISO_LOCAL_DATE };

		private Functions() { }

		/** True when the answer (codes joined with ",") holds one of the codes, e.g. has(A1000, 'A,B'). */
		public static boolean has(String answer, String codes) {
			List<String> held = Arrays.asList(Objects.toString(answer, "").split(","));
			return Arrays.stream(codes.split(",")).anyMatch(held::contains);
		}

		/** True when the answer is a date (MM-dd-yyyy, MM/dd/yyyy or yyyy-MM-dd) after today. */
		public static boolean afterToday(String answer) {
			for (DateTimeFormatter f : DATES) {
				try {
					return LocalDate.parse(Objects.toString(answer, "").trim(), f).isAfter(LocalDate.now());
				} catch (DateTimeParseException e) {
					// try the next format
				}
			}
			return false;
		}
	}
}
