/*
 * Encodes one string holding reserved characters, separators, accented and euro signs. It checks
 * the output's characters, the round trip through URLDecoder, and that encodings of pieces join.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;

import org.junit.Test;

/**
 * ResultEncoder's rules: what the results repository decodes must be what was encoded.
 */
public class ResultEncoderTest
{
	@Test
	public void encoderKeepsEveryCharacterAndPiecesJoin() throws Exception
	{
		// '~' is not kept, so it becomes %7E, which URLDecoder restores.
		String s = "a b&c=d%e+\u001e\u001d\n\u00e9\u20ac~";
		String encoded = ResultEncoder.encode(s);
		assertTrue(encoded, encoded.matches("[A-Za-z0-9%+._*-]*"));
		assertEquals(s, URLDecoder.decode(encoded, "UTF-8"));
		assertEquals(ResultEncoder.encode(s + s), encoded + encoded);
	}
}
