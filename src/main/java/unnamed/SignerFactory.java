/*
 * Returns a new EnvelopeSigner on each call, typed as Signer.
 */
package unnamed;

public class SignerFactory
{
	public static Signer create()
	{
		return new EnvelopeSigner();
	}
}
