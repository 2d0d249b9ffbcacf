/*
 * Computes the MD4 digest of a byte array. digest resets the four chaining words and pads the
 * input to a multiple of 64 bytes with its bit length appended. processBlocks then runs three
 * rounds of sixteen steps over each block, adds the results into the chaining words, and emits
 * them as 16 little-endian bytes. The chaining words and the current block are instance fields, so
 * one instance can compute only one digest at a time.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class Md4Digest { 
	
	int[] words;
	
	int hashA = 0x67452301;
	int hashB = 0xefcdab89;
	int hashC = 0x98badcfe;
	int hashD = 0x10325476;
	
	private int ffFunction(int b, int c, int d) {
		return ((b & c) | ((~b) & d));
	}
	
	/**
	 * One round-1 step: adds F of the other three words and block word k to a, then rotates left
	 * by shift using an unsigned right shift OR a left shift; the caller stores the result back
	 * into the register it passed as a.
	 */
	private int ffStep(int a, int b, int c, int d, int k, int shift) {
		int temp = (a + ffFunction(b, c, d) + words[k]);
		a = (temp >>> (32 - shift)) | (temp << shift);
		return a;
	}
	
	/**
	 * Round-2 step with the same shape as ffStep, using the majority function plus a fixed
	 * additive constant.
	 */
	private int ggStep(int a, int b, int c, int d, int k, int shift) {
		int temp = (a + gFunction(b, c, d) + words[k] + 0x5a827999); 
		a = (temp >>> (32 - shift)) | (temp << shift);
		return a;
	}
	
	private int hhStep(int a, int b, int c, int d, int k, int shift) {
		int temp = (a + hFunction(b, c, d) + words[k] + 0x6ed9eba1);
		a = (temp >>> (32 - shift)) | (temp << shift);
		return a;
	} 

	private int gFunction(int b, int c, int d) {
		return ((b & c) | (b & d) | (c & d));
	}
	
	private int hFunction(int b, int c, int d) {
		return (b ^ c ^ d);
	}

	/**
	 * paddingSize is in bytes and excludes the 8 length bytes; the bytes between the 0x80 marker
	 * and the length stay zero from array creation. Example: an empty message gives paddingSize
	 * 56, so bFinal is 64 bytes with 0x80 at index 0.
	 */
	private byte[] padMessage(byte[] msgBytes, int paddingSize) {
		byte[] bFinal = new byte[paddingSize + 8];
		
		for (int intCopy = 0; intCopy < msgBytes.length; intCopy++) bFinal[intCopy] = msgBytes[intCopy];
		
		bFinal[msgBytes.length] = (byte) 0x80;
		
		long msgBitLength = msgBytes.length * 8L;
		
		// Writes the 64-bit bit length least significant byte first: intCopy 0 lands at index
		// length-8 and intCopy 7 at the last index.
		for (int intCopy = 7; intCopy >= 0; intCopy--) {
			long tempToSet;
			
			tempToSet = msgBitLength >> (8 * intCopy);
			tempToSet = tempToSet & 0xFF;
			bFinal[bFinal.length - (8 - intCopy)] = (byte) tempToSet;
		}
		return bFinal;
 	}
	
	private byte[] processBlocks(byte[] bFinal) {
		ByteBuffer bb = ByteBuffer.wrap(bFinal);
		// MD4 reads block words little-endian, and asIntBuffer fixes the view's byte order when it
		// is created, so the order must be set first.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		IntBuffer ib = bb.asIntBuffer();
		
		// Every 64 bytes yield one 16-int block; digest always passes a multiple of 64 bytes, so
		// the inner read never runs past the buffer.
		while (ib.hasRemaining()) {
			words = new int[16];
			
			for (int intCopy = 0; intCopy < 16; intCopy++)
			{
				words[intCopy] = ib.get();
			}

			int a = hashA;
			int b = hashB;
			int c = hashC;
			int d = hashD;

			a = ffStep(a, b, c, d, 0, 3);
			d = ffStep(d, a, b, c, 1, 7);
			c = ffStep(c, d, a, b, 2, 11);
			b = ffStep(b, c, d, a, 3, 19);

			a = ffStep(a, b, c, d, 4, 3);
			d = ffStep(d, a, b, c, 5, 7);
			c = ffStep(c, d, a, b, 6, 11);
			b = ffStep(b, c, d, a, 7, 19);

			a = ffStep(a, b, c, d, 8, 3);
			d = ffStep(d, a, b, c, 9, 7);
			c = ffStep(c, d, a, b, 10, 11);
			b = ffStep(b, c, d, a, 11, 19);

			a = ffStep(a, b, c, d, 12, 3);
			d = ffStep(d, a, b, c, 13, 7);
			c = ffStep(c, d, a, b, 14, 11);
			b = ffStep(b, c, d, a, 15, 19);


			a = ggStep(a, b, c, d, 0, 3);
			d = ggStep(d, a, b, c, 4, 5);
			c = ggStep(c, d, a, b, 8, 9);
			b = ggStep(b,c,d,a,12,13);

			a = ggStep(a, b, c, d, 1, 3);
			d = ggStep(d, a, b, c, 5, 5);
			c = ggStep(c, d, a, b, 9, 9);
			b = ggStep(b, c, d, a, 13, 13);

			a = ggStep(a, b, c, d, 2, 3);
			d = ggStep(d, a, b, c, 6, 5);
			c = ggStep(c, d, a, b, 10, 9);
			b = ggStep(b, c, d, a, 14, 13);

			a = ggStep(a, b, c, d, 3, 3);
			d = ggStep(d, a, b, c, 7, 5);
			c = ggStep(c, d, a, b, 11, 9);
			b = ggStep(b, c, d, a, 15, 13);


			// Round 3 reads the words in the order 0,8,4,12,2,10,6,14,1,9,5,13,3,11,7,15.
			a = hhStep(a, b, c, d, 0, 3);
			d = hhStep(d, a, b, c, 8, 9);
			c = hhStep(c, d, a, b, 4, 11);
			b = hhStep(b, c, d, a, 12, 15);

			a = hhStep(a, b, c, d, 2, 3);
			d = hhStep(d, a, b, c, 10, 9);
			c = hhStep(c, d, a, b, 6, 11);
			b = hhStep(b, c, d, a, 14, 15);

			a = hhStep(a, b, c, d, 1, 3);
			d = hhStep(d, a, b, c, 9, 9);
			c = hhStep(c, d, a, b, 5, 11);
			b = hhStep(b, c, d, a, 13, 15);

			a = hhStep(a, b, c, d, 3, 3);
			d = hhStep(d, a, b, c, 11, 9);
			c = hhStep(c, d, a, b, 7, 11);
			b = hhStep(b, c, d, a, 15, 15);

			// Adding with 32-bit wrapping carries this block's result into the next block.
			hashA += a;
			hashB += b;
			hashC += c;
			hashD += d;
		}
		
		// Each chaining word is emitted low byte first, in the order A, B, C, D; the 0xFF mask
		// cancels the sign extension of the arithmetic shift.
		byte[] bFinalDigest = new byte[16];
		for (int intCopy = 0; intCopy < 4; intCopy++)
			bFinalDigest[intCopy] = (byte) ((hashA >> (8 * intCopy)) & 0xFF);
		
		for (int intCopy = 0; intCopy < 4; intCopy++)
			bFinalDigest[intCopy + 4] = (byte) ((hashB >> (8 * intCopy)) & 0xFF);
		
		for (int intCopy = 0; intCopy < 4; intCopy++)
			bFinalDigest[intCopy + 8] = (byte) ((hashC >> (8 * intCopy)) & 0xFF);
		
		for (int intCopy = 0; intCopy < 4; intCopy++)
			bFinalDigest[intCopy + 12] = (byte) ((hashD >> (8 * intCopy)) & 0xFF);
		
		return bFinalDigest;
	}
	/*
	 * Constructor.
	 * 
	 * MD4 hash is 128 bits long.
	 */
	public Md4Digest() {} 
	
	/*
	 * Perform the MD4 hash on the message m.
	 */
	public byte[] digest(byte[] m) {
		hashA = 0x67452301;
		hashB = 0xefcdab89;
		hashC = 0x98badcfe;
		hashD = 0x10325476;
		
		int inputLength = m.length * 8 + 1;
		int paddingSize = inputLength;
		
		// Rounds the bit count up to 448 mod 512, which leaves 64 bits for the length. The input
		// bits plus one is odd, so it never equals 448 mod 512 exactly. Example: 56 bytes give
		// 449, which is over 448, so paddingSize becomes 960 bits and the padded message is 128
		// bytes.
		if ((paddingSize % 512) < 448) paddingSize = (inputLength + 448 - (paddingSize % 512));
		
		else if ((paddingSize % 512) > 448) paddingSize = (inputLength + 512 + 448 - (paddingSize % 512));
		
		byte[] bFinal = padMessage(m, paddingSize / 8);
		
		bFinal = processBlocks(bFinal);
		
		return bFinal;
	}
}
