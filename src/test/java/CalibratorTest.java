/*
 * JUnit tests that boot the Calibrator MIDlet headless in MicroEmulator before each test, with an
 * HTTP server on a free localhost port as the results endpoint. boot copies Calibrator.jad with
 * Results-URL pointed at that server, starts the emulator and waits for the Main Menu. Tests then
 * call commandAction directly and use waitFor, since screens change asynchronously. The server
 * keeps the last request body in received and replies "got N bytes", so the post tests can check
 * both the shown reply and the encoded fields; stopServer frees the port after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the MIDlet's jobs in MicroEmulator without a window, driving Calibrator.commandAction
 * as the phone's keys would, with the JAD's Results-URL pointed at a server on localhost.
 */
public class CalibratorTest
{
	HttpServer server;
	/**
	 * This is volatile because the server's handler thread writes it while the test thread reads
	 * it.
	 */
	volatile String received;
	Calibrator midlet;

	@Before
	public void boot() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The body is decoded as US-ASCII because the encoded form holds only ASCII, so
			// received.length() is also its byte count.
			received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
			byte[] reply = ("got " + received.length() + " bytes").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		String jad = new String(Files.readAllBytes(Paths.get("Calibrator.jad")), StandardCharsets.UTF_8);
		File testJad = File.createTempFile("calibrator", ".jad");
		testJad.deleteOnExit();
		// In the regex, ".*" stops at the line end, so only the Results-URL value is replaced. If
		// the JAD has no such line, the copy is unchanged.
		Files.write(testJad.toPath(), jad.replaceAll("Results-URL: .*",
				"Results-URL: http://localhost:" + server.getAddress().getPort() + "/results").getBytes(StandardCharsets.UTF_8));
		// The cast on the next line needs the MIDlet loaded by the same class loader as this
		// test's Calibrator; a class from another loader would fail the cast.
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", testJad.getPath(), "Calibrator" });
		midlet = (Calibrator) MIDletBridge.getCurrentMIDlet();
		waitFor("Main Menu");
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits for the screen with this title: the emulator shows screens asynchronously. */
	Displayable waitFor(String title) throws InterruptedException
	{
		// This tries up to 200 times at 100 ms, about 20 s. The assert after it then reports
		// whichever title was reached.
		for (int i = 0; i < 200 && (current() == null || !title.equals(current().getTitle())); i++)
			Thread.sleep(100);
		assertEquals(title, current().getTitle());
		return current();
	}

	/** Selects an entry of the Main Menu and waits for the test run to end on Basic Results. */
	Form runTest(int entry) throws InterruptedException
	{
		List menu = (List) current();
		// Selecting the entry and then sending SELECT_COMMAND acts as the select key would; join
		// waits at most 60 s for the runner thread.
		menu.setSelectedIndex(entry, true);
		midlet.commandAction(List.SELECT_COMMAND, menu);
		midlet.testRunner.join(60000);
		Form results = (Form) waitFor("Basic Results");
		assertEquals("Back", midlet.backCommand.getLabel());
		assertEquals("Add Notes", midlet.addNotesCommand.getLabel());
		return results;
	}

	/** The entry of the last test run with this tag, or null. */
	String entry(String tag)
	{
		// The first entry whose text begins with the tag and '|' wins. trim drops its trailing
		// line break.
		for (Object e : midlet.testRunner.results)
			if (e.toString().startsWith(tag + "|"))
				return e.toString().trim();
		return null;
	}

	static String text(Form f, int i)
	{
		return ((StringItem) f.get(i)).getText();
	}

	@Test
	public void mainMenuShowsBothTests()
	{
		List menu = (List) current();
		assertEquals("Main Menu", menu.getTitle());
		assertEquals(2, menu.size());
		assertEquals("Start Optimised Test", menu.getString(0));
		assertEquals("Start Basic Test", menu.getString(1));
		assertEquals("Exit", midlet.exitCommand.getLabel());
	}

