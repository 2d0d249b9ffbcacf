/*
 * Holds the fields and byte sections of an envelope and joins its parts into one byte array. The
 * setters cap the key id at 32 bytes and the IV at 16 bytes. assemble writes each part's encoding
 * back to back into a buffer sized by totalLength.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class Envelope implements Serializable
{
	private int			version			= 0;
	private int			flags			= 0;
	private int			mode			= 0;
	private String		sender			= null;
	private String		receiver		= null;
	private String		subject			= null;
	private String		issuer			= null;
	private String		keyId			= null;
	private String		audience		= null;
	private String		nonce			= null;
	@SuppressWarnings("unused")
	private String		cachedSignature	= null;
	protected int		size			= 0;
	private byte[]		headerBytes		= null;
	private byte[]		bodyBytes		= null;
	private byte[]		trailerBytes	= null;
	private byte[]		signatureBytes	= null;
	private byte[]		keyIdBytes		= null;
	private byte[]		checksumBytes	= null;
	protected byte[]	payloadBytes	= null;
	private int format = 2;
	private byte[] iv = null;
	private int limit = 0;
	private ArrayList parts = new ArrayList();
	private int totalLength = 0;
	private int padding = 0;

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	/**
	 * A null id leaves both the text and byte forms unchanged. The byte form is the first
	 * min(length, 32) bytes of the id in the platform default charset, so a 36-character id yields
	 * 32 bytes while keyId keeps the full text.
	 */
	public void setKeyId(String id)
	{
		if (id != null)
		{
			int len = id.length();
			if (len > 32)
			{
				len = 32;
			}
			keyId = id;
			keyIdBytes = new byte[len];
			System.arraycopy(id.getBytes(), 0, keyIdBytes, 0, len);
		}
	}

	/**
	 * Keeps at most the first 16 bytes, so a 20-byte input loses its last 4; a null input throws.
	 */
	public void setIv(byte[] input)
	{
		int len = input.length;
		if (len > 16)
		{
			len = 16;
		}

		iv = new byte[len];
		System.arraycopy(input, 0, iv, 0, len);
		cachedSignature = null;
	}

	public int getFlags()
	{
		return flags;
	}

	public int getMode()
	{
		return mode;
	}

	public int getSize()
	{
		return size;
	}

	public byte[] getChecksumBytes()
	{
		return checksumBytes;
	}

	public int getFormat()
	{
		return format;
	}

	public byte[] getHeaderBytes()
	{
		return headerBytes;
	}

	public byte[] getBodyBytes()
	{
		return bodyBytes;
	}

	public byte[] getSignatureBytes()
	{
		return signatureBytes;
	}

	public byte[] getKeyIdBytes()
	{
		return keyIdBytes;
	}

	public byte[] getTrailerBytes()
	{
		return trailerBytes;
	}

	public byte[] getIv()
	{
		return iv;
	}

	public byte[] getPayloadBytes()
	{
		return payloadBytes;
	}

	public int getTotalLength()
	{
		return totalLength;
	}

	public int getPadding()
	{
		return padding;
	}

	/**
	 * Parts are written in list order with no separators. totalLength must be at least the sum of
	 * the encoded part lengths or arraycopy throws, and any extra room stays zero.
	 */
	public byte[] assemble()
	{
		int numberOfParts = parts.size();
		byte[] buffer = new byte[totalLength];
		int offset = 0;

		for (int i = 0; i < numberOfParts; i++)
		{
			EnvelopePart part = (EnvelopePart) parts.get(i);
			byte[] partBuffer = part.encode();
			System.arraycopy(partBuffer, 0, buffer, offset, partBuffer.length);
			offset += partBuffer.length;
		}

		return buffer;
	}
}
