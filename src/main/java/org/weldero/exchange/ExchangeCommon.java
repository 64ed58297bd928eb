/*
 * Builds and drives a Swing screen for viewing and editing one currency's exchange rates for one
 * month: a split pane with a grid of daily records on the left, and year, month and currency
 * selectors plus three buttons on the right. createGUI(JPanel) builds the controls, then
 * changeLocale fills their texts and the month list. loadData checks the currencies table, makes
 * sure the exchange table exists, fills the currency combo and loads stored rows. The shared
 * records list is filled from the database (loadDataDB) or merged with bank service results
 * (loadDataBank), receives grid edits in updateData and is written by saveData on a background
 * thread. The divider position and column widths come from saved component params when they are
 * present.
 */
package org.weldero.exchange;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.JTableHeader;

import org.weldero.db.DAOImpl;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.ComponentParams;
import org.weldero.universal.JBCommon;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.grid.Grid;
import org.weldero.widgets.grid.GridModel;
import org.weldero.widgets.grid.IGrid;
import org.osgi.framework.BundleContext;

/**
 * Holds the controls, the shared records list and the currency shown in the header; the dialog or
 * panel given to setParents supplies the size and receives log messages.
 */
public class ExchangeCommon extends JBCommon implements IWidgetsConstants
{
	/**
	 * Logging goes to jdialog when it is set and falls back to jpanel; only jdialog supplies the
	 * width and height.
	 */
	private ExchangePanel jpanel = null; 
	private ExchangeDialog jdialog = null; 
	//
	private JLabel			lblCaption = null;
	//
	private JLabel			lblYear = null;
	private JLabel			lblMonth = null;
	private JLabel			lblCurrency = null;
	private IGrid			grid = null;
	private JComboBox<String> cbYear = null;
	private JComboBox<String> cbMonth = null;
	private JComboBox<Currency> cbCurrency = null;
	/**
	 * Remembers whose symbol the header shows, so the header renderer is replaced only when the
	 * selected currency id changes; null forces a redraw next time.
	 */
	private	Currency		currentCurrency = null; // for header of the grid
	private List<Currency> currencies = null;
	//
	private JButton			btnCB = null;
	private JButton			btnDB = null;
	private JButton			btnSave = null;
	//
	final int	DIVIDER_width = 400; // by default;
	/**
	 * Gap in pixels between buttons in the one-row button grid.
	 */
	private int HGAP = 3;
	private int BUTTON_width = 90;
	private int BUTTON_height = 24;
	//
	private final int	COLUMN_value = 3;
	// записи таблицы jbt_exchange
	private final Class<?>[]	columnClass = { String.class,  // дата запроса
											String.class,  // день недели
											Integer.class, // номинал
											Float.class    // значение
	};
	/**
	 * Parallel to columnClass, columnAlign and COLUMN_width, one entry per column; index 3 is the
	 * editable value column.
	 */
	private final String[] columnNames = { "date", "week.day", "nominal", "value"};
	private final Integer[]	columnAlign = { SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.RIGHT };
	/**
	 * Defaults, overwritten in createGrid by saved widths when the saved count equals the table's
	 * column count.
	 */
	private int[]	COLUMN_width = new int[] { 	90, 	// дата запроса
												110, 	// день недели
												90, 		// номинал
												120		// котировка
											};
	/**
	 * Loaded from "properties/props" for the current locale; several methods null-check it and
	 * fall back to raw keys.
	 */
	private ResourceBundle	resources = null;	
	//
	private final String SYMBOL_gt = ">"; // small sign
	/**
	 * Keeps the caption label one line high before any period has been loaded.
	 */
	private final String HTML_SPACE = "&nbsp;";
	//
	private final String RESOURCES_cb = "btn.cb";
	private final String RESOURCES_db = "btn.db";
	private final String RESOURCES_save = "btn.save";
	private final String RESOURCES_year = "year";
	private final String RESOURCES_month = "month";
	private final String RESOURCES_currency = "currency";
	private final String RESOURCES_months = "months";
	private final String RESOURCES_caption_p = "caption.period";
	private final String RESOURCES_error = "error";
	private final String RESOURCES_depend = "err.dependency";
	//
	private final String TABLE_exchange = "tblExchange";
	/**
	 * Used both for the caption dates and for turning records into grid rows.
	 */
	private final String DATE_format = "dd.MM.yyyy";
	/**
	 * Filled by setMonths; index i matches Calendar.MONTH, 0 being January, so the month combo's
	 * selected index goes straight to createPeriod.
	 */
	private final String[] MONTHS = { null, null, null, null, null, null, null, null, null, null, null, null };
	//
	private	List<ExchangeRecord> records = null;
	//default constructor
	public ExchangeCommon(BundleContext context)
	{
		super(context);
		//	locale management
		IResources rsc = new ResourcesImpl();
		// The locale field comes from JBCommon and is set here so it has a value before createGUI
		// runs; createGUI reads it again.
		locale = rsc.getLocale();
	}
	//
	@Override
	protected int getWidth()
	{
		// Returns 0 when the screen is hosted only in a panel.
		if( jdialog != null )	return jdialog.getJDialogWidth();
		else					return 0; // now not implemented for JPanel
	}
	@Override
	protected int getHeight()
	{
		if( jdialog != null )	return jdialog.getJDialogHeight();
		else					return 0; // now not implemented for JPanel
	}
	//
	public void createGUI(JPanel panel)
	{
		//	locale management
		IResources rsc = new ResourcesImpl();
		locale = rsc.getLocale();
		// Loaded before any control is built, so createButtonsPanel shows translated captions
		// instead of raw keys.
		resources = ResourceBundle.getBundle("properties/props", locale);
		//
		int div_pos = (int)(panel.getSize().getWidth() - DIVIDER_width);
		//
		if( cparams != null && cparams.size() > 0 ) // position of JSplitpane's divider
		{
			// A saved divider position overrides the default; for example, a panel 1000 px wide
			// gives 1000 - 400 = 600.
			ComponentParams cp = extractComponentParams(JSplitPane.class.getSimpleName(),JSplitPane.class.getSimpleName());
			if( cp != null )
			{
				div_pos = cp.getLocation(); // divider's position
			}
		}
		//
		createSplitDesk(div_pos);
		// The name matches the key that extractComponentParams looks up above.
		splitDesk.setName(JSplitPane.class.getSimpleName());
		splitDesk.setEnabled(true);
		splitDesk.setDividerSize(6);
		splitDesk.setBorder(BorderFactory.createEmptyBorder(10, 2, 2, 2));
		//
		createGUI();
		//
		changeLocale(locale);
		//
		panel.setLayout(new BorderLayout());
		panel.add(splitDesk,BorderLayout.CENTER);
		splitDesk.doLayout();
		splitDesk.setVisible(true);
		panel.doLayout();
		panel.setVisible(true);
		//
	}
	//
	public void setParents(ExchangeDialog jdialog, ExchangePanel jpanel)
	{
		// A non-null dialog makes getWidth and getHeight report its size.
		this.jdialog = jdialog; // if instance of JDialog
		this.jpanel = jpanel;
	}
	//
	private Properties convertResourceBundleToProperties(ResourceBundle resource)
	{
	    // Copies every key of the bundle into a Properties object, which is the form the grid's
	    // setLocale takes.
	    Properties properties = new Properties();
	    Enumeration<String> keys = resource.getKeys();
	    while(keys.hasMoreElements())
	    {
	    	String key = keys.nextElement();
	        properties.put(key, resource.getString(key));
	    }
	    return properties;
	}
	//
	private void createGUI()
	{
		// The grid must exist first, because its widget becomes the left side of the split pane.
		createGrid();
		//
		JPanel pnlRecord = new JPanel(new BorderLayout());
		createComponents(pnlRecord);
		//
		splitDesk.setLeftComponent(grid.asWidget());
		splitDesk.setRightComponent(pnlRecord);
		// The buttons sit at SOUTH, under the selectors that createComponents put at NORTH.
		pnlRecord.add(createButtonsPanel(),BorderLayout.SOUTH);
	}
	//
	protected JPanel createButtonsPanel()
	{
		// A one-row grid of up to four equal cells, wrapped in a right-aligned FlowLayout so the
		// row keeps its preferred size and does not stretch across the panel.
		pnlButtons = new JPanel(new GridLayout(1, 4, HGAP, 0));
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		flow.add(pnlButtons);
		String caption;
		// Without a bundle the raw key is shown as the caption.
		if( resources != null )	caption = resources.getString(RESOURCES_cb);
		else					caption = RESOURCES_cb;
		// The HTML prefix makes the text render in normal weight; the same prefix is used for
		// every label and combo item here.
		btnCB = new JButton("<html><span style=\"font-weight:normal\">"+caption);
		btnCB.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		if( resources != null )	caption = resources.getString(RESOURCES_save);
		else					caption = RESOURCES_save;
		btnSave = new JButton("<html><span style=\"font-weight:normal\">"+caption);
		btnSave.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		//
		if( resources != null )	caption = resources.getString(RESOURCES_db);
		else					caption = RESOURCES_db;
		btnDB = new JButton("<html><span style=\"font-weight:normal\">"+caption);
		btnDB.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		//
		btnCB.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// btnCB fetches rates from the bank service, btnDB reloads the stored records
					// and btnSave writes the edits.
					loadDataBank();
				}
			}
		);
		btnSave.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					saveData();
				}
			}
		);
		btnDB.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					loadDataDB();
				}
			}
		);
		//
		pnlButtons.add(btnCB);
		pnlButtons.add(btnDB);
		pnlButtons.add(btnSave);
		//
		return flow;
	}
	//
	private void setMonths(String months)
	{
		// Requires exactly 12 comma-separated parts; any other count leaves MONTHS as it was,
		// which is twelve nulls at first.
		String[] data = months.split(",");
		//analyze correctness
		if( data.length == 12 )
		{
			for(int i=0;i<data.length;i++)	MONTHS[i] = data[i];
		} // knowingly says nothing
	}
	//
	public void changeLocale(Locale locale)
	{
		// Must run after createGUI, because it sets text on the buttons, labels, month combo and
		// grid built there.
		this.locale = locale;
		resources = ResourceBundle.getBundle("properties/props", locale);
		if( resources != null )
		{
			btnCB.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES_cb));
			btnSave.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES_save));
			btnDB.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES_db));
			lblYear.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES_year));
			lblMonth.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES_month));
			lblCurrency.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES_currency));
			//
			String months = resources.getString(RESOURCES_months);
			setMonths(months);
			// The month combo is cleared before refilling, so a change of locale does not
			// duplicate the months; the selection then returns to the current month.
			if( cbMonth.getItemCount() > 0 ) cbMonth.removeAllItems();
			for(int i=0;i<MONTHS.length;i++)
			{
				cbMonth.addItem("<html><span style=\"font-weight:normal\">"+MONTHS[i]);
			}
			if( cbMonth.getItemCount() > 0 )	cbMonth.setSelectedIndex(getCurrentMonth());
			//table
			Properties props = convertResourceBundleToProperties(resources);
			// The grid receives the whole bundle as Properties.
			grid.setLocale(props);
		}
	}
	//
	private Connect getConnect()
	{
		// A new DAOImpl is made on each call; isConnected is true only for a non-null, connected
		// Connect.
		IDAO dao = new DAOImpl();
		return dao.getConnect();
	}
	//
	public boolean isConnected()
	{
		Connect connect = getConnect();
		return connect != null && connect.isConnected();
	}
	//
	private void createGrid()
	{
		// Renderers are chosen by column class: the String columns (date and weekday) use the date
		// format and locale, and the nominal and value columns get their own renderers.
		grid = new Grid(columnClass,columnNames);
		grid.getTable().setName(TABLE_exchange);
		grid.setDefaultRenderer(String.class, new StringRenderer(DATE_format,locale));
		grid.setDefaultRenderer(Integer.class, new IntegerRenderer());
		grid.setDefaultRenderer(Float.class, new FloatRenderer());
		//
		grid.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		//
		((GridModel)grid.getTable().getModel()).setColumnEditable(COLUMN_value);
		//
		FloatCellEditor fce = new FloatCellEditor(grid.getTable());
		// One editor instance serves both the value column and every Float cell.
		grid.getTable().getColumnModel().getColumn(COLUMN_value).setCellEditor(fce);
		grid.getTable().setDefaultEditor(Float.class,fce);
		//
		//get columns width from saved component params
		if( cparams.size() > 0 )
		{
			// Saved widths look like "90;110;90;120"; a non-numeric part ends the loop, but widths
			// already parsed stay replaced.
			ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(),TABLE_exchange);
			if( cp != null )
			{
				String columns = cp.getColumns();
				String[] cols = columns.split(";");
				if( grid.getTable().getColumnCount() == cols.length ) // must do the same
				{
					try
					{
						for(int i=0;i<cols.length;i++)	COLUMN_width[i] = Integer.valueOf(cols[i]); 
					}
					catch(Exception ex) {}
				}
			}
		}
		//
		grid.setColumnsAlign(columnAlign);
		// Fixed column order keeps indices such as COLUMN_value pointing at the same column.
		grid.setReorderingAllowed(false); // so doesn't move at all
		grid.setColumnsWidth(COLUMN_width);
		//
		grid.drawTableHeaderRaised();
	}
	//
	private int getCurrentYear()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.YEAR);
	}
	private int getCurrentMonth()
	{
		// Returns 0 to 11, matching the month combo's indices.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.MONTH);
	}
	//
	private void createComponents(JPanel pnlRecord)
	{
		JPanel pnlCaption = new JPanel(new BorderLayout());
		pnlCaption.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		// Stays blank until setCaption runs for a period.
		lblCaption = new JLabel("<html><span style=\"font-weight:normal\">"+HTML_SPACE);
		pnlCaption.add(lblCaption,BorderLayout.CENTER);
		//
		lblYear = new JLabel("");
		cbYear = new JComboBox<String>();
		cbYear.setPreferredSize(new Dimension(120,20));
		int year = getCurrentYear();
		// Counts down ten times, adding the current year Y first and then Y-1 down to Y-9, newest
		// first.
		for(int cnt=10;cnt-->0;)	cbYear.addItem("<html><span style=\"font-weight:normal\">"+String.valueOf(year--));
		//
		lblMonth = new JLabel("");
		cbMonth = new JComboBox<String>();
		cbMonth.setPreferredSize(new Dimension(120,20));
		//
		lblCurrency = new JLabel("");
		cbCurrency = new JComboBox<Currency>();
		cbCurrency.setPreferredSize(new Dimension(155,20));
		//
		GridBagLayout layout = new GridBagLayout();
		JPanel pnl = new JPanel(layout);
		pnl.setLayout(layout);
		pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.5;
		constraints.insets = new Insets(3, 4, 3, 4);
		constraints.ipady = 6;
		//
		constraints.gridwidth = 2;
		// The caption spans both columns on row 0; rows 1 to 3 hold a label in column 0 and its
		// combo in column 1.
		constraints.gridy = 0;
		constraints.gridx = 0;
		pnl.add(pnlCaption, constraints);
		//
		constraints.gridwidth = 1;
		constraints.gridy = 1;
		constraints.gridx = 0;
		pnl.add(lblYear, constraints);
		constraints.gridx = 1;
		pnl.add(cbYear, constraints);
		//
		constraints.gridy = 2;
		constraints.gridx = 0;
		pnl.add(lblMonth, constraints);
		constraints.gridx = 1;
		pnl.add(cbMonth, constraints);
		//
		constraints.gridy = 3;
		constraints.gridx = 0;
		pnl.add(lblCurrency, constraints);
		constraints.gridx = 1;
		pnl.add(cbCurrency, constraints);
		//
		pnlRecord.setBorder(new EtchedBorder());
		pnlRecord.add(pnl, BorderLayout.NORTH);
	}
	//
	private boolean isForeignTableExists(ExchangeDAO edao, String tableName)
	{
		// Each check uses a freshly obtained connection.
		return edao.isTableExists(getConnect(),tableName);
	}
	//
	private void showErrorMessage(String title, String text)
	{
		// translate only values that are resource keys
		if( resources != null )
		{
			// Only values that are keys are translated, so text that is already formatted passes
			// through unchanged.
			if( resources.containsKey(title) )	title = resources.getString(title);
			if( resources.containsKey(text) )	text = resources.getString(text);
		}
		//
		UIManager.put("OptionPane.okButtonText","<html><span style=\"font-weight:normal\">OK");
		// The OK caption is set globally through UIManager before the dialog opens; the dialog has
		// no parent component.
		JOptionPane.showMessageDialog(null, "<html><span style=\"font-weight:normal\">"+text,title,JOptionPane.ERROR_MESSAGE);
	}
	//
	private boolean areForeignTablesExists(ExchangeDAO edao)
	{
		String outer = null;
		// The currencies table is the only dependency checked; outer holds the name of the missing
		// table for the message.
		if( !isForeignTableExists(edao,edao.TABLE_currencies) )	outer = edao.TABLE_currencies;
		//
		if( outer != null )
		{
			String title = resources.getString(RESOURCES_error);
			String text = resources.getString(RESOURCES_depend);
			// The dependency message gets the exchange table name first and the missing table
			// second.
			text = String.format(text,edao.TABLE_exchange,outer);
			showErrorMessage(title,text);
			//
			return false;
		}
		//
		return true;
	}
	//
	private boolean createTable(ExchangeDAO edao, Connect connect)
	{
		// Result codes: 0 means the table already exists, 1 means it was just created and is
		// logged at level 5, and any other value makes loadData stop.
		int create = edao.createTable(connect);
		if( create == 0 ) // table exists
		{
			return true;
		}
		else if( create == 1 ) // was created
		{
			String table_name = edao.getTableName(connect, edao.TABLE_exchange);
			if( jdialog != null )	jdialog.logMessage(5, String.format("DB Object '%s' was created",table_name));
			else if( jpanel != null )	jpanel.logMessage(5, String.format("DB Object '%s' was created",table_name));
			//
			return true;
		}
		else // wasn't created
		{
			return false;
		}
	}
	//
	private void loadCurrencies()
	{
		if( !isConnected() )
		{
			// Clearing currentCurrency makes the header redraw once a connection is back.
			currentCurrency = null;
			return;
		}
		//
		if( cbCurrency.getItemCount() == 0 )
		{
			// The list is loaded only while the combo is empty, so later calls reuse the existing
			// items.
			ExchangeDAO edao = new ExchangeDAO();
			currencies = edao.loadCurrencies(getConnect(),locale);
			if( currencies != null && currencies.size() > 0 )
			{
				for(int i=0;i<currencies.size();i++)	cbCurrency.addItem(currencies.get(i));
			}
		}
	}
	//
	private void setCaption(Period period)
	{
		Currency currency = null;
		// A single space stands in for the code when no currencies are loaded, so the caption
		// still formats.
		String charcode = " ";
		if( cbCurrency.getItemCount() > 0 )
		{
			currency = (Currency)cbCurrency.getSelectedItem();
			charcode = currency.getCharcode();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_format);
		//
		String text = resources.getString(RESOURCES_caption_p);
		// The caption resource takes three %s values: currency code, first day and last day.
		lblCaption.setText("<html><span style=\"font-weight:normal\">"+String.format(text, charcode, sdf.format(period.getDay_first()), sdf.format(period.getDay_last())));
	}
	//
	private Period createPeriod(int year, int month)
	{
		//first day of the period
		Calendar calendar = Calendar.getInstance();
		// Month is 0-based and the hour, minute and second keep the current time of day.
		calendar.set(year,month,1);
		Period period = new Period();
		period.setDay_first(calendar.getTime());
		//last day of the period
		int day_last = calendar.getActualMaximum(Calendar.DATE);
		calendar.set(Calendar.DATE,day_last);
		period.setDay_last(calendar.getTime());
		//
		return period;
	}
	//
	private Period createCurrentPeriod()
	{
		String s_year = (String)cbYear.getSelectedItem();
		// Combo items carry the HTML prefix; the text after the last '>' is the year's digits.
		int idx = s_year.lastIndexOf(SYMBOL_gt);
		if( idx > 0 ) s_year = s_year.substring(idx+1);
		int year = Integer.valueOf(s_year);
		//
		int month = cbMonth.getSelectedIndex();
		//
		return createPeriod(year,month);
	}
	//
	private void setTableHeader(Connect connect, String symbol)
	{
		JTableHeader header = grid.getTable().getTableHeader();
		header.setReorderingAllowed(false);
		header.setResizingAllowed(true);
		// A new renderer shows the currency symbol, or none when the symbol is null.
		header.setDefaultRenderer(new HeaderRenderer(symbol));
		//
		header.repaint();
	}
	//
	private void loadDataDB()
	{
		// The caption and header are updated even when the load itself is skipped for lack of a
		// connection or currency.
		Period period = createCurrentPeriod();
		setCaption(period);
		//
		setTableHeader(getConnect());
		if( !isConnected() || cbCurrency.getSelectedItem() == null ) return;
		//
		ExchangeDAO edao = new ExchangeDAO();
		Currency currency = (Currency)cbCurrency.getSelectedItem();
		// Replaces the shared records with the stored rows of the period before showing them.
		records = edao.loadExchangesDB(getConnect(),period,currency.getId());
		Object[][] data = edao.exchange2Objects(records,DATE_format,locale);
		grid.addRecords(data);
	}
	//
	private void setTableHeader(Connect connect)
	{
		// With no connection or no selected currency the header shows no symbol; otherwise it is
		// redrawn only when the currency id differs from currentCurrency.
		if( connect == null || !connect.isConnected() || cbCurrency.getSelectedItem() == null ) // no currency to show
		{
			currentCurrency = null;
			setTableHeader(connect,null);
		}
		else
		{
			Currency currency = (Currency)cbCurrency.getSelectedItem();
			// change symbol in table header if currency was changed
			if( currentCurrency == null || currentCurrency.getId() != currency.getId() )
			{
				currentCurrency = currency;
				setTableHeader(connect,currency.getSymbol());
			}
		}	
	}
	//
	public void loadData()
	{
		// Each failed step returns early and skips the steps after it.
		ExchangeDAO edao = new ExchangeDAO();
		//dependencies: jbt_exchange > jbt_currencies
		if( !areForeignTablesExists(edao) )	return;
		//create table
		if( !createTable(edao,getConnect()) )	return;
		//load currencies table
		loadCurrencies();
		//
		loadDataDB();
	}
	//
	private void updateRecordsFromCB(List<ExchangeRecord> dataBank)
	{
		// Pairs entries by index, so the bank list and records must cover the same days in the
		// same order. The changed flag is set to 0 when the stored and bank values differ as
		// strings (stored 75.5 and bank 76.1 both give 0 and take 76.1) or when only the bank has
		// a value.
		String tbl,bnk;
		for(int i=0;i<dataBank.size();i++)
		{
			if( dataBank.get(i).getNominal() != null )	records.get(i).setNominal(dataBank.get(i).getNominal());
			// compare stored and bank values
			tbl = ExchangeDAO.floatToStr(records.get(i).getValue());
			bnk = ExchangeDAO.floatToStr(dataBank.get(i).getValue());
			//
			if( tbl != null && bnk != null && !tbl.equalsIgnoreCase(bnk) )
			{
				records.get(i).setChanged(0); // reset flag changed
			}
			else if( tbl == null && bnk != null )
			{
				records.get(i).setChanged(0);
			}
			//
			if( dataBank.get(i).getValue() != null )			records.get(i).setValue(dataBank.get(i).getValue());
		}
	}
	//
	private void loadDataBank()
	{
		Period period = createCurrentPeriod();
		setCaption(period);
		//
		setTableHeader(getConnect());
		if( !isConnected() || cbCurrency.getSelectedItem() == null ) return;
		//
		Currency currency = (Currency)cbCurrency.getSelectedItem();
		ExchangeDAO edao = new ExchangeDAO();
		// Stored records are loaded before the thread starts, so the merge can compare them with
		// the bank values.
		records = edao.loadExchangesDB(getConnect(),period,currency.getId());
		//
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					// The empty month calendar is shown first; after the bank call, the thread
					// polls every 300 ms until the call finishes, then merges the results into
					// records and redraws the grid.
					List<ExchangeRecord> list = edao.createMonthCalendar(period,currency.getId());
					Object[][] data = edao.exchange2Objects(list,DATE_format,locale);
					grid.addRecords(data);
					//
					ServiceBank sb = new ServiceBank();
					sb.callServiceExchange(list,period,currency);
					//
					while( sb.isExecuting() ) // waiting for the bank service to finish
					{
						sleep(300l);
					}
					//
					updateRecordsFromCB(list);
					data = edao.exchange2Objects(records,DATE_format,locale);
					grid.addRecords(data);
				}
				catch(InterruptedException ex) {}
			}
		};
		//
		thread.start();
	}
	//
	private void updateData()
	{
		// Each model row holds the nominal at index 2, the value at 3 and a changed flag at 4;
		// rows with the flag at -1 are skipped.
		GridModel model = (GridModel)grid.getTable().getModel();
		//
		Vector<Vector<Object>> data = model.getTableData();
		//
		Integer nominal = -1;
		boolean twoStep = false;
		for(int i=0;i<data.size();i++)
		{
			Vector<Object> record = data.get(i);
			//set NOMINAL
			if( nominal == null || nominal == -1 )
			{
				nominal = (Integer)record.get(COLUMN_value-1);
			}
			//
			if( record.get(COLUMN_value) != null ) // value was typed
			{
				int changed = (Integer)record.get(COLUMN_value+1); // changed flag
				if( changed != -1 )
				{
					// if nominal isn't set then set nominal, else ...
					if( records.get(i).getNominal() == null && (nominal != null && nominal > 0) )	
					{
						records.get(i).setNominal(nominal);
					}
					else // two steps: values first, then nominal for all records
					{
						twoStep = true;
					}
					//
					records.get(i).setValue((Float)record.get(COLUMN_value));
					records.get(i).setChanged((Integer)record.get(COLUMN_value+1)); // change "changed" flag
				}
			}
			else // value was removed, set value to NULL and nominal NULL too
			{
				// A cleared cell gets flag 1 only when the record had a nominal; both its value
				// and its nominal become null.
				if( records.get(i).getNominal() != null )
					records.get(i).setChanged(1); // было значение, удалили его => снимаем флаг
				//
				records.get(i).setNominal(null);
				records.get(i).setValue(null);
			}
		}
		// Second pass: every record that still has a value gets the same nominal.
		if( twoStep && (nominal != null && nominal > 0) )
		{
			for(int i=0;i<records.size();i++)
			{
				if( records.get(i).getValue() != null )
				{
					records.get(i).setNominal(nominal); // установили во всех записях одинаковый номинал
				}
			}
		}
	}
	//
	private void saveData()
	{
		// records stays null until a month has been loaded from the database or the bank.
		if( records == null ) return; // no month was loaded
		ExchangeDAO edao = new ExchangeDAO();
		//
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					// The finally block restores the normal cursor even when the save throws.
					getPnlDesk().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					//
					updateData();
					// Grid edits are merged into records first, so the save sees them.
					boolean success = edao.saveRecords(getConnect(),records);
					//
					if( success )
					{
						// records were successfully saved so reset flag for each record
						for(int i=0;i<records.size();i++)
						{
							// Saved records get -1, which refreshes the grid flags so that the
							// next updateData skips them until they are edited again.
							if( records.get(i).getValue() != null )
								records.get(i).setChanged(-1);
						}
						Object[][] data = edao.exchange2Objects(records,DATE_format,locale);
						grid.addRecords(data);
					}
				}
				finally
				{
					getPnlDesk().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		};
		//
		thread.start();
	}
	//
	public void changeConnect()
	{
		DAOImpl dao = new DAOImpl();
		Connect connect = dao.getConnect();
		if( connect != null && connect.isConnected() )
		{
			loadData();
		}
		else
		{
			// An empty array with zero rows clears the grid when there is no connection.
			Object[][] objects = new Object[0][5];
			grid.addRecords(objects);
		}
	}
	//
}
