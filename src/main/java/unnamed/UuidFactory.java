/*
 * Wraps either freshly generated bytes or a given string as a UuidValue.
 */
package unnamed;

public class UuidFactory
{
	private static UuidProvider	provider	= new UuidGenerator();

	public static Uuid newUuid()
	{
		return new UuidValue(provider.generate());
	}

	public static Uuid fromString(String text)
	{
		return new UuidValue(text);
	}
}
