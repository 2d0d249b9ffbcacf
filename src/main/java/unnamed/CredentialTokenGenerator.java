/*
 * Produces two independent values for a request: a compact UTC timestamp string, and a Base64
 * string of a small XML document holding user name, password and domain. escapeXml is applied to
 * each field before the XML is assembled by concatenation.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

public class CredentialTokenGenerator {
	/**
	 * Formats the current instant as year, month, day, a literal T, then hours, minutes and
	 * seconds with no separators; the formatter's zone is set to GMT because it would otherwise
	 * use the device default.
	 */
	public static String getUtcTimestamp() {
	    try {
	        Calendar gmtCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	        Date x = gmtCal.getTime();
	        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMdd'T'HHmmss");
	        dateFormat.setTimeZone(gmtCal.getTimeZone());
	        return dateFormat.format(x);
	    } finally {
	    }
	}
	
	/**
	 * Returns an empty string when the user name or password is empty or when anything throws,
	 * such as a null user name; a null domain becomes the text null inside the d element, and the
	 * XML bytes use the platform default charset before Base64 encoding.
	 */
	public static String buildCredentialXml(String userName, String passWord, String domain) {
		String credXml = "";
		String base64Code = "";
		try {
			if (userName.length() > 0 && passWord.length() > 0) {
				String u = "";
				String p = "";
				String d = "";
				
				u = "<u>" + escapeXml(userName) + "</u>";
				p = "<p>" + escapeXml(passWord) + "</p>";
				d = "<d>" + escapeXml(domain) + "</d>";
				
				credXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><cred>" + u + p + d + "</cred>";
		
				base64Code = Base64.encodeBase64String(credXml.getBytes());
			} 
		} catch (Exception ex) {} 
		return base64Code;
	}

	// Escapes XML markup characters so that values cannot alter the document structure.
	private static String escapeXml(String value) {
		if (value == null) return null;
		StringBuilder escaped = new StringBuilder(value.length());
		for (int intCopy = 0; intCopy < value.length(); intCopy++) {
			char ch = value.charAt(intCopy);
			switch (ch) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}
}
