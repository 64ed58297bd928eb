/*
 * Runs the built bundle as a user would: each test starts a fresh Apache Felix framework, installs
 * the jar named by system property weldero.bundle, and drives the window it shows through its
 * combos, buttons and grid cells. Checks read the grid's model, its renderers and the rows in
 * PostgreSQL table test.jbt_exchange. A static JDBC connection, set up once in createCurrencies,
 * recreates schema test and serves the sql and rates helpers. start must run before any helper
 * that reads form, and stopFelix stops the framework after each test. Tests that change the bank
 * URL, schema or GUI mode put them back in finally blocks, because later tests rely on the usual
 * values.
 */
package org.weldero.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import bank.BankServer;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.widgets.grid.GridModel;

/**
 * The jobs as a user runs them: the built bundle started in Apache Felix, as stubs/start does,
 * against PostgreSQL in schema test (the currencies module's tables from stubs/currencies.sql).
 */
public class ExchangeIT {
	/**
	 * The test's own connection, used only by sql and rates; the search_path set through it by
	 * createCurrencies applies to this session alone.
	 */
	private static Connection db;

	/**
	 * Set by start, so it stays null in tests that never start the bundle, and stopFelix then has
	 * nothing to stop.
	 */
	private Felix felix;
	private Bundle bundle;
	/**
	 * The last visible window after the bundle starts: a JDialog by default, or the host JFrame in
	 * jpanel mode.
	 */
	private Window form;
	/**
	 * JUnit builds a new instance for each test, so each test gets its own bundle cache; a second
	 * start within one test reuses it, and with it the bundle's data files.
	 */
	private File storage = new File("target/felix-" + System.nanoTime());

	/**
	 * Serves stubs/bank.csv on port 18089 and points weldero.bank.url at it, so CB reads local
	 * data, then rebuilds the currencies schema once for the whole class.
	 */
	@BeforeClass
	public static void createCurrencies() throws Exception {
		new JFrame().pack(); // keeps the event thread alive from one form to the next
		BankServer.start(18089, "stubs/bank.csv");
		System.setProperty("weldero.bank.url", "http://localhost:18089/scripts/");
		db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/weldero", "weldero", "weldero");
		// Dropping the schema first means each run starts with only the rows from currencies.sql,
		// and the search_path puts that script's unqualified tables into test.
		sql("DROP SCHEMA IF EXISTS test CASCADE; CREATE SCHEMA test; SET search_path TO test; "
			+ new String(Files.readAllBytes(Paths.get("stubs/currencies.sql")), "UTF-8"));
	}

	/**
	 * Waiting up to 10 s lets the bundle's stop finish closing its form and saving its layout
	 * before the next test starts another framework.
	 */
	@After
	public void stopFelix() throws Exception {
		if (felix != null) {
			felix.stop();
			felix.waitForStop(10000);
		}
	}

