package kd.bos.db;

import java.sql.*;
import java.util.*;

/** Host platform stand-in: H2 at macc.db.url; its first connection runs the host's and the project's schema. */
public class DB {
	private static Connection connection;

	/** Runs one statement; a query gives its rows, each a map from column label to value. */
	public static synchronized List<Map<String, Object>> execute(String sql, Object... params) {
		List<Map<String, Object>> rows = new ArrayList<>();
		try {
			if (connection == null) {
				connection = DriverManager.getConnection(System.getProperty("macc.db.url", "jdbc:h2:./data/macc")
						+ ";DATABASE_TO_UPPER=FALSE");
				connection.createStatement().execute("RUNSCRIPT FROM 'stubs/host_tables.sql';"
						+ "RUNSCRIPT FROM 'classpath:/cad_chathistory.sql'");
			}
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				for (int i = 0; i < params.length; i++) {
					statement.setObject(i + 1, params[i]);
				}
				for (ResultSet rs = statement.execute() ? statement.getResultSet() : null; rs != null && rs.next(); ) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
}
