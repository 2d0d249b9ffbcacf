package unnamed;

/**
 * Source of raw 16-byte ids for UuidFactory.
 */
public interface UuidProvider
{
	byte[] generate();
}
