/*
 * Drives a device-survey MIDlet: the main menu starts a TestRunner thread in full or basic mode,
 * and that runner later shows a results form whose Back and Add Notes commands it stores on this
 * object. commandAction then leads the user through a comments box, a ten-step rating form and
 * posting. Posting encodes the runner's results plus the notes and hands them to a ResultSender
 * thread.
 */
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet class for Calibrator
 */
public class Calibrator extends MIDlet implements CommandListener
{
	Command exitCommand;
	Command backCommand;		
	Command postCommand;
	Command addNotesCommand;
	Command continueCommand;

	private List mainMenu;
	String encodedReport;

	TextBox commentsBox;
	TestRunner testRunner;
	ChoiceGroup ratingGroup;

	/**
	 * Sets up the main menu and shows it.
	 */
	public final void startApp()
	{
		mainMenu = new List("Main Menu", List.IMPLICIT, new String[]{ "Start Optimised Test", "Start Basic Test"}, null);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		mainMenu.addCommand(exitCommand);
		mainMenu.setCommandListener(this);
		Display.getDisplay(this).setCurrent(mainMenu);
	}
	
	public final void pauseApp() { 
		}
	
	public final void destroyApp(boolean unconditional) {
		
		Display.getDisplay(this).setCurrent(null); 
	}
	
	public final void commandAction(Command c, Displayable s)
	{
		// Read for every command, but only the last two branches use it; they handle the main
		// menu's implicit selection once no stored command has matched.
		int selectedIndex = mainMenu.getSelectedIndex();
		
		System.out.println(c);
	
		// Commands are matched by identity, so each branch fires only for the exact instance
		// created earlier in this flow.
		if (c == continueCommand)
		{
			Form f = new Form("Phone Rating out of 10");
			String[] labels = new String[10];
			
			for (int i = 0; i < 10; i++)
				labels[i] = String.valueOf(i+1)+" Stars";

			ratingGroup = new ChoiceGroup("Pop-Up", ChoiceGroup.EXCLUSIVE, labels, null);
			f.append(ratingGroup);
			f.addCommand(backCommand);
			postCommand = new Command("Post Results", Command.OK, 1);
			f.addCommand(postCommand);
			f.setCommandListener(this);
			Display.getDisplay(this).setCurrent(f);
		}
		else if (c == addNotesCommand)
		{
			commentsBox = new TextBox("Comments on the Phone","",512, TextField.ANY);
			Ticker t = new Ticker("If you like you can add your own comments on the phone. What do you like and dislike about it? Add your name at the end if you wish.");
			commentsBox.setTicker(t);
			continueCommand = new Command("Continue>",Command.OK,0);
			commentsBox.addCommand(backCommand);
			commentsBox.addCommand(continueCommand);
			commentsBox.setCommandListener(this);
			Display.getDisplay(this).setCurrent(commentsBox);
		}
		else if (c == postCommand)
		{
			// Posting relies on commentsBox, ratingGroup and testRunner having been set by the
			// earlier menu, Add Notes and Continue steps.
			String comments = commentsBox.getString();
			String extraInfo = "";

			extraInfo += "\n";
			// line breaks in the comments become group separators
			extraInfo += comments.replace('\n', '\u001d');
			extraInfo += "\nRating=";
			// The selected index is zero-based, so one is added: "1 Stars" is sent as Rating=1 and
			// "10 Stars" as Rating=10.
			extraInfo += ratingGroup.getSelectedIndex() + 1;
			
			// The timestamp is in milliseconds since the epoch and is appended as the last line of
			// the extra info.
			Date d = new Date();
			extraInfo += "\n";
			extraInfo += d.getTime();

			String encodedExtraInfo = ResultEncoder.encode(extraInfo);

			encodedReport = ResultEncoder.encode(testRunner.results.toString());

			// The encoded results and the encoded notes are concatenated, then sent along with the
			// platform name the runner read.
			ResultSender rs = new ResultSender(encodedReport + encodedExtraInfo, testRunner.platform, this);
			rs.start();
		}
		else if (c == backCommand)
		{
			Display.getDisplay(this).setCurrent(mainMenu);
		}
		else if (c == exitCommand)
		{
			destroyApp(true);
			notifyDestroyed();
		}
		else if (selectedIndex == 1)
		{
			// Index 1 is the basic test, so fullTest is false and the class availability check is
			// skipped.
			testRunner = new TestRunner(Display.getDisplay(this), this, false);
			testRunner.start();
		}
		else if (selectedIndex == 0)
		{
			testRunner = new TestRunner(Display.getDisplay(this), this, true);
			testRunner.start();
		}
	}
}
