/*
 * Looks up exchange rates for one currency over a period from a bank web service whose base URL
 * comes from the weldero.bank.url system property. callServiceExchange first downloads the full
 * currency list, and handlerServiceCurrency finds the ParentCode of the Item whose ISO numeric and
 * character codes match the currency. It then requests the daily rates for the formatted period
 * and that code, and handlerServiceExchange writes each Record's nominal and value into the
 * caller's list entry for that day of month. Both steps run on the caller's thread and share the
 * target codes, the resolved code and the busy flags held in fields.
 */
package org.weldero.exchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceBank
{
	// XML document structure: 
	// default EncodingType = WINDOWS-1251
	// <?xml version="1.0" encoding="windows-1251" ?> 
	// <ValCurs ID =”R01235” DateRange1=”01.11.2009" DateRange2="05.11.2009"
	//		name="Foreign Currency Market Dynamic">
	//	<Record Date="01.11.2009" Id="R01235">
	//		<Nominal>1</Nominal>
	//		<Value>35,4384</Value>
	//	</Record>
	// </ValCurs>

	// Ссылка для прямого запроса 
	// See exchange rate: USD
	// Click http://www.cbr.ru/scripts/XML_dynamic.asp?date_req1=09/11/2009&date_req2=10/11/2009&VAL_NM_RQ=R01235
	// Link for the direct inquiry
	// Курс USD (R01235)
	// http://www.cbr.ru/scripts/XML_dynamic.asp?date_req1=09/11/2009&date_req2=10/11/2009&VAL_NM_RQ=R01235
	// Курс EUR (R01239)
	// http://www.cbr.ru/scripts/XML_dynamic.asp?date_req1=09/11/2009&date_req2=20/11/2009&VAL_NM_RQ=R01239

	private final String	BANK			= System.getProperty("weldero.bank.url", "http://www.cbr.ru/scripts/");
	/**
	 * The three %s slots take the start date, the end date and the parent code, in that order; the
	 * dates use the dd/MM/yyyy form of DATE_src_format, matching date_req in the sample links
	 * above.
	 */
	private final String	DAILY_exchange	= BANK + "XML_dynamic.asp?date_req1=%s&date_req2=%s&VAL_NM_RQ=%s";
	private final String	CURRENCIES		= BANK + "XML_valFull.asp";
	private final String	POINT			= ".";
	private final String	COMMA			= ",";

	// The tag names of the XML document
	private final String	TAG_record		= "Record";
	private final String	TAG_date		= "Date";
	private final String	TAG_nominal		= "Nominal";
	private final String	TAG_value		= "Value";

	// The tag names of the XML document
	private final String	TAG_valcurs		= "ValCurs";
	private final String	TAG_valuta		= "Valuta";
	private final String	TAG_item		= "Item";
	private final String	TAG_parentCode	= "ParentCode";
	private final String	TAG_iso_num_code	= "ISO_Num_Code";
	private final String	TAG_iso_char_code	= "ISO_Char_Code";

	private final String	DATE_src_format	= "dd/MM/yyyy";

	/**
	 * Target codes of the current lookup, set by callServiceCurrencyCode; currency_ParentCode
	 * holds its result and stays null when no Item matches.
	 */
	private String			currency_numCode = null;
	private String			currency_charCode = null;
	private String			currency_ParentCode = null;

	/**
	 * executingExchange backs isExecuting and is cleared on every exit of the rate request;
	 * executingParentCode is the flag callServiceExchange waits on.
	 */
	private boolean			executingExchange = false; 
	private boolean			executingParentCode = false; 

	/**
	 * List owned by the caller, updated in place by day of month rather than appended to.
	 */
	List<ExchangeRecord>	list;

	public void callServiceCurrencyCode(String charCode, String numCode){

		// Clears the previous result so the first-match check in the handler can fire again for
		// this lookup.
		currency_ParentCode = null;

		currency_charCode = charCode;
		currency_numCode = numCode;

		try {
			URL url = new URL(CURRENCIES);

			URLConnection con = url.openConnection();

			InputStream is = con.getInputStream();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the bank's XML needs no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			saxParser.parse(is, handlerServiceCurrency);
			executingParentCode = false; // the document was read, whatever its root

		} catch (ParserConfigurationException e) {
			executingParentCode = false;
		} catch (IOException e) {
			executingParentCode = false;
		} catch (SAXException e) {
			executingParentCode = false;
		}
	}

	/**
	 * For each Item, the start tag clears the three codes and each child tag keeps its text; once
	 * all three are set they are compared with the target codes, and the first match wins.
	 */
	DefaultHandler handlerServiceCurrency = new DefaultHandler() {

		String	parentCode		= null;
		String	numCode			= null;
		String	charCode		= null;

		boolean	t_parentCode	= false;
		boolean	t_numCode		= false;
		boolean	t_charCode		= false;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if (qName.equalsIgnoreCase(TAG_item)) {

				parentCode		= null;
				numCode			= null;
				charCode		= null;

				t_parentCode	= false;
				t_numCode		= false;
				t_charCode		= false;

			} else if (qName.equalsIgnoreCase(TAG_parentCode)) {
				t_parentCode = true;

			} else if (qName.equalsIgnoreCase(TAG_iso_num_code)) {
				t_numCode = true;

			} else if (qName.equalsIgnoreCase(TAG_iso_char_code)) {
				t_charCode = true;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		throws SAXException {

			if (qName.equalsIgnoreCase(TAG_valuta)) {
				executingParentCode = false;
			}
		}

		@Override
		public void characters(char ch[], int start, int length)
		throws SAXException {

			// The flag is cleared at once, so only the first characters chunk after a start tag is
			// kept.
			if (t_parentCode) {
				parentCode = new String(ch, start, length);
				t_parentCode = false;

			} else if (t_numCode) {
				numCode = new String(ch, start, length);
				t_numCode = false;

			} else if (t_charCode) {
				charCode = new String(ch, start, length);
				t_charCode = false;
			}

			// numCode must equal the target exactly while charCode ignores case: a numcode of 36
			// arrives as "36", so item text "036" does not match. Only the parent code is trimmed.
			if (currency_ParentCode == null && parentCode != null && numCode != null && charCode != null){
				if (numCode.equals(currency_numCode) && charCode.equalsIgnoreCase(currency_charCode)){
					currency_ParentCode = parentCode.trim();
				}
			}
		}
	};

	public void callServiceExchange(List<ExchangeRecord> list, Period period, Currency currency){

		this.list = list;

		executingExchange = true;
		executingParentCode = true;

		// get ParentCode
		callServiceCurrencyCode(currency.getCharcode(), String.valueOf(currency.getNumcode()));

		// Polls every 200 ms while the flag is set; callServiceCurrencyCode clears it on each of
		// its exits, and an interrupt also ends the wait.
		while(executingParentCode){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				executingParentCode = false;
			}
		}

		// With no matching Item, the busy flag is cleared here, before the rate request below.
		if (currency_ParentCode == null){
			executingExchange = false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_src_format);
		// A first day of 9 November 2009, for example, becomes "09/11/2009".
		String dt_start = sdf.format(period.getDay_first());
		String dt_end = sdf.format(period.getDay_last());

		callServiceExchange(dt_start, dt_end);
	}

	private void callServiceExchange(String dt_start, String dt_end) {

		// The resolved parent code is sent as VAL_NM_RQ, the currency id of the request.
		String srv = String.format(DAILY_exchange, dt_start, dt_end, currency_ParentCode);

		try {
			URL url = new URL(srv);

			URLConnection con = url.openConnection();

			InputStream is = con.getInputStream();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the bank's XML needs no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			saxParser.parse(is, handlerServiceExchange);
			executingExchange = false; // the document was read, whatever its root

		} catch (ParserConfigurationException e) {
			executingExchange = false;
		} catch (IOException e) {
			executingExchange = false;
		} catch (SAXException e) {
			executingExchange = false;
		}
	}

	/**
	 * Each Record start takes its Date from the first attribute and clears nominal and value; the
	 * pair is written once both child texts have been read, in either order.
	 */
	DefaultHandler handlerServiceExchange = new DefaultHandler() {

		String	date		= null;
		String	nominal		= null;
		String	value		= null;

		boolean	t_nominal	= false;
		boolean	t_value		= false;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if (qName.equalsIgnoreCase(TAG_record)) {

				// Only the first attribute is checked; if it is not Date, date keeps the previous
				// record's value.
				if (attributes.getLocalName(0).equalsIgnoreCase(TAG_date)){
					date = attributes.getValue(0);
				}

				nominal = 	null;
				value 	=	null;
				t_nominal =	false;
				t_value	=	false;

			} else if (qName.equalsIgnoreCase(TAG_nominal)) {
				t_nominal = true;

			} else if (qName.equalsIgnoreCase(TAG_value)) {
				t_value = true;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		throws SAXException {

			// Closing ValCurs, the root element, clears the busy flag before parse returns.
			if (qName.equalsIgnoreCase(TAG_valcurs)) {
				executingExchange = false;
			}
		}

		@Override
		public void characters(char ch[], int start, int length)
		throws SAXException {

			if (t_nominal) {
				t_nominal = false;
				nominal = new String(ch, start, length);
				// Both fields are cleared per Record, so only the second of Nominal and Value to
				// arrive triggers the write, once per record.
				if (nominal != null && value != null){
					addDataToList(date, nominal, value);
				}
			} else if (t_value) {
				t_value = false;
				value = new String(ch, start, length);
				if (nominal != null && value != null){
					addDataToList(date, nominal, value);
				}
			}
		}
	};

	/**
	 * Date "01.11.2009" gives idx 2, then "01", then day 1, then list index 0; value "35,4384"
	 * becomes 35.4384. Month and year are ignored, so the list must already hold an entry for
	 * every day reported. A non-numeric day or nominal throws NumberFormatException.
	 */
	private void addDataToList(String date, String nominal, String value){

		// date format dd.mm.yyyy
		int idx = date.indexOf(POINT);
		String dd = date.substring(0, idx);
		int day = Integer.valueOf(dd);

		// value format 0,0000
		String val = value.replace(COMMA, POINT);

		ExchangeRecord record = list.get(day-1);
		record.setNominal(Integer.valueOf(nominal));
		record.setValue(Float.valueOf(val));
	}

	/**
	 * True from the start of callServiceExchange until its rate request ends or fails, or until no
	 * parent code is found.
	 */
	public boolean isExecuting() {
		return executingExchange;
	}

}
