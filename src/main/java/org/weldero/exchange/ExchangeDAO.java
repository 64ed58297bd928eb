/*
 * Reads and writes daily currency exchange rates through JDBC statements, which are built with
 * String.format from the SQL templates below. loadCurrencies lists the currencies whose base flag
 * is '0', with their names in the locale's language. createTable creates the rate table once and
 * adds a foreign key to the currency table. loadExchangesDB builds one empty record for each day
 * of the period's month, then fills the days that have stored rates. exchange2Objects turns such a
 * list into table rows, and saveRecords writes edited records back in one transaction. Table names
 * and date expressions come from BaseDAO helpers chosen by the connection's provider name.
 */
package org.weldero.exchange;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.weldero.db.BaseDAO;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;

public class ExchangeDAO extends BaseDAO {

	public final String TABLE_currencies      = "jbt_currencies";     // Currencies
	public final String TABLE_currencies_lang = "jbt_currencies_lang";// Names in different languages
	public final String TABLE_exchange        = "jbt_exchange";       // Exchange rates

	private final String PARAM_numcode  = "numcode";
	private final String PARAM_charcode = "charcode";
	private final String PARAM_symbol   = "symbol";

	private final String PARAM_nominal  = "nominal";
	private final String PARAM_value    = "value";
	private final String PARAM_data     = "data";

	/**
	 * The key (cid, data) allows one rate per currency per day. data is the rate's day, uid and
	 * date record who changed the row and when. The second %s is the provider's datetime type and
	 * the third is its engine clause.
	 */
	private final String CREATE_exchange =
		"CREATE TABLE %s (" +
			"cid           int           not null, " +
			"nominal       int           not null, " +
			"value         decimal(12,4) not null, " +
			"data          date          not null, " +
			"uid           varchar(32)           , " +
			"date          %s                    , " +
		"PRIMARY KEY (cid, data)) %s";
	private final String FK_currencyID =
		"ALTER TABLE %s ADD CONSTRAINT fkJBExchangeCurrencyID FOREIGN KEY (cid) REFERENCES %s(id)";

	/**
	 * value is inserted unquoted as floatToStr text, data and date as provider date expressions,
	 * and uid as a quoted string.
	 */
	private final String INSERT_record =
		"INSERT INTO %s (cid, nominal, value, data, uid, date) VALUES (%d, %d, %s, %s, '%s', %s)";
	private final String UPDATE_record =
		"UPDATE %s set nominal=%d, value=%s, uid='%s', date=%s where cid = %d and data = %s";
	private final String DELETE_record =
		"DELETE FROM %s where cid = %d and data = %s";

	/**
	 * The count is aliased as id, which is the column label that isRecordPresent reads back
	 * through getID.
	 */
	private final String SELECT_record =
		"select COUNT(*) as id from %s where cid = %d and data = %s";
	private final String SELECT_records =
		"select nominal, value, data, uid, date from %s where (cid = %d) and (data between %s and %s)";
	/**
	 * Joins each currency to its language row by pid and keeps only the rows for the requested
	 * language code.
	 */
	private final String SELECT_currencies =
		"select c.id, l.name, c.numcode, l.charcode, c.symbol, c.active, c.base, c.locked, c.uid, c.date" +
		" from %s c, %s l where l.lang = '%s' and c.id = l.pid and c.base = '0' order by id";

	private final String ExceptionSQL = "SQLException : ";

	/**
	 * Builds five columns per record: day, weekday, nominal, value and the changed flag.
	 */
	public Object[][] exchange2Objects(List<ExchangeRecord> exchanges, String date_format, Locale locale) {
		Object[][] data = new Object[exchanges.size()][5];
		for (int row = 0; row < exchanges.size(); row++) {
			ExchangeRecord exchange = exchanges.get(row);
			for (int column = 0; column < 6; column++) {
				switch (column) {
					case 0: data[row][0] = exchange.getDate();    break;
					// Records hold Monday=1 to Sunday=7, so this stores Monday as 0 and Sunday as
					// 6.
					case 1: data[row][1] = exchange.getWeekday() - 1; break;
					case 2: data[row][2] = exchange.getNominal(); break;
					case 3: data[row][3] = exchange.getValue();   break;
					case 4: data[row][4] = exchange.getChanged(); break;
				}
			} // for (column)
		} // for (row)
		return data;
	}

