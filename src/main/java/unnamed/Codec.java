/*
 * Converts between byte arrays and lowercase hex text with two characters per byte. Also writes
 * integers into a buffer, most significant byte first, with writeInt made of two writeShort calls.
 */
package unnamed;

/**
 * Hex text for byte arrays and big-endian writes into a buffer.
 */
public class Codec
{
	private static final char[]	hexDigits	= "0123456789abcdef".toCharArray();

	public static byte[] toBytes(String hex)
	{
		if (hex == null)
		{
			return null;
		}
		// An odd trailing character is dropped: "abc" has length 3, so one byte, 0xab.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String toText(byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}
		char[] text = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Shift and mask take the high nibble, so byte -1 gives "ff".
			text[2 * i] = hexDigits[(bytes[i] >>> 4) & 0xf];
			text[2 * i + 1] = hexDigits[bytes[i] & 0xf];
		}
		return new String(text);
	}

	public static void writeByte(int value, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) value;
	}

	public static void writeShort(int value, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) (value >>> 8);
		buffer[offset + 1] = (byte) value;
	}

	public static void writeInt(int value, byte[] buffer, int offset)
	{
		// 0x01020304 at offset 0 fills bytes 01 02 03 04.
		writeShort(value >>> 16, buffer, offset);
		writeShort(value, buffer, offset + 2);
	}
}
