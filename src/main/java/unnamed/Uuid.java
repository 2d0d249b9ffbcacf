/*
 * An identifier available both as bytes and as text.
 */
package unnamed;

public abstract interface Uuid
{
	public abstract byte[] getBytes();

	public abstract String getText();
}