	/**
	 * Four decimals, which is the scale of the decimal(12,4) value column.
	 */
	private final static String FLOAT_format = "%12.4f";

	/**
	 * Qualifies the bare table name with the connection's database and schema for its provider.
	 */
	public String getTableName(Connect connect, String ptable_name) {
		return getObjectName(connect.getProvider().name(), connect.getDatabase(), connect.getSchema(), ptable_name);
	}

	public List<Currency> loadCurrencies(Connect connect, Locale locale) {
		List<Currency> currencies = new ArrayList<Currency>();
		String table_currencies      = getTableName(connect, TABLE_currencies);
		String table_currencies_lang = getTableName(connect, TABLE_currencies_lang);
		String sql = String.format(SELECT_currencies, table_currencies, table_currencies_lang,
		                           locale.getLanguage());
		try {
			IDAO dao = connect.getDAO();
			Statement st = dao.getConnection().createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				String symbol = null;
				String sym = rs.getString(PARAM_symbol);
				// The symbol column holds a hexadecimal character code. For example, "41" parses
				// as 65 and becomes the one-character string "A". A null column leaves the symbol
				// null.
				if (sym != null) {
					int code = Integer.parseInt(sym, 16);
					symbol = "" + ((char) code);
				}
				Currency currency = new Currency();
				currency.setId(rs.getInt("id"));
				currency.setName(rs.getString("name"));
				currency.setNumcode(rs.getInt(PARAM_numcode));
				currency.setCharcode(rs.getString(PARAM_charcode));
				currency.setSymbol(symbol);
				currencies.add(currency);
			}
			st.close();
			rs.close();
		} catch (SQLException se) {
		}
		return currencies;
	}

	/**
	 * Returns 0 if the table already exists, 1 if it was created, and -1 if there is no DAO or
	 * creation failed.
	 */
	public int createTable(Connect connect) {
		int result = -1;
		if (isTableExists(connect, TABLE_exchange)) {
			result = 0;
		} else {
			IDAO dao = connect.getDAO();
			if (dao != null) {
				String field_datetime = getDateTimeField(dao.getConnect().getProvider().name());
				String engine = createEngine(dao.getConnect().getProvider().name());
				String table_name = getTableName(connect, TABLE_exchange);
				String sql = String.format(CREATE_exchange, table_name, field_datetime, engine);
				if (dao.execSQL(sql)) {
					result = 1;
					// The foreign key is added only after the table exists. If adding it fails,
					// the error is only logged and the result stays 1.
					sql = String.format(FK_currencyID, table_name, getTableName(connect, TABLE_currencies));
					if (!dao.execSQL(sql)) {
				        System.err.println(ExceptionSQL + dao.getExceptionText());
					}
				} else {
			        System.err.println(ExceptionSQL + dao.getExceptionText());
			        System.err.println(sql);
				}
			}
		}
		return result;
	}

	/**
	 * Days without a stored rate keep a null value from createMonthCalendar.
	 */
	public List<ExchangeRecord> loadExchangesDB(Connect connect, Period period, int cid) {
		List<ExchangeRecord> list = createMonthCalendar(period, cid);
	    IDAO dao = connect.getDAO();
		String date_start = getDateExpr(dao.getConnect().getProvider().name(), period.getDay_first());
		String date_end   = getDateExpr(dao.getConnect().getProvider().name(), period.getDay_last());
		try {
		    String sql = String.format(SELECT_records, getTableName(connect, TABLE_exchange),
		        cid, date_start, date_end);
		    Statement st = dao.getConnection().createStatement();
		    ResultSet rs = st.executeQuery(sql);
		    Calendar calendar = Calendar.getInstance();
		    while (rs.next()) {
		    	int   nominal = rs.getInt(PARAM_nominal);
		    	float value   = rs.getFloat(PARAM_value);
		    	Date  data    = rs.getDate(PARAM_data);
		    	// The SQL date is turned into a java.util.Date so that Calendar can extract its
		    	// day of month.
		    	java.util.Date date = new java.util.Date(data.getTime());
		    	calendar.setTime(date);
		    	int day = calendar.get(Calendar.DAY_OF_MONTH);
		    	// Each row fills the slot for its day. For example, a rate dated the 15th goes to
		    	// index 14.
		    	list.get(day-1).setNominal(nominal);
		    	list.get(day-1).setValue(value);
		    }
		    st.close();
		    rs.close();
		} catch (SQLException se) {
		}
		return list;
	}

	/**
	 * Returns one record for each day of the month of day_first, counting up from day_first
	 * itself.
	 */
	public List<ExchangeRecord> createMonthCalendar(Period period, int cid) {
		List<ExchangeRecord> data = new ArrayList<ExchangeRecord>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(period.getDay_first());
		// For example, a date in February of a leap year gives 29 records.
		int day_last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < day_last; i++) {
			ExchangeRecord record = new ExchangeRecord();
			record.setDate(calendar.getTime());
			record.setCid(cid);
			record.setValue(null);
			// Calendar numbers days from Sunday=1 to Saturday=7. Subtracting 1 gives Sunday 0,
			// which is remapped to 7, so Monday=1 and Sunday=7.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
			if (dayOfWeek == 0) dayOfWeek = 7;
			record.setWeekday(dayOfWeek);
			// Advances the shared calendar so that the next record gets the following day.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			data.add(record);
		}
		return data;
	}

	/**
	 * The data argument is already a provider date expression, not a Java date.
	 */
	private boolean isRecordPresent(Connect connect, String table_name, int cid, String data) {
		IDAO dao = connect.getDAO();
		String sql = String.format(SELECT_record, table_name, cid, data);
		int count = getID(dao.getConnection(), sql);
		return (count > 0);
	}

	public static String floatToStr(Float f) {
		if (f == null) return null;
		// The value is formatted at width 12, so 1.5f becomes "      1.5000"; the SQL builders
		// trim it.
		StringBuilder sb = new StringBuilder(12);
		Formatter fr = new Formatter(sb);
		fr.format(FLOAT_format, f);
		fr.close();
		// A locale with a comma decimal separator would otherwise put "1,5000" into the SQL.
		return sb.toString().replace(",", ".");
	}

	/**
	 * Runs every statement on one connection without autocommit, so the whole list is committed or
	 * rolled back together. Returns true only after the commit.
	 */
	public boolean saveRecords(Connect connect, List<ExchangeRecord> data) {
		boolean result = false;
		IDAO dao = connect.getDAO();
	    Connection connection = dao.getConnection();
		String table_name = getTableName(connect, TABLE_exchange);
		String datetime = getDateDefault(dao.getConnect().getProvider().name());
	    String uid = dao.getConnect().getLogin();
	    // Starts as true, so the rollback path can restore a value even if reading it threw.
	    boolean autocommit = true;
		try {
			// Disable AUTOCOMMIT
			autocommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			for (int i = 0; i < data.size(); i++) {
				ExchangeRecord record = data.get(i);
				String date = getDateExpr(dao.getConnect().getProvider().name(), record.getDate());
				String sql = null;
				// A record missing its value or nominal deletes the stored row for that day.
				if ((record.getValue() == null) || (record.getNominal() == null)) {
					// Records with a changed flag below zero produce no SQL at all.
					if (record.getChanged() >= 0) {
						sql = String.format(DELETE_record, table_name, record.getCid(), date);
					}
				} else {
					if (record.getChanged() >= 0) {
						// An existing (cid, day) row is updated rather than inserted, because the
						// primary key forbids duplicates.
						if (!isRecordPresent(connect, table_name, record.getCid(), date)) {
							sql = String.format(INSERT_record, table_name, record.getCid(), record.getNominal(),
							                           floatToStr(record.getValue()).trim(), date, uid, datetime);
						} else {
							sql = String.format(UPDATE_record, table_name, record.getNominal(),
							                           floatToStr(record.getValue()).trim(), uid, datetime, record.getCid(), date);
						}
					}
				}
				if (sql != null) {
					if (!dao.execSQL(sql)) {
				        System.err.println(sql);
				        System.err.println(dao.getExceptionText());
				        // Throws so that control jumps to the rollback below instead of continuing
				        // with later records.
				        throw(new SQLException(""));
					}
				}
			}
			connection.commit();
		    connection.setAutoCommit(autocommit);
		    result = true;
		} catch (SQLException se) {
			try {
				// Undoes the statements already run, then restores the caller's autocommit
				// setting.
				connection.rollback();
			    connection.setAutoCommit(autocommit);
			} catch (SQLException see) {
			}
		}
		return result;
	}
}
