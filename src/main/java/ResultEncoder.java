/**
 * Encodes a report for the post: percent-encoding of its UTF-8 bytes, as for
 * application/x-www-form-urlencoded. Each character is encoded alone, so encoded pieces join
 * into the encoding of the whole.
 */
final class ResultEncoder
{
	/**
	 * HEX.charAt(n) gives the upper-case digit for a nibble 0..15, so a byte of 0xE9 is written as
	 * "%E9".
	 */
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Returns s percent-encoded: letters, digits and "-_.*" stay, space becomes '+', every other
	 * byte becomes %XX.
	 */
	static String encode(String s)
	{
		byte[] bytes;
		try
		{
			// Should UTF-8 be unsupported, the fallback uses the platform's default encoding, so
			// non-ASCII characters may come out as other bytes.
			bytes = s.getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			bytes = s.getBytes();
		}
		// Each byte adds at most three characters, so this capacity is never outgrown.
		StringBuffer sb = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking turns a signed byte into 0..255, so b >> 4 stays within HEX. For example,
			// byte -23 becomes 233, which is written as "%E9".
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0)
				sb.append((char) b);
			else if (b == ' ')
				sb.append('+');
			else
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
		}
		return sb.toString();
	}
}
