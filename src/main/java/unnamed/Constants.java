/*
 * Shared fixed values: a four-byte marker and a charset name.
 */
package unnamed;

public class Constants
{
	public static final byte[]	MAGIC		=
													{ 0x2a, 0x54, 0x48, 0x2a };
	public static final String	CHARSET	= new String("UTF-8");
}
