/*
 * Contract for setting the version, key id and IV, then producing signed text.
 */
package unnamed;

public abstract interface Signer
{
	public abstract String sign();

	public abstract void setVersion(int version);

	public abstract void setKeyId(Uuid id);

	public abstract void setIv(Uuid id);
}
