// Stand-in for the suite's IDAO: access to the shared database connection.
package org.weldero.db.interfaces;

import java.sql.Connection;

import org.weldero.db.objects.Connect;

public interface IDAO {
	Connect getConnect();

	Connection getConnection();

	boolean execSQL(String sql);

	String getExceptionText();
}
