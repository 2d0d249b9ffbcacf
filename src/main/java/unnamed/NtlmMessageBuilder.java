package unnamed;

import java.io.IOException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.util.EncodingUtils;

final class NtlmMessageBuilder {

	private byte[] buffer;
	private int position = 0;
	private String charsetName = "ASCII"; 

	private static int toUnsigned(byte b) {
		return b & 0xFF;
	}
	
	private static int readLittleEndianInt(byte[] buffer) {
		int byteCount = buffer.length;
		int result = toUnsigned(buffer[0]);

		for (int intCopy = 1; intCopy < byteCount; intCopy++)
			result += (toUnsigned(buffer[intCopy])) << (intCopy * 8);
		
		return result;
	}
	
	private String encodeBuffer() {
		byte[] bBuffer;

		if (buffer.length > position) {
			bBuffer = new byte[position];
			
			for (int intCopy = 0; intCopy < position; intCopy++)
				bBuffer[intCopy] = buffer[intCopy];
		}

		else bBuffer = buffer;

		return Base64.encodeBase64String(bBuffer);
	}
	
	private void allocateBuffer(int bufferSize) {
		buffer = new byte[bufferSize];
		position = 0;
	}

	private void writeByte(byte byteToWrite) {
		buffer[position] = byteToWrite;
		position++;
	}
	
	private void writeBytes(byte[] bytesToWrite) {
		
		// Overwrites the target array (buffer).
		for (int intCopy = 0; intCopy < bytesToWrite.length; intCopy++) {
			buffer[position] = bytesToWrite[intCopy];
			position++;
		}
	}

	private byte[] encodeShortLe(int shortToEncode) {
		String sHex;
		byte[] encodedShort = new byte[2];

		sHex = Integer.toString(shortToEncode, 16);

		while (sHex.length() < 4) sHex = '0' + sHex;

		String s1stByte = sHex.substring(2, 4);
		String s2ndByte = sHex.substring(0, 2);

		encodedShort[0] = (byte) Integer.parseInt(s1stByte, 16);
		encodedShort[1] = (byte) Integer.parseInt(s2ndByte, 16);

		return encodedShort;
	}
	
	private byte[] extractTargetInfo(String type2Msg) throws IOException{
		byte[] msg2Bytes = Base64.decodeBase64(EncodingUtils.getBytes(type2Msg,"ASCII"));
		if (msg2Bytes.length < 48) throw new IOException("Invalid NTLM type 2 message.");
		byte[] targetInfoTagBytes = { msg2Bytes[40], msg2Bytes[41] };
		byte[] targetInfoOffsetBytes = { msg2Bytes[44], msg2Bytes[45], msg2Bytes[46], msg2Bytes[47] };
		int targetInfoTag = readLittleEndianInt(targetInfoTagBytes);
		int targetInfoOffset = readLittleEndianInt(targetInfoOffsetBytes);
		if (targetInfoOffset < 0 || targetInfoOffset > msg2Bytes.length - targetInfoTag)
			throw new IOException("Invalid NTLM type 2 message.");
		byte[] temp = new byte[targetInfoTag];
		for (int intCopy = 0; intCopy < targetInfoTag; intCopy++)
			temp[intCopy] = msg2Bytes[intCopy + targetInfoOffset];
		
	    return temp;
	}
	
