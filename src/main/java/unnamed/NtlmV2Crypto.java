/*
 * Computes the NTLMv2 client response. The password's MD4 hash keys an HMAC-MD5 over the
 * uppercased user name plus the target. That key then signs the server nonce joined to a blob
 * carrying a timestamp, the client nonce and the server's target info. The response is the 16-byte
 * HMAC followed by the blob. Strings are encoded as UTF-16LE, and HMAC is built by hand on the
 * platform MD5 digest.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NtlmV2Crypto {
	private static byte[] md4Hash(final String key) {
		Md4Digest md4Hasher = new Md4Digest();
		byte[] temp = md4Hasher.digest(toUnicodeBytes(key));
		return temp;
	}

	/**
	 * Only the user name is uppercased; target is appended exactly as given.
	 */
	private static byte[] ntlmv2Hash(String target, String user, String password) throws NoSuchAlgorithmException {
		byte[] ntlmHash = md4Hash(password);
		return hmacMd5(toUnicodeBytes(user.toUpperCase() + target), ntlmHash);
	}

	public static byte[] computeNtlmv2Response(String target, String user, String password, byte[] targetInfo, byte[] serverNonce, byte[] clientNonce) throws NoSuchAlgorithmException {
		byte[] ntlmv2Hash = ntlmv2Hash(target, user, password);
		return buildNtlmv2Message(ntlmv2Hash, buildV2Blob(targetInfo, clientNonce), serverNonce);
	}

	/**
	 * Widens single-byte text to two bytes per character by putting each byte at an even index and
	 * leaving the odd index zero, so 3 bytes become 6.
	 */
	private static byte[] expandToUtf16Le(byte[] buffer) {
		byte[] temp = new byte[buffer.length * 2];

		for (int intCopy = 0; intCopy < temp.length; intCopy++)
			if (intCopy % 2 == 0)
				temp[intCopy] = buffer[intCopy / 2];
		
		return temp;
	}

	/**
	 * Layout: 4-byte signature, 4 reserved bytes, 8-byte timestamp, client nonce, 4 reserved
	 * bytes, target info, and 4 reserved bytes; with an 8-byte nonce the blob is 32 bytes plus the
	 * target info.
	 */
	private static byte[] buildV2Blob(byte[] targetInfo, byte[] clientNonce) {
		// Blob Signature [32 bits]
		byte[] bSignature = { 1, 1, 0, 0 };

		// Reserved [32 bits]
		byte[] bReserved1 = { 0, 0, 0, 0 };

		// Reserved [32 bits]
		byte[] bReserved2 = { 0, 0, 0, 0 };

		// Reserved [32 bits]
		byte[] bReserved3 = { 0, 0, 0, 0 };
		
		long lApocalyptic = 11644473600000L;
		
		// Adds a fixed millisecond offset to the current time, then multiplies by 10000 so that
		// one unit is 100 nanoseconds.
		long lTimestamp = System.currentTimeMillis() + lApocalyptic;
		lTimestamp *= 10000;
		
		byte[] bTimestamp = new byte[8];
		
		// Stores the timestamp least significant byte first; the unsigned shift fills the vacated
		// high bits with zeros rather than copies of the sign bit.
		for (int iLong = 0; iLong < 8; iLong++) {
			bTimestamp[iLong] = (byte) lTimestamp;
			lTimestamp >>>= 8;
		}
		
		// Build HMAC-MD5 blob.

		byte[] blob = new byte[(bSignature.length + bReserved1.length + bTimestamp.length + clientNonce.length + bReserved2.length + targetInfo.length + bReserved3.length)];

		// Initialize pointer.
		int offset = 0;

		// Signature.
		System.arraycopy(bSignature, 0, blob, offset, bSignature.length);
		offset += bSignature.length;

		// Reserved 1.
		System.arraycopy(bReserved1, 0, blob, offset, bReserved1.length);
		offset += bReserved1.length;

		// Timestamp.
		System.arraycopy(bTimestamp, 0, blob, offset, bTimestamp.length);
		offset += bTimestamp.length;

		// Client nonce.
		System.arraycopy(clientNonce, 0, blob, offset, clientNonce.length);
		offset += clientNonce.length;

		// Reserved 2.
		System.arraycopy(bReserved2, 0, blob, offset, bReserved2.length);
		offset += bReserved2.length;

		// Type2 Message Target Info.
		System.arraycopy(targetInfo, 0, blob, offset, targetInfo.length);
		offset += targetInfo.length;

		// Reserved 3.
		System.arraycopy(bReserved3, 0, blob, offset, bReserved3.length);

		return blob;
	}
	
	private static byte[] buildNtlmv2Message(byte[] v2Hash, byte[] v2Blob, byte[] serverNonce) throws NoSuchAlgorithmException {
		// The HMAC covers the server nonce followed by the blob, so a change to either one changes
		// the response.
		byte[] challengeAndPayload = new byte[serverNonce.length + v2Blob.length];
		
		System.arraycopy(serverNonce, 0, challengeAndPayload, 0, serverNonce.length);
		System.arraycopy(v2Blob, 0, challengeAndPayload, serverNonce.length, v2Blob.length);
		
		byte[] buildMessage = hmacMd5(challengeAndPayload, v2Hash);

		// HMAC-MD5 buffer plus the rest of the blob.
		byte[] ntlmv2Hash = new byte[buildMessage.length + v2Blob.length];

		System.arraycopy(buildMessage, 0, ntlmv2Hash, 0, buildMessage.length);
		System.arraycopy(v2Blob, 0, ntlmv2Hash, buildMessage.length, v2Blob.length);

		return ntlmv2Hash;
	}

	private static byte[] toUnicodeBytes(String msg) {
		return msg.getBytes(StandardCharsets.UTF_16LE);
	}

	/**
	 * Standard HMAC with a 64-byte block. The key is used as given and must be at most 64 bytes;
	 * here it is always a 16-byte digest. A shorter key acts as if zero-padded, because the pads
	 * start filled with 0x36 and 0x5c.
	 */
	private static byte[] hmacMd5(byte[] value, byte[] key) throws NoSuchAlgorithmException {
		byte[] ipad = new byte[64];
		byte[] opad = new byte[64];
		
		// Initialize HMAC pads
		for (int intCopy = 0; intCopy < 64; intCopy++) {
			ipad[intCopy] = (byte) 0x36;
			opad[intCopy] = (byte) 0x5c;
		}
		
		// XOR keys into pads
		for (int intCopy = key.length - 1; intCopy >= 0; intCopy--) {
			ipad[intCopy] ^= key[intCopy];
			opad[intCopy] ^= key[intCopy];
		}
		
		byte[] transformedKey = new byte[value.length + 64];
		
		// transformedKey[] = (inner) ipad + value.
		System.arraycopy(ipad, 0, transformedKey, 0, 64);
		System.arraycopy(value, 0, transformedKey, 64, value.length);
		
		// digest resets the MessageDigest, so the same instance then computes the outer hash.
		MessageDigest md5HashGenerator = MessageDigest.getInstance("MD5");
		byte[] innerMd5Hash = md5HashGenerator.digest(transformedKey);
		
		byte[] outerKey = new byte[64 + innerMd5Hash.length];

		System.arraycopy(opad, 0, outerKey, 0, 64);
		System.arraycopy(innerMd5Hash, 0, outerKey, 64, innerMd5Hash.length);

		return md5HashGenerator.digest(outerKey);
	}
}
