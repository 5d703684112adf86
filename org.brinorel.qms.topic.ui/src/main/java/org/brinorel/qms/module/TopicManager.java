/*
 * Builds the manager of one topic request. The constructor parses the topic XML twice, so model
 * and pristineModel are separate object trees, and it registers the services under the names that
 * stop() looks up. loadTopic walks the root's category children, and questions() recurses into the
 * questions nested under each answer. One name map is shared across the whole walk. Rules are read
 * after every category, so their items can name questions from any category.
 */
package org.brinorel.qms.module;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.brinorel.qms.database.service.DatabaseService;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.service.ExpressionService;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;

/**
 * The module manager of a topic: loads the topic definition (twice: the model and its pristine copy) and starts the
 * "expression" and "database" services.
 */
public class TopicManager extends ModuleManager {

	private final TopicRequest request;

	public TopicManager(TopicRequest request) {
		this.request = request;
		model = loadTopic(projectResources.getTopic());
		// The second parse builds a separate Topic, so edits to the model do not reach the
		// pristine copy.
		pristineModel = loadTopic(projectResources.getTopic());
		services.put("expression", new ExpressionService(this)); //$NON-NLS-1$
		services.put("database", new DatabaseService(this)); //$NON-NLS-1$
	}

	@Override
	public Topic getModel() {
		return (Topic) model;
	}

	@Override
	public Topic getPristineModel() {
		return (Topic) pristineModel;
	}

	public IModuleRequest getModuleRequest() {
		return request;
	}

	@Override
	public void stop() {
		((ExpressionService) getService("expression")).stop(); //$NON-NLS-1$
		((DatabaseService) getService("database")).stop(); //$NON-NLS-1$
	}

	/**
	 * Reads a topic definition (see data/topic.xml) into a new Topic.
	 *
	 * @throws IllegalStateException when the resource cannot be read
	 */
	static Topic loadTopic(String resource) {
		// The resource is either a file path or a classpath name; open throws when neither exists,
		// and that failure becomes the IllegalStateException below.
		try (InputStream in = QMSProjectResources.open(resource)) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			Topic topic = DatamodelFactory.eINSTANCE.createTopic();
			topic.setName(attr(root, "name")); //$NON-NLS-1$
			topic.setDescription(attr(root, "description")); //$NON-NLS-1$
			topic.setVersion(root.hasAttribute("version") ? attr(root, "version") : "1.0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Filled by questions() with every question at any depth, keyed by name; a later
			// question with the same name replaces the earlier one in the map.
			Map<String, Question> questions = new HashMap<String, Question>();
			for (Element c : children(root, "category")) { //$NON-NLS-1$
				Category category = DatamodelFactory.eINSTANCE.createCategory();
				category.setName(attr(c, "name")); //$NON-NLS-1$
				category.setDescription(attr(c, "description")); //$NON-NLS-1$
				category.getQuestion().addAll(questions(c, questions));
				topic.getCategory().add(category);
			}
			for (Element r : children(root, "rule")) { //$NON-NLS-1$
				Rule rule = DatamodelFactory.eINSTANCE.createRule();
				rule.setName(attr(r, "name")); //$NON-NLS-1$
				rule.setDescription(attr(r, "description")); //$NON-NLS-1$
				// items is a whitespace-separated list of question codes, and codes that name no
				// loaded question are skipped silently. An absent attribute reads as "", which
				// gives one empty code.
				for (String code : r.getAttribute("items").trim().split("\\s+")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (questions.containsKey(code)) {
						rule.getItem().add(questions.get(code));
					}
				}
				topic.getRule().add(rule);
			}
			return topic;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the topic " + resource, e); //$NON-NLS-1$
		}
	}

	private static List<Question> questions(Element parent, Map<String, Question> byName) {
		List<Question> result = new ArrayList<Question>();
		for (Element e : children(parent, "question")) { //$NON-NLS-1$
			Question q = DatamodelFactory.eINSTANCE.createQuestion();
			q.setName(attr(e, "name")); //$NON-NLS-1$
			q.setDescription(attr(e, "description")); //$NON-NLS-1$
			q.setShortDescription(attr(e, "short")); //$NON-NLS-1$
			// display is required: an absent attribute passes null to valueOf, which throws and
			// aborts the whole load.
			q.setDisplayType(Display.valueOf(attr(e, "display"))); //$NON-NLS-1$
			// When absent, enable defaults to TRUE and required to FALSE; a present value must
			// spell a Decision constant exactly.
			q.setEnable(e.hasAttribute("enable") ? Decision.valueOf(attr(e, "enable")) : Decision.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
			q.setRequired(e.hasAttribute("required") ? Decision.valueOf(attr(e, "required")) : Decision.FALSE); //$NON-NLS-1$ //$NON-NLS-2$
			q.setLookup(attr(e, "lookup")); //$NON-NLS-1$
			q.setMapField(attr(e, "mapField")); //$NON-NLS-1$
			q.setMaxLength(attr(e, "maxLength")); //$NON-NLS-1$
			if (e.hasAttribute("displayOnly")) { //$NON-NLS-1$
				q.setDisplayOnly(Boolean.parseBoolean(attr(e, "displayOnly"))); //$NON-NLS-1$
			}
			for (Element a : children(e, "answer")) { //$NON-NLS-1$
				Answer answer = DatamodelFactory.eINSTANCE.createAnswer();
				answer.setName(attr(a, "name")); //$NON-NLS-1$
				answer.setDescription(attr(a, "description")); //$NON-NLS-1$
				// Questions nested under an answer are loaded with the same map, so rule items can
				// reach them too.
				answer.getQuestion().addAll(questions(a, byName));
				q.getAnswer().add(answer);
			}
			byName.put(q.getName(), q);
			result.add(q);
		}
		return result;
	}

	/** The attribute's value, or null when it is absent. */
	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/**
	 * Returns only direct element children with that tag, in document order, so nested questions
	 * need the recursion above.
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result;
	}
}