	public String buildType1Message(String domain, String hostname) {
		byte[] bDomain = EncodingUtils.getBytes(domain, "ASCII");
		byte[] bHostname = EncodingUtils.getBytes(hostname, "ASCII");
		
		// +32 because starting position of our Domain String is after the static 32-byte buffer.
		int bufferSize = 32 + bDomain.length + bHostname.length;
		allocateBuffer(bufferSize);
		
		writeBytes(EncodingUtils.getBytes("NTLMSSP", "ASCII"));
		writeByte((byte) 0);				// NTLMSSP Signature (8 bytes)

		writeByte((byte) 1);				// Type1 (4 bytes)
		writeByte((byte) 0);				// Type1
		writeByte((byte) 0);				// Type1
		writeByte((byte) 0);				// Type1
		
		writeByte((byte) 6);				// Flags (4 bytes)
		writeByte((byte) 82);				// Flags
		writeByte((byte) 0);				// Flags
		writeByte((byte) 0);				// Flags

		byte[] bLengthHostname = encodeShortLe(bHostname.length);

		writeByte(bLengthHostname[0]);		// Hostname (2 bytes) -- Length
		writeByte(bLengthHostname[1]);		// Hostname
		writeByte(bLengthHostname[0]);		// Hostname -- MaxLength
		writeByte(bLengthHostname[1]);		// Hostname

		byte[] bHostnameOffset = encodeShortLe(bDomain.length + 32);

		writeByte(bHostnameOffset[0]);		// Hostname Offset (4 bytes)
		writeByte(bHostnameOffset[1]);		// Hostname Offset
		writeByte((byte) 0);				// Hostname Offset
		writeByte((byte) 0);				// Hostname Offset

		byte[] bLengthDomain = encodeShortLe(bDomain.length);

		writeByte(bLengthDomain[0]);		// Domain (2 bytes) -- Length
		writeByte(bLengthDomain[1]);		// Domain
		writeByte(bLengthDomain[0]);		// Domain -- MaxLength
		writeByte(bLengthDomain[1]);		// Domain

		byte[] bDomainOffset = encodeShortLe(32);

		writeByte(bDomainOffset[0]);		// Domain Offset (4 bytes)
		writeByte(bDomainOffset[1]);		// Domain Offset
		writeByte((byte) 0);				// Domain Offset
		writeByte((byte) 0);				// Domain Offset

		writeBytes(bDomain);
		writeBytes(bHostname);
		
		return encodeBuffer();
	}

	public final String buildType3Message(String challengeMsg, String username, String password, String hostname, String domain) throws Exception {
		// Received a null type 2 response from the remote server.
		if ((challengeMsg == null) || (challengeMsg.trim().equals(""))) return buildType1Message(hostname, domain);
		
		byte[] serverChallenge = extractServerChallenge(challengeMsg);
		byte[] targetInfo = extractTargetInfo(challengeMsg);
		
		return buildNtlmv2Type3Message(username, password, hostname, domain, serverChallenge, targetInfo);
	}
	
