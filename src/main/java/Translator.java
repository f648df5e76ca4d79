/**
 * Translator for one language of the MIDlet, made by TestRunner for "en".
 */
final class Translator
{
	/** The language code, such as "en". */
	String language;

	/**
	 * Creates the Translator for the given language code.
	 */
	static Translator create(String language)
	{
		Translator t = new Translator();
		t.language = language;
		return t;
	}
}
