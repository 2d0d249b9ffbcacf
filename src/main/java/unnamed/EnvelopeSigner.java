/*
 * Gathers settings on one owned Envelope and signs by encoding that envelope and turning the bytes
 * into text. The same envelope is kept across calls, so earlier settings carry into later
 * signatures.
 */
package unnamed;

public class EnvelopeSigner implements Signer
{
	protected Envelope	envelope	= null;

	public EnvelopeSigner()
	{
		envelope = new Envelope();
	}

	public String sign()
	{
		byte[] encoded = EnvelopeEncoder.encode(envelope);

		return Codec.toText(encoded);
	}

	public void setVersion(int version)
	{
		envelope.setVersion(version);
	}

	public void setKeyId(Uuid id)
	{
		envelope.setKeyId(id.getText());
	}

	public void setIv(Uuid id)
	{
		envelope.setIv(id.getBytes());
	}
}
