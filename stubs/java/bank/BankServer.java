// Stand-in for the central bank's XML service (www.cbr.ru/scripts/): XML_valFull.asp and
// XML_dynamic.asp, answered on localhost from a small data file (stubs/bank.csv).
package bank;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BankServer {
	private final List<String[]> currencies = new ArrayList<String[]>(); // ParentCode, ISO_Num_Code, ISO_Char_Code, Nominal
	private final List<String[]> rates = new ArrayList<String[]>(); // Date, then the rate of each currency

	public static void main(String[] args) throws IOException {
		start(Integer.getInteger("weldero.bank.port", 8089), System.getProperty("weldero.bank.data", "stubs/bank.csv"));
	}

	public static HttpServer start(int port, String data) throws IOException {
		BankServer bank = new BankServer();
		for (String line : Files.readAllLines(Paths.get(data))) {
			if (!line.startsWith("#")) (line.startsWith("R") ? bank.currencies : bank.rates).add(line.split(";"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/scripts/XML_valFull.asp", exchange -> bank.send(exchange, bank.valFull()));
		server.createContext("/scripts/XML_dynamic.asp", exchange -> bank.send(exchange, bank.dynamic(exchange.getRequestURI().getRawQuery())));
		server.start();
		return server;
	}

	// The currency list: the codes that ServiceBank matches on
	private String valFull() {
		StringBuilder xml = new StringBuilder("<Valuta name=\"Foreign Currency Market Lib\">");
		for (String[] c : currencies) {
			// Items carry only ID, Nominal, ParentCode and the two ISO codes; the bank's own
			// XML_valFull items also include Name and EngName, which this stub leaves out.
			xml.append(String.format("<Item ID=\"%s\"><Nominal>%s</Nominal><ParentCode>%s</ParentCode>"
				+ "<ISO_Num_Code>%s</ISO_Num_Code><ISO_Char_Code>%s</ISO_Char_Code></Item>", c[0], c[3], c[0], c[1], c[2]));
		}
		return xml.append("</Valuta>").toString();
	}

	// The rates of one currency (VAL_NM_RQ) from date_req1 to date_req2, dd/MM/yyyy
	private String dynamic(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String param : query.split("&")) params.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		SimpleDateFormat request = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat record = new SimpleDateFormat("dd.MM.yyyy");
		try {
			Date from = request.parse(params.get("date_req1"));
			Date to = request.parse(params.get("date_req2"));
			String code = params.get("VAL_NM_RQ");
			StringBuilder xml = new StringBuilder(String.format("<ValCurs ID=\"%s\" DateRange1=\"%s\" DateRange2=\"%s\" name=\"Foreign Currency Market Dynamic\">",
				code, record.format(from), record.format(to)));
			for (int c = 0; c < currencies.size(); c++) {
				if (!currencies.get(c)[0].equals(code)) continue;
				for (String[] day : rates) {
					Date date = record.parse(day[0]);
					if (date.before(from) || date.after(to)) continue;
					xml.append(String.format("<Record Date=\"%s\" Id=\"%s\"><Nominal>%s</Nominal><Value>%s</Value></Record>",
						day[0], code, currencies.get(c)[3], day[c + 1]));
				}
			}
			return xml.append("</ValCurs>").toString();
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}

	private void send(HttpExchange exchange, String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>" + xml).getBytes("windows-1251");
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
