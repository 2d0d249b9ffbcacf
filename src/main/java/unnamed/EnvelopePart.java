/*
 * Encodes one typed field as a seven-byte header followed by its value.
 */
package unnamed;

import java.io.Serializable;

public class EnvelopePart implements Serializable
{
	private int			id;
	private int			flags;
	private int			type;
	private int			size;
	private byte[]		value;
	private int intValue;
	private String stringValue;

	/**
	 * The buffer is size bytes long, so size counts the header: id at 0, flags at 2, type at 4,
	 * size at 5, value from 7. Types 1 and 3 copy raw bytes, 4 the string in the default charset
	 * and 2 an int; any other type gets only the header.
	 */
	public byte[] encode()
	{
		byte[] buffer = new byte[size];
		Codec.writeShort(id, buffer, 0);
		Codec.writeShort(flags, buffer, 2);
		Codec.writeByte(type, buffer, 4);
		Codec.writeShort(size, buffer, 5);

		if ((type == 1) || (type == 3))
		{
			System.arraycopy(value, 0, buffer, 7, value.length);
		}
		else if (type == 4)
		{
			byte[]tempBuffer = stringValue.getBytes();
			System.arraycopy(tempBuffer, 0, buffer, 7, tempBuffer.length);
		}
		else if (type == 2)
		{
			Codec.writeInt(intValue, buffer, 7);
		}

		return buffer;
	}
}