	public String buildNtlmv2Type3Message(String username, String password, String hostname, String domain, byte[] nonce, byte[] targetInfo) throws Exception {
		byte[] clientNonce = new byte[8];
		new SecureRandom().nextBytes(clientNonce);
		byte[] ntlmv2Response = NtlmV2Crypto.computeNtlmv2Response(domain, username, password, targetInfo, nonce, clientNonce);

		if (ntlmv2Response == null)	throw(new Exception("Unable to create type3 NTML response."));
		
		// Build responses.
		int responseLength = ntlmv2Response.length;

		int lengthLmResponse = 24;			// Assume LM response/challenge is blank.
		
		// Hostname and Domain uses BE ASCII regardless of charset set.
		String dom = domain.toUpperCase();
		String host = hostname.toUpperCase();
		
		byte[] bDomain = EncodingUtils.getBytes(dom, "ASCII");
		byte[] bHostname = EncodingUtils.getBytes(host, "ASCII");

		byte[] bUsername = EncodingUtils.getBytes(username, charsetName);
		
		int lengthDomain = bDomain.length;
		int lengthHostname = bHostname.length;
		int lengthUsername = bUsername.length;

		// Offsets and lengths (incrementally adjusted based on NTLMV2 response size).
		int offsetUserName = 64 + lengthDomain;
		int offsetDomain = 64;
		int offsetHostname = 64 + lengthDomain + lengthUsername;
		int offsetLmResponse = 64 + lengthDomain + lengthUsername + lengthHostname;
		int offsetNtlmv2Response = 64 + lengthDomain + lengthUsername + lengthHostname + lengthLmResponse;

		int lengthSessionKey = 0;

		int typeMsg3Length = responseLength + 64 + lengthLmResponse + lengthDomain + lengthUsername + lengthHostname + lengthSessionKey;
		allocateBuffer(typeMsg3Length);
		
		writeBytes(EncodingUtils.getBytes("NTLMSSP", "ASCII"));
		writeByte((byte) 0);				// NTLMSSP Signature (8 bytes)

		writeByte((byte) 3);				// NTLM Message Type (4 bytes)
		writeByte((byte) 0);				// NTLM Message Type
		writeByte((byte) 0);				// NTLM Message Type
		writeByte((byte) 0);				// NTLM Message Type

		writeBytes(encodeShortLe(lengthLmResponse));		// LM Response (8 bytes)
		writeBytes(encodeShortLe(lengthLmResponse));		// LM Response
		writeBytes(encodeShortLe(offsetLmResponse));
		writeByte((byte) 0);				// LM Response Offset
		writeByte((byte) 0);				// LM Response Offset

		writeBytes(encodeShortLe(ntlmv2Response.length));	// NTLM Response (8 bytes)
		writeBytes(encodeShortLe(ntlmv2Response.length));	// NTLM Response
		writeBytes(encodeShortLe(offsetNtlmv2Response));
		writeByte((byte) 0);				// NTLM Response Offset
		writeByte((byte) 0);				// NTLM Response Offset

		writeBytes(encodeShortLe(lengthDomain)); 			// Domain (8 bytes)
		writeBytes(encodeShortLe(lengthDomain));			// Domain
		writeBytes(encodeShortLe(offsetDomain));
		writeByte((byte) 0);				// Domain Offset
		writeByte((byte) 0);				// Domain Offset
		
		writeBytes(encodeShortLe(lengthUsername));			// Username (8 bytes)
		writeBytes(encodeShortLe(lengthUsername));			// Username
		writeBytes(encodeShortLe(offsetUserName));

		writeByte((byte) 0);				// Username Offset
		writeByte((byte) 0);				// Username Offset

		writeBytes(encodeShortLe(lengthHostname));			// Hostname (8 bytes)
		writeBytes(encodeShortLe(lengthHostname));			// Hostname
		writeBytes(encodeShortLe(offsetHostname));
		writeByte((byte) 0);				// Hostname Offset
		writeByte((byte) 0);				// Hostname Offset

		// Session key length and offset (8 bytes)
		writeBytes(encodeShortLe(lengthSessionKey));
		writeBytes(encodeShortLe(lengthSessionKey));
		writeBytes(encodeShortLe(typeMsg3Length));
		writeByte((byte) 0);				// Session Key Offset
		writeByte((byte) 0);				// Session Key Offset

		writeByte((byte) 6);				// Flags (4 bytes): OEM, as the names are written in ASCII
		writeByte((byte) -126);				// Flags
		writeByte((byte) -120);				// Flags
		writeByte((byte) -96);				// Flags

		writeBytes(bDomain);
		writeBytes(bUsername);
		writeBytes(bHostname);
		
		for (int intCopy = 0; intCopy < lengthLmResponse; intCopy++)
			writeByte((byte) 0);

		writeBytes(ntlmv2Response);
		
		return encodeBuffer();
	}

	public byte[] extractServerChallenge(String type2Msg) throws IOException {
		byte[] msg2Bytes = Base64.decodeBase64(EncodingUtils.getBytes(type2Msg,"ASCII"));
		if (msg2Bytes.length < 32) throw new IOException("Invalid NTLM type 2 message.");
		byte[] serverChallenge = new byte[8];

		for (int intCopy = 0; intCopy < 8; intCopy++)
			serverChallenge[intCopy] = msg2Bytes[intCopy + 24];
		
	    return serverChallenge;
	}
}