	@Test
	public void startOpensTheMonthCreatesTheTableAndListsCurrencies() throws Exception {
		// With the table gone, the bundle has to create it during start, and it prints a message
		// that is captured below.
		sql("DROP TABLE IF EXISTS test.jbt_exchange");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before the assertion reads it.
		System.setOut(new PrintStream(log, true));
		try {
			start();
		} finally {
			// Restored in finally, so a failed start does not leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		assertTrue(log.toString().contains("DB Object 'test.jbt_exchange' was created"));
		assertEquals("Exchange rates", ((JDialog) form).getTitle());
		// The form opens on the current month, one grid row per day.
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), rows().size());
		assertEquals(3, combo(2).getItemCount());
		assertTrue(combo(2).getItemAt(0).toString().endsWith("USD - US Dollar"));
		// button throws AssertionError when a caption is absent, so this loop checks that all four
		// buttons exist.
		for (String caption : new String[] { "CB", "DB", "Save", "Close" }) button(caption);
	}

	@Test
	public void panelModeShowsTheFormInTheHostWindow() throws Exception {
		System.setProperty("weldero.guimode", "jpanel");
		try {
			start();
		} finally {
			// Cleared before the assertions, so a failure cannot leave later tests in panel mode.
			System.clearProperty("weldero.guimode");
		}
		assertTrue(form instanceof JFrame);
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), rows().size());
	}

	@Test
	public void dbShowsStoredRatesOnTheirDaysWithTheSymbol() throws Exception {
		start();
		// Rows inserted after start appear only once DB reloads them; in these tests currency
		// indexes 0, 1 and 2 match cid 2, 3 and 4.
		sql("INSERT INTO test.jbt_exchange (cid, nominal, value, data) VALUES (3, 1, 91.25, '2025-11-05'), (3, 1, 92.5, '2025-11-30')");
		select(2025, 11, 1);
		button("DB").doClick();
		// Loaded rates carry changed -1; here the 5th and 30th hold the two inserted values.
		assertEquals("5:1:91.25:-1 30:1:92.5:-1", grid());
		assertTrue(label(" - ").endsWith("EUR, 01.11.2025 - 30.11.2025"));
		JTable table = table();
		// Calls the header renderer directly for column 3, with row -1, to get the caption it
		// draws with the selected currency's symbol.
		Component header = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, "Rate", false, false, -1, 3);
		assertEquals("Rate, \u20ac", ((JLabel) header).getText());
	}

	@Test
	public void typedRateIsMarkedChanged() throws Exception {
		start();
		// The comma decimal "75,5" is read as 75.5; a typed rate has no nominal yet and changed is
		// 1.
		type(3, "75,5");
		assertEquals("3:null:75.5:1", grid());
		// Row index 2 is day 3, and column 3 is the rate.
		assertEquals(new Color(255, 0, 128), table().prepareRenderer(table().getCellRenderer(2, 3), 2, 3).getForeground());
	}

	// The typed rates take the nominal of the stored one, which is cleared in the same save
	@Test
	public void saveWritesTypedAndDeletesClearedRates() throws Exception {
		start();
		sql("INSERT INTO test.jbt_exchange (cid, nominal, value, data) VALUES (2, 1, 78.5, '2025-10-05')");
		select(2025, 10, 0);
		button("DB").doClick();
		type(2, "77,25");
		type(5, "");
		type(10, "79");
		button("Save").doClick();
		// Day 2 is updated, day 5 deleted and day 10 inserted; the results are polled because Save
		// may finish after doClick returns.
		waitFor(() -> "2:1:77.2500 10:1:79.0000".equals(rates(2, "2025-10")));
		// After the save the grid shows the saved rates as loaded again (changed -1), as floats
		// rather than the database's four decimals.
		waitFor(() -> "2:1:77.25:-1 10:1:79.0:-1".equals(grid()));
	}

	// The bank's rates fill the month; those new or other than the stored ones are marked (blue)
	@Test
	public void cbLoadsTheBankMonthMarksNewAndOtherRatesAndSaves() throws Exception {
		start();
		// Day 2 matches the bank's rate, while day 3 (stored as 50) does not.
		sql("INSERT INTO test.jbt_exchange (cid, nominal, value, data) VALUES (4, 100, 51.8938, '2026-11-02'), (4, 100, 50, '2026-11-03')");
		select(2026, 11, 2);
		button("CB").doClick();
		// The rate on day 4 is used as the sign that the bank's month has been loaded.
		waitFor(() -> rows().get(3).get(3) != null);
		// Day 2 matches its stored rate, so it keeps -1; day 3 differs and day 4 is new, so both
		// get 0.
		assertEquals("[100, 51.8938, -1]", rows().get(1).subList(2, 5).toString());
		assertEquals("[100, 51.8102, 0]", rows().get(2).subList(2, 5).toString());
		assertEquals("[100, 51.5227, 0]", rows().get(3).subList(2, 5).toString());
		assertEquals(null, rows().get(6).get(3)); // a Saturday
		// Day 3, whose rate differs from the stored one, is drawn blue.
		assertEquals(new Color(0, 0, 255), table().prepareRenderer(table().getCellRenderer(2, 3), 2, 3).getForeground());

		type(7, "51,6");
		button("Save").doClick();
		// The rate typed on day 7 is saved along with the bank's rates; day 8 is missing, and
		// startsWith ignores the later days of the month.
		waitFor(() -> rates(4, "2026-11").startsWith("2:100:51.8938 3:100:51.8102 4:100:51.5227 5:100:51.2696 6:100:51.0381 7:100:51.6000 9:100:"));
	}

	@Test
	public void cbWithoutBankDataLeavesTheStoredRates() throws Exception {
		start();
		sql("INSERT INTO test.jbt_exchange (cid, nominal, value, data) VALUES (3, 1, 90.5, '2025-09-09')");
		select(2025, 9, 1);
		button("CB").doClick();
		// Stored day 9 survives CB unchanged, still marked -1 as loaded.
		waitFor(() -> "9:1:90.5:-1".equals(grid()));
	}

	// The answers are read to their end whatever their root element
	@Test
	public void cbReadsBankAnswersWithAnotherRoot() throws Exception {
		File bank = new File("target/bank-" + System.nanoTime());
		bank.mkdirs();
		// A file: URL directory stands in for the bank's scripts, so the answers have roots List
		// and Rates.
		Files.write(new File(bank, "XML_valFull.asp").toPath(), ("<List><Item><ParentCode>R01239</ParentCode>"
			+ "<ISO_Num_Code>978</ISO_Num_Code><ISO_Char_Code>EUR</ISO_Char_Code></Item></List>").getBytes("UTF-8"));
		// The record dated 08.09.2025 with value "90,75" should land on day 8 as 90.75, marked 0
		// as new.
		Files.write(new File(bank, "XML_dynamic.asp").toPath(), "<Rates><Record Date=\"08.09.2025\"><Nominal>1</Nominal><Value>90,75</Value></Record></Rates>".getBytes("UTF-8"));
		System.setProperty("weldero.bank.url", bank.toURI().toString());
		try {
			start();
			select(2025, 9, 1);
			button("CB").doClick();
			waitFor(() -> "8:1:90.75:0".equals(grid()));
		} finally {
			// The BankServer URL is restored for the tests that follow.
			System.setProperty("weldero.bank.url", "http://localhost:18089/scripts/");
		}
	}

	// Without currencies the form opens empty, and CB, DB and Save do nothing
	@Test
	public void emptyCurrencyTableOpensAnEmptyForm() throws Exception {
		// LIKE ... INCLUDING ALL copies the structure of the currency tables without their rows.
		sql("DROP SCHEMA IF EXISTS empty CASCADE; CREATE SCHEMA empty; CREATE TABLE empty.jbt_currencies (LIKE test.jbt_currencies INCLUDING ALL);"
			+ " CREATE TABLE empty.jbt_currencies_lang (LIKE test.jbt_currencies_lang INCLUDING ALL)");
		System.setProperty("weldero.db.schema", "empty");
		try {
			start();
			for (String caption : new String[] { "CB", "DB", "Save" }) button(caption).doClick();
			// Nothing changes that could be polled, so a fixed wait gives the clicks time to act.
			Thread.sleep(1000);
			assertEquals(0, rows().size());
			// Checks that no transaction is left open, with autocommit still on.
			assertTrue(new DAOImpl().getConnect().getConnection().getAutoCommit());
		} finally {
			System.setProperty("weldero.db.schema", "test");
		}
	}

	@Test
	public void languageCommandTurnsTheFormGerman() throws Exception {
		start();
		// Calls the bundle's weldero:locale command, as the Gogo shell would.
		command("locale", "de");
		assertEquals("Wechselkurse", ((JDialog) form).getTitle());
		label(">Jahr");
		button("Speichern");
		// Month combo index 2 is March.
		assertTrue(combo(1).getItemAt(2).toString().endsWith(">März"));
		assertEquals("Kurs", table().getColumnModel().getColumn(3).getHeaderValue());
	}

	@Test
	public void disconnectEmptiesTheGridAndConnectFillsIt() throws Exception {
		start();
		// disconnect closes the shared connection and the grid empties; connect reopens it and the
		// month is listed again.
		command("disconnect");
		assertEquals(0, rows().size());
		command("connect");
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), rows().size());
	}

	@Test
	public void saveRecordsChoosesInsertUpdateDeleteAndRollsBack() throws Exception {
		// Calls ExchangeDAO directly, without Felix, on the shared DAOImpl connection.
		ExchangeDAO dao = new ExchangeDAO();
		Connect connect = new DAOImpl().getConnect();
		// Creates the table, so this test does not depend on an earlier start having made it.
		dao.createTable(connect);
		sql("INSERT INTO test.jbt_exchange (cid, nominal, value, data) VALUES (4, 100, 50, '2025-09-01'), (4, 100, 51, '2025-09-02'), (4, 100, 52, '2025-09-03')");
		// For September 2025 there is one record per day, and index 0 is the 1st.
		List<ExchangeRecord> month = dao.loadExchangesDB(connect, new Period(date(2025, 9, 1), date(2025, 9, 30)), 4);
		// Day 1 becomes an update, day 2 (null value, changed) a delete, and day 4 (changed 0, no
		// stored row) an insert.
		month.get(0).setValue(55f);
		month.get(0).setChanged(1);
		month.get(1).setValue(null);
		month.get(1).setChanged(1);
		month.get(2).setValue(60f); // unchanged: not written
		month.get(3).setNominal(100);
		month.get(3).setValue(53f);
		month.get(3).setChanged(0);
		assertTrue(dao.saveRecords(connect, month));
		assertEquals("1:100:55.0000 3:100:52.0000 4:100:53.0000", rates(4, "2025-09"));

		month.get(4).setNominal(100);
		month.get(4).setValue(54f);
		month.get(4).setChanged(1);
		month.get(5).setCid(999); // no such currency
		month.get(5).setNominal(1);
		month.get(5).setValue(1f);
		month.get(5).setChanged(1);
		// The day 6 insert fails, so saveRecords answers false and the day 5 insert from the same
		// call is not kept either.
		assertFalse(dao.saveRecords(connect, month));
		assertEquals("1:100:55.0000 3:100:52.0000 4:100:53.0000", rates(4, "2025-09"));
		// Autocommit is back on after the rollback.
		assertTrue(connect.getConnection().getAutoCommit());
	}

	// The grid's weekday column counts from Monday (0) whatever the default locale's first day
	@Test
	public void weekdaysAreMondayBasedWhereTheWeekStartsOnSunday() {
		Locale locale = Locale.getDefault();
		// Locale.US starts its week on Sunday; the expected column still counts from Monday.
		Locale.setDefault(Locale.US);
		try {
			ExchangeDAO dao = new ExchangeDAO();
			// A null end with a start of 1 November 2026 gives that month; the first seven rows
			// cover its first week.
			Object[][] week = dao.exchange2Objects(dao.createMonthCalendar(new Period(date(2026, 11, 1), null), 2), "dd.MM.yyyy", Locale.US);
			StringJoiner days = new StringJoiner(",");
			for (int i = 0; i < 7; i++) days.add(String.valueOf(week[i][1]));
			assertEquals("6,0,1,2,3,4,5", days.toString()); // 1 November 2026 is a Sunday
		} finally {
			// The default locale is restored even if the assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void layoutIsKeptOverCloseAndStart() throws Exception {
		start();
		// The layout changes run on the event thread; the first validate gives the split pane its
		// width before the divider is set, and the second turns the preferred column width into
		// actual widths.
		SwingUtilities.invokeAndWait(() -> {
			form.setSize(700, 800);
			form.validate();
			components(form, JSplitPane.class).get(0).setDividerLocation(320);
			table().getColumnModel().getColumn(0).setPreferredWidth(150);
			form.validate();
		});
		// Actual widths are recorded, since the layout saves getWidth values.
		String widths = widths();
		// Close stops the bundle, which saves its layout into its data area under storage; the
		// framework is then stopped and a new one started on the same storage.
		button("Close").doClick();
		felix.stop();
		felix.waitForStop(10000);

		start();
		assertEquals(new Dimension(700, 800), form.getSize());
		assertEquals(320, components(form, JSplitPane.class).get(0).getDividerLocation());
		assertEquals(widths, widths());
	}

	@Test
	public void closeButtonAndClosingTheWindowStopTheBundle() throws Exception {
		start();
		button("Close").doClick();
		// Stopping the bundle leaves it RESOLVED, and its window is disposed.
		assertEquals(Bundle.RESOLVED, bundle.getState());
		assertFalse(form.isDisplayable());

		// The bundle is restarted in the same framework; dispatchEvent delivers WINDOW_CLOSING at
		// once, so the state can be checked straight after.
		bundle.start();
		form = visibleWindow();
		form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING));
		assertEquals(Bundle.RESOLVED, bundle.getState());
		assertFalse(form.isDisplayable());
	}

	@Test
	public void missingCurrenciesTableShowsTheDependencyError() throws Exception {
		// Schema nothing has no currency tables, so the bundle shows a modal message during start.
		System.setProperty("weldero.db.schema", "nothing");
		try {
			// start blocks while the message is open, so it runs on its own thread while this one
			// finds and clicks the message's first button.
			Thread starting = new Thread(() -> {
				try {
					start();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			starting.start();
			waitFor(() -> visibleWindow() != null && !components(visibleWindow(), JOptionPane.class).isEmpty());
			JOptionPane pane = components(visibleWindow(), JOptionPane.class).get(0);
			assertEquals("<html><span style=\"font-weight:normal\">Table jbt_exchange needs table jbt_currencies, which does not exist", pane.getMessage());
			components(pane, JButton.class).get(0).doClick();
			// The join waits up to 10 s for start to return after the message is dismissed.
			starting.join(10000);
		} finally {
			System.setProperty("weldero.db.schema", "test");
		}
	}

	// Starts Felix with felix.properties and the built bundle; the form is the window it opens
	private void start() throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream("felix.properties")) {
			props.load(in);
		}
		Map<String, Object> config = new HashMap<String, Object>();
		// Felix takes a Map, so the loaded properties are copied into one.
		for (String key : props.stringPropertyNames()) config.put(key, props.getProperty(key));
		config.put("org.osgi.framework.storage", storage.getPath());
		felix = new Felix(config);
		felix.start();
		// The bundle jar's path comes from system property weldero.bundle.
		bundle = felix.getBundleContext().installBundle(new File(System.getProperty("weldero.bundle")).toURI().toString());
		bundle.start();
		// Taken as soon as start returns, which relies on the bundle showing its form during
		// start.
		form = visibleWindow();
		// Validating on the event thread lays out the form before tests read sizes or renderers.
		SwingUtilities.invokeAndWait(() -> form.validate());
	}

	// Runs a command of the host, as the Gogo shell does
	private void command(String function, Object... args) throws Exception {
		BundleContext context = felix.getBundleContext();
		// The command registration stores an array of function names, and an OSGi filter matches
		// if any of them equals function; the first matching service is used.
		Object service = context.getService(context.getServiceReferences((String) null, "(osgi.command.function=" + function + ")")[0]);
		// Every public method with that name is called reflectively with args, so
		// command("locale", "de") calls locale("de").
		for (Method method : service.getClass().getMethods()) if (method.getName().equals(function)) method.invoke(service, args);
	}

	/**
	 * Returns the last visible window in Window.getWindows order, or null when none is shown.
	 */
	private static Window visibleWindow() {
		Window found = null;
		for (Window window : Window.getWindows()) if (window.isVisible()) found = window;
		return found;
	}

	/**
	 * Depth-first search of the whole tree; a match is listed before any matches inside it.
	 */
	private static <T> List<T> components(Container container, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) list.add(type.cast(c));
			if (c instanceof Container) list.addAll(components((Container) c, type));
		}
		return list;
	}

	private JButton button(String caption) {
		// Captions are HTML texts, so a button matches when its text ends with ">" plus the
		// caption.
		for (JButton b : components(form, JButton.class)) if (b.getText().endsWith(">" + caption)) return b;
		throw new AssertionError("no button " + caption);
	}

	private String label(String part) {
		for (JLabel l : components(form, JLabel.class)) if (l.getText().contains(part)) return l.getText();
		throw new AssertionError("no label with " + part);
	}

	private JComboBox<?> combo(int index) {
		// Combos are indexed 0 for year, 1 for month and 2 for currency, as select uses them.
		return components(form, JComboBox.class).get(index);
	}

	private JTable table() {
		return components(form, JTable.class).get(0);
	}

	private Vector<Vector<Object>> rows() {
		// Row i is day i + 1; column 2 is the nominal, 3 the rate and 4 the changed flag.
		return ((GridModel) table().getModel()).getTableData();
	}

	// Year, month (1-12) and currency
	private void select(int year, int month, int currency) {
		// Year items are HTML texts too, matched by the suffix ">" plus the year.
		for (int i = 0; i < combo(0).getItemCount(); i++) if (combo(0).getItemAt(i).toString().endsWith(">" + year)) combo(0).setSelectedIndex(i);
		// Months 1-12 map to indexes 0-11.
		combo(1).setSelectedIndex(month - 1);
		combo(2).setSelectedIndex(currency);
	}

	private void type(int day, String text) {
		JTable table = table();
		// Edits the rate of the row for that day; stopCellEditing commits the text through the
		// editor, and an empty text clears the rate.
		table.editCellAt(day - 1, 3);
		((JTextField) table.getEditorComponent()).setText(text);
		table.getCellEditor().stopCellEditing();
	}

	// The rows that hold a rate, as day:nominal:rate:changed
	private String grid() {
		StringJoiner text = new StringJoiner(" ");
		Vector<Vector<Object>> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			Vector<Object> r = rows.get(i);
			// Rows without a rate are skipped; row index 4 with nominal 1, rate 91.25 and flag -1
			// gives "5:1:91.25:-1".
			if (r.get(3) != null) text.add((i + 1) + ":" + r.get(2) + ":" + r.get(3) + ":" + r.get(4));
		}
		return text.toString();
	}

	private String widths() {
		TableColumnModel columns = table().getColumnModel();
		StringJoiner text = new StringJoiner(";");
		// Actual column widths joined by ";", compared before and after a restart.
		for (int i = 0; i < columns.getColumnCount(); i++) text.add(String.valueOf(columns.getColumn(i).getWidth()));
		return text.toString();
	}

	private static void sql(String sql) throws Exception {
		try (Statement st = db.createStatement()) {
			// The PostgreSQL driver runs several statements separated by ";" in one execute, as
			// createCurrencies uses.
			st.execute(sql);
		}
	}

	// Stored rates of a month (yyyy-MM) as day:nominal:rate
	private static String rates(int cid, String month) throws Exception {
		// string_agg ordered by date gives e.g. "2:1:77.2500 10:1:79.0000", and null (returned as
		// such by getString) when the month has no rows.
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(String.format(
			"select string_agg(extract(day from data) || ':' || nominal || ':' || value, ' ' order by data)"
			+ " from test.jbt_exchange where cid = %d and to_char(data, 'YYYY-MM') = '%s'", cid, month))) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static java.util.Date date(int year, int month, int day) {
		// Calendar months count from 0, so month 1-12 is reduced by one.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, and then asserts once more so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
		assertTrue(condition.call());
	}
}
