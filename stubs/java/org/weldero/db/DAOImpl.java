// Stand-in for the suite's DAOImpl: one shared JDBC connection, opened on first use from the settings.
package org.weldero.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;

public class DAOImpl implements IDAO {
	private static Connect connect;

	private String exceptionText;

	public Connect getConnect() {
		synchronized (DAOImpl.class) {
			if (connect == null) {
				connect = new Connect();
				connect.open();
			}
		}
		return connect;
	}

	public Connection getConnection() {
		return getConnect().getConnection();
	}

	public boolean execSQL(String sql) {
		try (Statement st = getConnection().createStatement()) {
			st.execute(sql);
			return true;
		} catch (SQLException e) {
			exceptionText = e.getMessage();
			return false;
		}
	}

	public String getExceptionText() {
		return exceptionText;
	}
}
