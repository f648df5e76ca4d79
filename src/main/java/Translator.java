/**
 * Translator for one language of the MIDlet, made by TestRunner for "en".
 */
final class Translator
{
	/**
	 * Creates the Translator for the given language code, such as "en".
	 */
	static Translator create(String language)
	{
		// The language argument is ignored; each call returns a new instance.
		return new Translator();
	}
}
