/*
 * Tests three helpers with the default time zone changed: the UTC timestamp, the Base64 credential
 * XML token, and DateUtils' local-zone formatting and parsing. restoreZone puts back the zone
 * captured when JUnit created the test instance, so a zone set by one test does not leak into
 * others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The UTC timestamp, the credential token, and DateUtils. */
public class CredentialTokenGeneratorTest {

    /**
     * Captured when JUnit constructs the instance for each test, which is before the test body
     * changes the zone.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    private static String utc(long time) {
        // HH is the 24-hour field, so 13:05 prints as 13 rather than 01.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    @Test
    public void timestampIsUtcOnA24HourClockWhateverTheLocalZone() {
        // A half-hour offset far from UTC makes any use of the local zone show up in the stamp.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-09:30"));
        long before = System.currentTimeMillis();
        String stamp = CredentialTokenGenerator.getUtcTimestamp();
        long after = System.currentTimeMillis();
        // The second can tick between the two clock reads, so the stamp may match either bound.
        assertTrue(stamp, stamp.equals(utc(before)) || stamp.equals(utc(after)));
    }

    @Test
    public void tokenIsTheBase64OfTheEscapedCredentialXml() {
        String token = CredentialTokenGenerator.buildCredentialXml("ann", "p<&>", "CORP");
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><cred><u>ann</u><p>p&lt;&amp;&gt;</p><d>CORP</d></cred>",
                new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
        // An empty password yields an empty string instead of a token.
        assertEquals("", CredentialTokenGenerator.buildCredentialXml("ann", "", "CORP"));
    }

    @Test
    public void dateUtilsFormatsAndParsesInTheLocalZone() throws ParseException {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // 2024-03-01T00:00:00Z is 05:30 on that day at GMT+05:30
        assertEquals("01.03.2024 05:30", DateUtils.formatDate(1709251200000L, "dd.MM.yyyy HH:mm"));
        // Parsing the same text at +05:30 gives back the original instant, 1709251200000.
        assertEquals(1709251200000L, DateUtils.parseDate("01.03.2024 05:30", "dd.MM.yyyy HH:mm").getTime());
    }
}
