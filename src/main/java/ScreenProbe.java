/*
 * A Canvas whose paint draws nothing, plus a static table that maps numbers to the label and value
 * texts of two report entries.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that is never shown: TestRunner reads the screen and pointer details from it.
 * It also holds the labels of the SCREEN and INPUT LIMITS entries.
 */
final class ScreenProbe extends Canvas
{
	protected final void paint(Graphics g)
	{
	}

	/**
	 * Returns the text with the given number. Labels end in ':' and, after the first of an
	 * entry, begin with '\n'; TestRunner turns these into '=' and SEP.
	 */
	static String getText(int id)
	{
		// Any number not listed, such as 0 or 21, gives the empty string. 14 and 15 are the yes/no
		// values, and 46 is "none".
		switch (id)
		{
			case 13: return "Color:";
			case 14: return "yes";
			case 15: return "no";
			case 16: return "\nNumColors:";
			case 17: return "\nScreenSize:";
			case 18: return "\nDoubleBuffered:";
			case 19: return "\nPointerEvents:";
			case 20: return "\nPointerMotionEvents:";
			case 44: return "TextBox.maxSize:";
			case 45: return "\nTextField.maxSize:";
			case 46: return "none";
			default: return "";
		}
	}
}
