/*
 * Generates 16-byte time-based identifiers. A static block seeds the builder's clock value when
 * the class loads. Each generate call makes a UuidBuilder, which takes a timestamp from the
 * synchronized nextTimestamp and packs it into highBits. lowBits gets random bits, a fixed top bit
 * and the seed, and both halves are written out as big-endian bytes.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

public class UuidGenerator implements UuidProvider
{
	static
	{
		// Runs before any instance exists, so every builder made through generate takes the
		// clockSeed branch.
		UuidBuilder.setClockSeed((int) (System.currentTimeMillis()));
	}

	public byte[] generate()
	{
		UuidBuilder builder = new UuidBuilder();

		return builder.toBytes();
	}

	static class UuidBuilder
	{
		/**
		 * Shared by all builders; only nextTimestamp changes these two, and it holds the class
		 * lock while it does.
		 */
		private static short	sequence			= 0;
		private static short	sameMillisCount		= 0;
		private static int		clockSeed			= -1;
		private static boolean	clockSeeded			= false;
		private static long		startTime			= System.currentTimeMillis();
		private static long		lastTimestamp		= System.currentTimeMillis();
		private static Random	random				= new SecureRandom();
		private static final char[]	hexDigits			=
																{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
								'd', 'e', 'f' };
		private long			lowBits;
		private long			highBits;

		public UuidBuilder()
		{
			initBits();
		}

		static void setClockSeed(int seed)
		{
			clockSeed = seed;
			clockSeeded = true;
		}

		private void initBits()
		{
			long timestamp = nextTimestamp();
			// Timestamp bits 48 to 59 move to bits 0 to 11 and bit 12 is set; timestamp bits 0 to
			// 31 move to the top 32 bits and bits 32 to 47 to bits 16 to 31.
			highBits = ((timestamp & 0xfff000000000000L) >> 48);
			highBits |= (0x1000 | ((0xffffffffL & timestamp) << 32) | ((0xffff00000000L & timestamp) >> 16));
			if (clockSeeded)
			{
				// nextInt(20479) gives 0 to 20478, placed from bit 48 up; Long.MIN_VALUE sets bit
				// 63, and the seed is ORed into the low bits.
				lowBits = (((long) random.nextInt(20479)) << 48) | Long.MIN_VALUE | (clockSeed);
			}
			else
			{
				lowBits = (((long) random.nextInt(20479)) << 48) | Long.MIN_VALUE | (startTime);
			}
		}

		/**
		 * Returns the time in 100-nanosecond units plus a per-millisecond counter; for example, a
		 * sequence of 42 adds 42 units. A new millisecond restarts the counter at a random value
		 * from 0 to 9999, and each further call in that millisecond adds 1, wrapping 9999 to 0.
		 * After 9999 repeat calls in one millisecond it sleeps 1 ms and retries.
		 */
		private static synchronized long nextTimestamp()
		{
			do
			{
				long timestamp = System.currentTimeMillis();
				if (timestamp != lastTimestamp)
				{
					lastTimestamp = timestamp;
					sequence = (short) (Math.random() * 10000.0D);
					sameMillisCount = 0;
				}
				else
				{
					if (sameMillisCount >= 9999)
					{
						try
						{
							Thread.sleep(1L);
						}
						catch (InterruptedException err)
						{
						}
						// Loops back and reads the clock again after the pause.
						continue;
					}
					sameMillisCount = (short) (sameMillisCount + 1);
					sequence = (short) (sequence + 1);
					if (sequence > 9999)
					{
						sequence = 0;
					}
				}
				// 100-nanosecond intervals since 1582-10-15, limited to 60 bits
				return ((timestamp + 12219292800000L) * 10000L + sequence & 0xfffffffffffffffL);
			} while (true);
		}

		/**
		 * highBits fill bytes 0 to 7 and lowBits fill bytes 8 to 15, most significant byte first.
		 */
		public byte[] toBytes()
		{
			byte[] destBuffer = new byte[16];

			int word = (int) lowBits;
			destBuffer[15] = (byte) word;
			destBuffer[14] = (byte) (word >>> 8);
			destBuffer[13] = (byte) (word >>> 16);
			destBuffer[12] = (byte) (word >>> 24);

			word = (int) (lowBits >>> 32);
			destBuffer[11] = (byte) word;
			destBuffer[10] = (byte) (word >>> 8);
			destBuffer[9] = (byte) (word >>> 16);
			destBuffer[8] = (byte) (word >>> 24);

			word = (int) highBits;
			destBuffer[7] = (byte) word;
			destBuffer[6] = (byte) (word >>> 8);
			destBuffer[5] = (byte) (word >>> 16);
			destBuffer[4] = (byte) (word >>> 24);

			word = (int) (highBits >>> 32);
			destBuffer[3] = (byte) word;
			destBuffer[2] = (byte) (word >>> 8);
			destBuffer[1] = (byte) (word >>> 16);
			destBuffer[0] = (byte) (word >>> 24);

			return destBuffer;
		}

		/**
		 * Produces 36 lowercase hex characters in 8-4-4-4-12 groups, highBits first; 45 is the '-'
		 * character.
		 */
		public String toString()
		{
			char[] textBuffer = new char[36];

			int word = (int) lowBits;
			textBuffer[35] = hexDigits[(word & 0xf)];
			textBuffer[34] = hexDigits[(word >>> 4 & 0xf)];
			textBuffer[33] = hexDigits[(word >>> 8 & 0xf)];
			textBuffer[32] = hexDigits[(word >>> 12 & 0xf)];
			textBuffer[31] = hexDigits[(word >>> 16 & 0xf)];
			textBuffer[30] = hexDigits[(word >>> 20 & 0xf)];
			textBuffer[29] = hexDigits[(word >>> 24 & 0xf)];
			textBuffer[28] = hexDigits[(word >>> 28 & 0xf)];

			word = (int) (lowBits >>> 32);
			textBuffer[27] = hexDigits[(word & 0xf)];
			textBuffer[26] = hexDigits[(word >>> 4 & 0xf)];
			textBuffer[25] = hexDigits[(word >>> 8 & 0xf)];
			textBuffer[24] = hexDigits[(word >>> 12 & 0xf)];
			textBuffer[23] = 45;
			textBuffer[22] = hexDigits[(word >>> 16 & 0xf)];
			textBuffer[21] = hexDigits[(word >>> 20 & 0xf)];
			textBuffer[20] = hexDigits[(word >>> 24 & 0xf)];
			textBuffer[19] = hexDigits[(word >>> 28 & 0xf)];
			textBuffer[18] = 45;

			word = (int) highBits;
			textBuffer[17] = hexDigits[(word & 0xf)];
			textBuffer[16] = hexDigits[(word >>> 4 & 0xf)];
			textBuffer[15] = hexDigits[(word >>> 8 & 0xf)];
			textBuffer[14] = hexDigits[(word >>> 12 & 0xf)];
			textBuffer[13] = 45;
			textBuffer[12] = hexDigits[(word >>> 16 & 0xf)];
			textBuffer[11] = hexDigits[(word >>> 20 & 0xf)];
			textBuffer[10] = hexDigits[(word >>> 24 & 0xf)];
			textBuffer[9] = hexDigits[(word >>> 28 & 0xf)];
			textBuffer[8] = 45;

			word = (int) (highBits >>> 32);
			textBuffer[7] = hexDigits[(word & 0xf)];
			textBuffer[6] = hexDigits[(word >>> 4 & 0xf)];
			textBuffer[5] = hexDigits[(word >>> 8 & 0xf)];
			textBuffer[4] = hexDigits[(word >>> 12 & 0xf)];
			textBuffer[3] = hexDigits[(word >>> 16 & 0xf)];
			textBuffer[2] = hexDigits[(word >>> 20 & 0xf)];
			textBuffer[1] = hexDigits[(word >>> 24 & 0xf)];
			textBuffer[0] = hexDigits[(word >>> 28 & 0xf)];

			return new String(textBuffer);
		}
	}
}
