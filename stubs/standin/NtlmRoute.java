/*
 * Stand-in for a web page behind NTLM (Windows) authentication, the kind of server that
 * unnamed.NtlmAuthSchemeFactory lets a DefaultHttpClient log in to. It runs the NTLM handshake
 * (a Type 1 message gets a 401 carrying a Type 2 challenge; a Type 3 message is checked) and accepts
 * the NTLMv2 response only when it was made with the user's password from its data file
 * (lines "user=password"). Mount it on any HttpServer path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NtlmRoute implements HttpHandler {

    private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);
    private static final String TARGET = "STANDIN";
    // NEGOTIATE_OEM, REQUEST_TARGET, NEGOTIATE_NTLM, TARGET_TYPE_DOMAIN, NEGOTIATE_TARGET_INFO
    private static final int CHALLENGE_FLAGS = 0x00810206;

    private final Properties users = new Properties();
    /** The challenge sent on each connection, by the client's address and port. */
    private final Map<String, byte[]> challenges = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public NtlmRoute(Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            users.load(in);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String connection = exchange.getRemoteAddress().toString();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] message = null;
        if (auth != null && auth.regionMatches(true, 0, "NTLM ", 0, 5)) {
            try {
                message = Base64.getDecoder().decode(auth.substring(5).trim());
            } catch (IllegalArgumentException e) {
                message = null;
            }
        }
        if (message == null || message.length < 12
                || !Arrays.equals(Arrays.copyOf(message, 8), SIGNATURE)) {
            send(exchange, 401, "NTLM", "Authentication required");
        } else if (message[8] == 1) {
            byte[] challenge = new byte[8];
            random.nextBytes(challenge);
            challenges.put(connection, challenge);
            send(exchange, 401, "NTLM " + Base64.getEncoder().encodeToString(type2(challenge)), "Challenge");
        } else if (message[8] == 3 && accepts(message, challenges.remove(connection))) {
            send(exchange, 200, null, "<html><body>Protected page</body></html>");
        } else {
            send(exchange, 401, "NTLM", "Access denied");
        }
    }

    private static byte[] type2(byte[] challenge) {
        byte[] target = TARGET.getBytes(StandardCharsets.US_ASCII);
        byte[] targetName = TARGET.getBytes(StandardCharsets.UTF_16LE);
        // target info: MsvAvNbDomainName, then MsvAvEOL
        ByteBuffer info = ByteBuffer.allocate(4 + targetName.length + 4).order(ByteOrder.LITTLE_ENDIAN);
        info.putShort((short) 2).putShort((short) targetName.length).put(targetName).putInt(0);
        ByteBuffer out = ByteBuffer.allocate(48 + target.length + info.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(SIGNATURE).putInt(2);
        out.putShort((short) target.length).putShort((short) target.length).putInt(48);
        out.putInt(CHALLENGE_FLAGS).put(challenge).putLong(0);
        out.putShort((short) info.capacity()).putShort((short) info.capacity()).putInt(48 + target.length);
        out.put(target).put(info.array());
        return out.array();
    }

    /** Checks the Type 3 message's NTLMv2 response against the named user's password. */
    private boolean accepts(byte[] type3, byte[] challenge) {
        try {
            byte[] response = field(type3, 20);
            // names come in UTF-16LE when the Type 3 flags announce Unicode, else in the OEM charset
            Charset names = (type3[60] & 1) != 0 ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1;
            String domain = new String(field(type3, 28), names);
            String user = new String(field(type3, 36), names);
            // The user name is looked up exactly as sent, so its case must match the data file,
            // whereas Windows accounts match names without regard to case. The hash below still
            // uppercases the name as NTLMv2 requires.
            String password = users.getProperty(user);
            if (challenge == null || password == null || response.length <= 16) {
                return false;
            }
            byte[] ntHash = md4(password.getBytes(StandardCharsets.UTF_16LE));
            byte[] v2Hash = hmacMd5(ntHash, (user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
            byte[] blob = Arrays.copyOfRange(response, 16, response.length);
            byte[] signed = new byte[8 + blob.length];
            System.arraycopy(challenge, 0, signed, 0, 8);
            System.arraycopy(blob, 0, signed, 8, blob.length);
            return MessageDigest.isEqual(hmacMd5(v2Hash, signed), Arrays.copyOf(response, 16));
        } catch (RuntimeException | GeneralSecurityException e) {
            return false;
        }
    }

    /** The bytes of the security buffer (length, max length, offset) at the given position. */
    private static byte[] field(byte[] message, int at) {
        ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        int length = in.getShort(at) & 0xFFFF;
        int offset = in.getInt(at + 4);
        if (offset < 0 || offset + length > message.length) {
            throw new IllegalArgumentException("bad NTLM field");
        }
        return Arrays.copyOfRange(message, offset, offset + length);
    }

    private static byte[] hmacMd5(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }

    /** MD4 (RFC 1320), which the JDK does not offer as a MessageDigest. */
    static byte[] md4(byte[] input) {
        int length = ((input.length + 8) / 64 + 1) * 64;
        byte[] padded = Arrays.copyOf(input, length);
        padded[input.length] = (byte) 0x80;
        ByteBuffer.wrap(padded).order(ByteOrder.LITTLE_ENDIAN).putLong(length - 8, input.length * 8L);
        int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int[] x = new int[16];
        int[] order3 = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
        int[][] shifts = {{3, 7, 11, 19}, {3, 5, 9, 13}, {3, 9, 11, 15}};
        for (int block = 0; block < length; block += 64) {
            ByteBuffer.wrap(padded, block, 64).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(x);
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 48; i++) {
                int j = i % 16, f, k;
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    k = j;
                } else if (i < 32) {
                    f = ((b & c) | (b & d) | (c & d)) + 0x5a827999;
                    k = (j % 4) * 4 + j / 4;
                } else {
                    f = (b ^ c ^ d) + 0x6ed9eba1;
                    k = order3[j];
                }
                int t = Integer.rotateLeft(a + f + x[k], shifts[i / 16][i % 4]);
                a = d;
                d = c;
                c = b;
                b = t;
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        ByteBuffer digest = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        for (int word : h) {
            digest.putInt(word);
        }
        return digest.array();
    }

    private static void send(HttpExchange exchange, int status, String challenge, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (challenge != null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
