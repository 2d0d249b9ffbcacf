package unnamed;

/**
 * Lays an envelope out as bytes: MAGIC, version (2 bytes), key id length (1) and key id, iv length
 * (1) and iv.
 */
public class EnvelopeEncoder
{
	public static byte[] encode(Envelope envelope)
	{
		// A null key id or iv is written as length 0 with no bytes after it.
		byte[] keyId = envelope.getKeyIdBytes() == null ? new byte[0] : envelope.getKeyIdBytes();
		byte[] iv = envelope.getIv() == null ? new byte[0] : envelope.getIv();
		int magic = Constants.MAGIC.length;
		// The 4 extra bytes are 2 for the version plus one length byte each for key id and iv.
		// With a 4-byte MAGIC, a 3-byte key id and a 16-byte iv the buffer is 27 bytes.
		byte[] buffer = new byte[magic + 4 + keyId.length + iv.length];

		System.arraycopy(Constants.MAGIC, 0, buffer, 0, magic);
		Codec.writeShort(envelope.getVersion(), buffer, magic);
		// A single length byte holds values 0 to 255.
		Codec.writeByte(keyId.length, buffer, magic + 2);
		System.arraycopy(keyId, 0, buffer, magic + 3, keyId.length);
		Codec.writeByte(iv.length, buffer, magic + 3 + keyId.length);
		System.arraycopy(iv, 0, buffer, magic + 4 + keyId.length, iv.length);

		return buffer;
	}
}