	@Test
	public void optimisedTestReportsClassesBluetoothScreenAndLimits() throws Exception
	{
		runTest(0);
		int lines = 0;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(Calibrator.class.getResourceAsStream("/classeso.txt"))))
		{
			while (r.readLine() != null)
				lines++;
		}
		assertTrue(entry("CLASSES").matches("CLASSES\\|\u001e[01]{" + lines + "}"));
		assertTrue(entry("JAVABLUETOOTH").contains("\u001ebluetooth.l2cap.receiveMTU.max=2048\u001e"));
		for (String tag : new String[] { "SCREEN, FLASHLIGHT, VIBRATE", "INPUT LIMITS" })
		{
			String e = entry(tag);
			// The labels end in ':', so no ':' may remain. Every field after the tag must be
			// key=value with exactly one '='.
			assertFalse(e, e.contains(":"));
			String[] fields = e.split("\u001e");
			for (int i = 1; i < fields.length; i++)
				assertTrue(e, fields[i].matches("[^=]+=[^=]+"));
		}
		// This is one entry more than the basic run's 12, which has no CLASSES entry.
		assertEquals(13, midlet.testRunner.results.size());
	}

	@Test
	public void basicTestHasNoClassesAndListsEveryProperty() throws Exception
	{
		Form results = runTest(1);
		assertNull(entry("CLASSES"));
		assertEquals(12, midlet.testRunner.results.size());
		// a heading, 29 properties, the hint
		assertEquals(31, results.size());
		// Index 0 is the heading and 30 the hint, so 29 is the last property.
		assertTrue(text(results, 29).startsWith("microedition.media.version="));
	}

	@Test
	public void backReturnsToMainMenu() throws Exception
	{
		Form results = runTest(1);
		midlet.commandAction(midlet.backCommand, results);
		waitFor("Main Menu");
	}

	@Test
	public void exitEndsTheMidletWithoutATestRun() throws Exception
	{
		midlet.commandAction(midlet.exitCommand, current());
		// Exit before any test leaves testRunner null.
		assertNull(midlet.testRunner);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	/** Add Notes, Continue>, "7 Stars", Post Results. */
	void post() throws InterruptedException
	{
		Form results = runTest(1);
		midlet.commandAction(midlet.addNotesCommand, results);
		midlet.commentsBox.setString("Good screen\nSlow keys");
		midlet.commandAction(midlet.continueCommand, midlet.commentsBox);
		Form rating = (Form) waitFor("Phone Rating out of 10");
		// Index 6 is the seventh choice, which the report records as Rating=7.
		midlet.ratingGroup.setSelectedIndex(6, true);
		midlet.commandAction(midlet.postCommand, rating);
	}

	@Test
	public void postSendsReportNotesRatingAndTime() throws Exception
	{
		post();
		Form outcome = (Form) waitFor("Post Results");
		assertEquals("got " + received.length() + " bytes", text(outcome, 0));
		// matches() needs the whole body, so the two fields must come in this order with no
		// further raw '&'.
		Matcher m = Pattern.compile("platform=([^&]*)&data=([^&]*)").matcher(received);
		assertTrue(received, m.matches());
		assertEquals(midlet.testRunner.platform, URLDecoder.decode(m.group(1), "UTF-8"));
		String data = URLDecoder.decode(m.group(2), "UTF-8");
		String head = midlet.testRunner.results.toString() + "\nGood screen\u001dSlow keys\nRating=7\n";
		assertTrue(data, data.startsWith(head));
		assertTrue(data, data.substring(head.length()).matches("\\d{13}"));
	}

	@Test
	public void postWithNothingListeningShowsTheErrorAndBackGoesToMainMenu() throws Exception
	{
		// With the server stopped, the connection is refused, and the exception text appears after
		// "Post failed: ".
		server.stop(0);
		post();
		Form outcome = (Form) waitFor("Post Results");
		assertTrue(text(outcome, 0), text(outcome, 0).startsWith("Post failed: ") && text(outcome, 0).contains("Connection refused"));
		midlet.commandAction(midlet.backCommand, outcome);
		waitFor("Main Menu");
	}
}
