/*
 * Turns a string into Java source text for a long array. The first element is a random seed; the
 * others hold the UTF-8 bytes, eight per element, XORed with values from a Random seeded with that
 * seed. toString replays the same Random to restore the text. The fixed text around the literal
 * comes from embedded instances of this class. A restored string ends at its first NUL byte, so
 * input containing a NUL char is rejected.
 */
package bralabex.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 将字符串编码为经随机密钥异或后的 long 数组字面量，并可由该数组还原出原字符串
 */
public class PizzaHut
{
	/**
	 * The charset name is assembled from single chars rather than written as a literal.
	 */
	private final static String UTF8 = new String(new char[] {'U', 'T', 'F', '8'});

	public static String toPizza(String s)
	{
		return toPizza(s, false);
	}

	public static String toPizza(String s, boolean addCommentWithOriginal)
	{
		// A NUL would be read back by toString as the end of the string, so such input is refused
		// with a message restored from the embedded array.
		if (-1 != s.indexOf(0))
		{
			throw new IllegalArgumentException(new PizzaHut(new long[] {
				2598583114197433456L,
				-2532951909540716745L,
				1850312903926917213L,
				-7324743161950196342L,
				3319654553699491298L
			}).toString());
		}
		byte[] encoded;
		try
		{
			encoded = s.getBytes(UTF8);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new AssertionError(ex);
		}
		// The seed is drawn and then set back, so the stream can be restarted exactly from element
		// 0 of the array.
		Random prng = new Random();
		long seed = prng.nextLong();
		prng.setSeed(seed);
		StringBuffer sb = new StringBuffer(new PizzaHut(new long[] {
			8493398096528659281L,
			-6790563870672478605L,
			-357278856664381881L,
			-5140094067262453721L,
			-6442637305306124544L
		}).toString());
		appendHexLiteral(sb, seed);
		// Uses one key per 8-byte chunk, and toLong pads the last chunk with zero bytes. Ten bytes
		// give two chunks, or three elements counting the seed.
		for (int i = 0, n = encoded.length; i < n; i += 8)
		{
			long seekrit = prng.nextLong();
			long unreadable = toLong(encoded, i) ^ seekrit;
			sb.append(", ");
			appendHexLiteral(sb, unreadable);
		}
		sb.append(new PizzaHut(new long[] {
			8537615997973235953L,
			-8335163898578513675L,
			-5920261603186643898L
		}).toString());
		// Without the flag the text ends after the closing fragment. With it, the original string
		// follows further fixed text, with its backslashes and quotes replaced by restored
		// replacement strings.
		if (!addCommentWithOriginal)
		{
			return sb.toString();
		}
		sb.append(new PizzaHut(new long[] {
			8537615997973235953L,
			-8335163898578513675L,
			-5920261603186643898L
		}).toString());
		sb.append(s.replaceAll("\\\\",
			new PizzaHut(new long[] {
				7866777055383403009L,
				-5101749501440392498L
			}).toString()).
			replaceAll("\"",
				new PizzaHut(new long[] {
					-8797265930671803829L,
					-5738757606858957305L
				}).toString()));
		sb.append(new PizzaHut(new long[] {
			-4228881123273879289L,
			1823585417647083411L
		}).toString());
		return sb.toString();
	}

	private static void appendHexLiteral(StringBuffer sb, long l)
	{
		sb.
			append('0').
			append('x').
			append(Long.toHexString(l).toUpperCase()).
			append('L');
	}

	/**
	 * Packs up to eight bytes little-endian, so bytes[off] becomes the lowest byte; positions past
	 * the array end stay zero.
	 */
	private static long toLong(byte[] bytes, int off)
	{
		long result = 0L;
		int i = Math.min(bytes.length, off + 8);
		while (--i >= off)
		{
			result <<= 8;
			result |= bytes[i] & 0xFF;
		}
		return result;
	}

	/**
	 * Inverse of toLong: writes the low byte first and shifts right, stopping at the end of the
	 * array.
	 */
	private static void toBytes(long l, byte[] bytes, int i)
	{
		for (int n = Math.min(bytes.length, i + 8); i < n; ++i)
		{
			bytes[i] = (byte) l;
			l >>= 8;
		}
	}

	private final long[] unreadable;

	public PizzaHut(long[] pepperoni)
	{
		// Cloned so that later changes to the caller's array do not affect this instance.
		pepperoni = pepperoni.clone();
		pepperoni[0] = pepperoni[0];
		this.unreadable = pepperoni;
	}

	@Override
	public String toString()
	{
		int n = this.unreadable.length;
		// Element 0 is the seed, so n elements yield 8*(n-1) bytes.
		byte[] encoded = new byte[8 * (n - 1)];
		long seedValue = this.unreadable[0];
		Random prng = new Random(seedValue);
		for (int i = 1; i < n; ++i)
		{
			long seekrit = prng.nextLong();
			toBytes(this.unreadable[i] ^ seekrit, encoded, 8 * (i - 1));
		}
		String result;
		try
		{
			result = new String(encoded, UTF8);
		}
		catch (java.io.UnsupportedEncodingException ex)
		{
			throw new AssertionError(ex);
		}
		// Zero padding in the last chunk decodes to NUL chars, so the text is cut at the first
		// one.
		if (-1 == (n = result.indexOf(0)))
		{
			return result;
		}
		return result.substring(0, n);
	}
}
