// Stand-in for the suite's Connect: the shared connection to PostgreSQL and its settings
// weldero.db.url, weldero.db.user, weldero.db.password, weldero.db.schema.
package org.weldero.db.objects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.weldero.db.DAOImpl;
import org.weldero.db.interfaces.IDAO;

public class Connect {
	public enum Provider { POSTGRESQL }

	private final String url = System.getProperty("weldero.db.url", "jdbc:postgresql://localhost:5432/weldero");

	private Connection connection;

	public void open() {
		try {
			connection = DriverManager.getConnection(url, getLogin(), System.getProperty("weldero.db.password", "weldero"));
		} catch (SQLException e) {
			System.err.println("Connect: " + e.getMessage());
		}
	}

	public void close() {
		try {
			if (connection != null) connection.close();
		} catch (SQLException e) {
			System.err.println("Connect: " + e.getMessage());
		}
	}

	public boolean isConnected() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public Provider getProvider() {
		return Provider.POSTGRESQL;
	}

	public String getDatabase() {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public String getSchema() {
		return System.getProperty("weldero.db.schema", "public");
	}

	public String getLogin() {
		return System.getProperty("weldero.db.user", "weldero");
	}

	public IDAO getDAO() {
		return new DAOImpl();
	}

	public Connection getConnection() {
		return connection;
	}
}
