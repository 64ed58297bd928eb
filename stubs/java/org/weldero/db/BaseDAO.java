// Stand-in for the suite's BaseDAO: the SQL that a bundle's DAO needs, in PostgreSQL's dialect only.
package org.weldero.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.weldero.db.objects.Connect;

public class BaseDAO {
	private final String SELECT_table =
		"select count(*) from information_schema.tables where table_schema = '%s' and table_name = '%s'";

	public String getObjectName(String provider, String database, String schema, String name) {
		return schema + "." + name;
	}

	public boolean isTableExists(Connect connect, String name) {
		if (!connect.isConnected()) return false;
		return getID(connect.getConnection(), String.format(SELECT_table, connect.getSchema(), name)) > 0;
	}

	public String getDateTimeField(String provider) {
		return "timestamp";
	}

	public String createEngine(String provider) {
		return "";
	}

	public String getDateExpr(String provider, Date date) {
		return "DATE '" + new SimpleDateFormat("yyyy-MM-dd").format(date) + "'";
	}

	public String getDateDefault(String provider) {
		return "CURRENT_TIMESTAMP";
	}

	// First column of the first row, -1 when there is none
	public int getID(Connection connection, String sql) {
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e) {
			return -1;
		}
	}
}
