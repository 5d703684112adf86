package org.brinorel.qms.database.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.ModuleManager;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * Saves and loads the answers of the current request's topic in the embedded H2 database named by
 * the setting {@value #DATABASE_KEY}. The schema and the lookup codes are created on first use.
 */
public class DatabaseService {

	/** Setting: path of the database file (without the .mv.db extension); "~" is the user's home. */
	public static final String DATABASE_KEY = "qms.database";

	private static final Set<String> initialized = new HashSet<String>();

	private final ModuleManager manager;
	private Connection connection;
	private boolean modelLoaded;

	public DatabaseService(ModuleManager manager) {
		this.manager = manager;
	}

	/**
	 * Opens a connection to the configured database, creating its schema and lookup codes the first time.
	 */
	public static Connection connect() throws SQLException {
		String path = PropertiesUtil.getProperty(DATABASE_KEY, "~/.qms/qms");
		if (path.startsWith("~")) {
			path = System.getProperty("user.home") + path.substring(1);
		}
		String url = "jdbc:h2:file:" + Paths.get(path).toAbsolutePath();
		Connection c = new org.h2.Driver().connect(url, new Properties());
		if (c == null) throw new SQLException("No database at " + url);
		try {
			synchronized (initialized) {
				if (initialized.add(url)) init(c);
			}
			return c;
		} catch (SQLException | RuntimeException e) {
			synchronized (initialized) { initialized.remove(url); }
			c.close();
			throw e;
		}
	}

	private static void init(Connection c) throws SQLException {
		try (Statement st = c.createStatement()) {
			for (String sql : read("/data/schema.sql").split(";")) {
				if (!sql.trim().isEmpty()) st.execute(sql);
			}
			try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM lookup_code")) {
				if (rs.next() && rs.getInt(1) > 0) return;
			}
		}
		try (PreparedStatement ps = c.prepareStatement(
				"INSERT INTO lookup_code (lookup_type, code, description) VALUES (?, ?, ?)")) {
			for (String line : read("/data/lookup-codes.txt").split("\n")) {
				String[] f = line.trim().split("\\|", 3);
				if (f.length < 3 || line.startsWith("#")) continue;
				for (int i = 0; i < 3; i++) ps.setString(i + 1, f[i].trim());
				ps.executeUpdate();
			}
		}
	}

	/** Reads a resource of this bundle without its "--" comment lines. */
	private static String read(String resource) throws SQLException {
		try (InputStream in = DatabaseService.class.getResourceAsStream(resource)) {
			if (in == null) throw new SQLException("Missing resource " + resource);
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				if (!line.trim().startsWith("--")) sb.append(line).append('\n');
			}
			return sb.toString();
		} catch (IOException e) {
			throw new SQLException("Cannot read " + resource, e);
		}
	}

	private Connection connection() throws SQLException {
		if (connection == null || connection.isClosed()) connection = connect();
		return connection;
	}

	private String requestId() {
		return ((TopicManager) manager).getModuleRequest().getId();
	}

	/**
	 * Replaces the stored answers and enable flags of the request with those of every question of the topic.
	 */
	public void save(Topic topic) throws SQLException {
		Connection c = connection();
		String id = requestId();
		c.setAutoCommit(false);
		try (PreparedStatement dq = c.prepareStatement("DELETE FROM qms_question WHERE request_id = ?");
				PreparedStatement da = c.prepareStatement("DELETE FROM qms_answer WHERE request_id = ?");
				PreparedStatement iq = c.prepareStatement(
						"INSERT INTO qms_question (request_id, question, enabled) VALUES (?, ?, ?)");
				PreparedStatement ia = c.prepareStatement("INSERT INTO qms_answer (request_id, question, seq, "
						+ "name, description, selected, not_assessed, choice) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			dq.setString(1, id);
			dq.executeUpdate();
			da.setString(1, id);
			da.executeUpdate();
			for (Question q : questions(topic)) {
				iq.setString(1, id);
				iq.setString(2, q.getName());
				iq.setString(3, q.getEnable() == null ? null : q.getEnable().name());
				iq.executeUpdate();
				int seq = 0;
				for (Answer a : q.getSelected()) {
					if (a == null) continue;
					ia.setString(1, id);
					ia.setString(2, q.getName());
					ia.setInt(3, seq++);
					ia.setString(4, a.getName());
					ia.setString(5, a.getDescription());
					ia.setBoolean(6, a.isSelected());
					ia.setBoolean(7, a.isNotAssessed());
					ia.setBoolean(8, q.getAnswer().contains(a));
					ia.executeUpdate();
				}
			}
			c.commit();
			modelLoaded = true;
		} catch (SQLException | RuntimeException e) {
			c.rollback();
			throw e;
		} finally {
			c.setAutoCommit(true);
		}
	}

	/**
	 * Restores the stored answers and enable flags of the request into the topic; questions never saved are
	 * left as they are. Choice answers are the topic's own answers, matched by name without "|NA"/"|0";
	 * they take the stored name and flags. Other answers (free text, lookup codes) are created.
	 */
	public Topic load(Topic topic) throws SQLException {
		Map<String, List<Question>> byName = new HashMap<String, List<Question>>();
		for (Question q : questions(topic)) {
			byName.computeIfAbsent(q.getName(), k -> new ArrayList<Question>()).add(q);
		}
		Connection c = connection();
		try (PreparedStatement pq = c.prepareStatement(
				"SELECT question, enabled FROM qms_question WHERE request_id = ?");
				PreparedStatement pa = c.prepareStatement("SELECT question, name, description, selected, "
						+ "not_assessed, choice FROM qms_answer WHERE request_id = ? ORDER BY question, seq")) {
			pq.setString(1, requestId());
			try (ResultSet rs = pq.executeQuery()) {
				while (rs.next()) {
					for (Question q : byName.getOrDefault(rs.getString(1), new ArrayList<Question>())) {
						q.getSelected().clear();
						if (rs.getString(2) != null) q.setEnable(Decision.valueOf(rs.getString(2)));
					}
				}
			}
			pa.setString(1, requestId());
			try (ResultSet rs = pa.executeQuery()) {
				while (rs.next()) {
					for (Question q : byName.getOrDefault(rs.getString(1), new ArrayList<Question>())) {
						Answer a = rs.getBoolean(6) ? find(q, rs.getString(2)) : null;
						if (a == null) a = DatamodelFactory.eINSTANCE.createAnswer();
						a.setName(rs.getString(2));
						a.setDescription(rs.getString(3));
						a.setSelected(rs.getBoolean(4));
						a.setNotAssessed(rs.getBoolean(5));
						q.getSelected().add(a);
					}
				}
			}
		}
		modelLoaded = true;
		return topic;
	}

	private static Answer find(Question q, String name) {
		for (Answer a : q.getAnswer()) {
			if (a.getName() != null && base(a.getName()).equals(base(name))) return a;
		}
		return null;
	}

	/** The answer name cut at its first "|NA" or "|0" state suffix. */
	private static String base(String name) {
		String s = name == null ? "" : name;
		for (String suffix : new String[] { "|NA", "|0" }) {
			if (s.contains(suffix)) s = s.substring(0, s.indexOf(suffix));
		}
		return s.trim();
	}

	/** Every question of the topic, grid sub-questions (under answers) included. */
	private static List<Question> questions(Topic topic) {
		List<Question> result = new ArrayList<Question>();
		for (Category cat : topic.getCategory()) {
			collect(cat.getQuestion(), result);
		}
		return result;
	}

	private static void collect(List<Question> questions, List<Question> result) {
		for (Question q : questions) {
			result.add(q);
			for (Answer a : q.getAnswer()) {
				collect(a.getQuestion(), result);
			}
		}
	}

	public boolean isModelLoaded() {
		return modelLoaded;
	}

	/** Closes the connection. */
	public void stop() {
		try {
			if (connection != null) connection.close();
		} catch (SQLException e) {
			// closing anyway
		}
		connection = null;
	}
}
