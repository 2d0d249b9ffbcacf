/*
 * Holds an id as both text and bytes; each constructor derives the missing form through Codec, so
 * both forms are always filled.
 */
package unnamed;

public class UuidValue implements Uuid
{
	private String	text;
	private byte[]	bytes;

	public UuidValue(String text)
	{
		this.text = text;
		bytes = Codec.toBytes(text);
	}

	public UuidValue(byte[] bytes)
	{
		this.bytes = bytes;
		text = Codec.toText(bytes);
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public String getText()
	{
		return text;
	}
}
