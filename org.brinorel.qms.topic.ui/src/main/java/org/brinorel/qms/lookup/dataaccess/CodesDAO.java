/*
 * Reads the code table of one lookup type with a single parameterized query, turns each row into a
 * Code, and turns any SQLException into a QMSLookupException.
 */
package org.brinorel.qms.lookup.dataaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.database.service.DatabaseService;
import org.brinorel.qms.lookup.data.objects.Code;
import org.brinorel.qms.lookup.execeptions.QMSLookupException;

/**
 * Reads the codes of one lookup type from the database.
 */
public class CodesDAO {

	private final String lookupType;

	public CodesDAO(String lookupType) {
		this.lookupType = lookupType;
	}

	/** The codes of this type, ordered by code. */
	public List<Code> getAllCodes() throws QMSLookupException {
		List<Code> codes = new ArrayList<Code>();
		try (Connection c = DatabaseService.connect(); PreparedStatement ps = c.prepareStatement(
				"SELECT code, description FROM lookup_code WHERE lookup_type = ? ORDER BY code")) {
			ps.setString(1, lookupType);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) codes.add(new Code(rs.getString(1), rs.getString(2)));
			}
		} catch (SQLException e) {
			// Codes read before the failure are dropped, and the caller gets the SQL error as the
			// cause.
			throw new QMSLookupException("Cannot read the lookup codes of " + lookupType, e);
		}
		// Empty, not null, when the type has no codes.
		return codes;
	}
}
