package unnamed;

/**
 * Sets version, key id and iv, then sign returns the encoded text.
 */
public abstract interface Signer
{
	public abstract String sign();

	public abstract void setVersion(int paramInt);

	public abstract void setKeyId(Uuid paramUuid);

	public abstract void setIv(Uuid paramUuid);
}
