import java.io.InputStream;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;

/**
 * Thread that runs a test of most functions of the J2ME library.
 */
public final class TestRunner extends Thread
{
	/** Separator between the entries of a result string. */
	static final char SEP = '\u001e';

	/**
	 * Create the TestRunner object and store the passed display
	 * object in the built in attribute display variable
	 * Also, store the passed MIDlet in the attribute midlet.
	 * 
	 * @param d	Display object to do UI on
	 * @param m	MIDlet object  for the calibrator
	 */
	public TestRunner(Display d, Calibrator m, boolean fullTest)
	{
		// When true, run also checks the classes listed in /classeso.txt.
		this.fullTest = fullTest;
		midlet = m;
		display = d;
		results = new Vector();
		
		try
		{
			// If this fails, translator stays null.
			this.translator = Translator.create("en");
		}
		catch ( Exception e ) {}
	}
	
	/**
	 * Run the test.  Then, Collect and display the results for
	 * submitting the results to the central repository for
	 * collecting the stats about the phone.
	 */
	public final void run()
	{
		form = new Form("Testing...");
		display.setCurrent(form);
		
		try
		{
			// Each test sits in its own try, so a failure only drops that entry and the later
			// tests still run. Every entry ends with lineSeparator, which the summary below splits
			// on.
			results.addElement(getSystemProperties() + lineSeparator);
			log("getSystemProps() ok");
		}
		catch(Exception e)
		{
		}
		form.append("System Properties\n");
		
		// Class availability
		if(fullTest)
		{
			form.append("Classes\n");
			try
			{
				results.addElement(getClassAvailability() + lineSeparator);
				log("midp basics ok");
			}
			catch(Exception e)
			{
				form.append("err2:"+e.getMessage());
			}
	
	
		}

		form.append("Bluetooth\n");
		try
		{
			results.addElement(getBluetoothInfo() + lineSeparator);
			log("getBluetoothAvailable() ok");
		}
		catch (Exception e)
		{
		}

		form.append("File Properties\n");
		try
		{			
			results.addElement(getFileProperties() + lineSeparator);
			log("getFileProps() ok");
		}
		catch(Exception e)
		{
		}
		
		form.append("Player Types\n");
		try
		{			
			results.addElement(getPlayerTypes() + lineSeparator);
			log("supportedContent() ok");
		}
		catch(Exception e)
		{
		}
		
		// get memory available stats
		form.append("Memory\n");
		try
		{
			results.addElement(getMemoryInfo() + lineSeparator);
			log("Mem() ok");
		}
		catch(Exception e)
		{
		}
			

		// get the 3d libraries available
		form.append("3D\n");
		try
		{
			results.addElement(get3DInfo() + lineSeparator);
			log("get3DAvailable() ok");
		}
		catch (Exception e){
		}
		
		// discover the limits for input from a user.
		form.append("Limits\n");
		try
		{
			results.addElement(getInputLimits() + lineSeparator);
			log("getInputLimits() ok");
		}
		catch (Exception e)
		{
		}
		
		// run the record store test, waiting at most 20 seconds for it
		form.append("RMS Speed (20 secs max)\n");
		try
		{
			RmsTest rs;
			rs = new RmsTest(this);
			rs.start();
			// This polls once a second for up to 20 seconds. On timeout a placeholder is stored
			// and the RmsTest thread is left running.
			int i = 0;
			
			while(rs.rmsResult == null)
			{
				try
				{
					sleep(1000);
				}
				catch (Exception e)	{}
				
				i++;
				System.out.print(i);
				
				if(i == 20)
				{
					if(rs.rmsResult == null)
						rs.rmsResult = "RMS|" + SEP + "Took too long - 20 seconds wait.";
					break;
				}
			}
			// The entry is added once, so a result that arrives after the timeout is not reported.
			results.addElement(rs.rmsResult + lineSeparator);
			log("getRecordStoreSpeed() ok");
		}
		catch (Exception e)
		{
		}
		
		// run the performance test, waiting at most 20 seconds for it
		form.append("Performance (20 secs max)\n");
		try
		{
			SpeedTest st;
			st = new SpeedTest(this);
			st.start();
			int i = 0;
			
			while(st.speedResult == null)
			{
				try
				{
					sleep(1000);
				}
				catch (Exception e) {}
				
				i++;
				System.out.print(i);
				
				if(i == 20)
				{
					if(st.speedResult == null)
						st.speedResult = "SPEED|" + SEP  + "Took too long - 20 seconds wait.";
					break;
				}
			}

			results.addElement(st.speedResult + lineSeparator);
			log(st.speedResult);
		}
		catch (Exception e)
		{
		}
		
		//Collect the protocols the MIDP 2 implementation supports
		form.append("Protocols\n");
		try
		{
			results.addElement(getProtocols() + lineSeparator);
			log("getProts() ok");
		}
		catch (Exception e)
		{
		}
		
		// get screen height and width and display attribs
		form.append("Screen Details\n");
		try
		{
			results.addElement(getScreenDetails() + lineSeparator);
			log("getScreenDetails() ok");
		}
		catch (Exception e)
		{
		}
		// This becomes true only if resumeRequest returns without throwing an Exception.
		boolean pausable = false;
		try {
			midlet.resumeRequest();
			pausable = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		// This is the last entry and has no lineSeparator.
		results.addElement("PAUSABLE|Pausable="+pausable);
		
		Form resultsForm = new Form("Basic Results");
		
		// Vector.toString gives "[e1, e2, ...]". The text before the first "\n" is therefore the
		// system properties entry, which starts with '['.
		String s = results.toString();
		int i = s.indexOf("\n");
		String systemProperties = s.substring(0,i);
		int lineCount = 0;
		String line = "";
		
		// Each chunk up to and including a SEP becomes one form line, and so does the last
		// property, which no SEP follows. In the first chunk, the '[' and tag punctuation are
		// blanked out.
		for(int j=0;j<systemProperties.length();j++){
			char c = systemProperties.charAt(j);
			line += c;
			
			if(c == SEP){
				if(lineCount == 0) {
					line = line.replace(',',' ');
					line = line.replace('[',' ');
					line = line.replace('|',' ');
				}
				resultsForm.append(line+"\n");
				line = "";
				lineCount++;
			}
		}
		resultsForm.append(line+"\n");
		resultsForm.append("\nTo view all stats, click Add Notes >");
		
		// These are stored on the MIDlet because Calibrator.commandAction matches commands by
		// identity. They must exist before resultsForm is shown.
		midlet.backCommand = new Command("Back",Command.BACK,0);
		midlet.addNotesCommand = new Command("Add Notes",Command.OK,0);
		resultsForm.addCommand(midlet.backCommand);
		resultsForm.addCommand(midlet.addNotesCommand);

		resultsForm.setCommandListener(midlet);
		ResultEncoder.encode(results.toString());
		display.setCurrent(resultsForm);

	}

	private void log(String s) {
		System.out.println(s);
	}
	
	/**
	 * Return information about the availability of the classes
	 * listed in the resource /classeso.txt, one digit per class.
	 * 
	 * @return	a string result containing the class availability
	 */
	private String getClassAvailability() throws Exception
	{
		// String used for classes to be identified                                   
		StringBuffer sb = new StringBuffer();
		sb.append("CLASSES|").append(SEP);
		InputStream in = null;
		String s = "";
		try
		{
			// Each LF-terminated line is one class name. CR is blanked and the name trimmed, and a
			// last line with no LF is never checked. One digit, 1 or 0, is appended per line in
			// file order. After an error the digits gathered so far are returned.
			if((in = this.getClass().getResourceAsStream("/classeso.txt")) != null){
				int i;
				
				while((i = in.read()) != -1){
					if(i == '\n')
					{
						s = s.replace('\r',' ');
						s = s.trim();
						try{
							Class.forName(s);
							sb.append("1");
							
						}catch(ClassNotFoundException e) {
							sb.append("0");
						}
						s ="";
						continue;
					}
					else
						s += (char)i;
				}
				in.close();
			}
			else
				form.append("bullshite");
		}
		catch (Exception e)
		{
			form.append("err:"+e.getMessage());
		}
		
		return sb.toString();
	}	

	
	/**
	 * Return information about the availability of Java Bluetooth
	 * and its local device properties
	 * 
	 * @return	a string result containing the Bluetooth info
	 */
	private static String getBluetoothInfo()
	{
		
		String result = "JAVABLUETOOTH|";
		
		String [] properties = {"bluetooth.api.version", "bluetooth.l2cap.receiveMTU.max", 
				"bluetooth.connected.devices.max", "bluetooth.connected.inquiry", "bluetooth.connected.page",
				"bluetooth.connected.inquiry.scan", "bluetooth.connected.page.scan", 
				"bluetooth.master.switch", "bluetooth.sd.trans.max", "bluetooth.sd.attr.retrievable.max"};
		
		try
		{
			// This probe happens before LocalDevice is used. Catching Throwable also covers the
			// class being absent at link time.
			Class.forName("javax.bluetooth.LocalDevice");
			result += SEP + "JavaBluetooth=1";
			
			for ( int i = 0; i < properties.length; i++)
			{
				try
				{
					result += SEP + properties[i] + "=" + LocalDevice.getProperty(properties[i]);
				}
				catch ( Exception e2)
				{
					// A property that throws is recorded with its exception message instead of a
					// value.
					result += SEP + properties[i] + "=" + e2.getMessage();
				}
			}					
		}
		catch (Throwable t)
		{
			result += SEP + "JavaBluetooth=0";
		}
		
		return result;
	}
	
	/**
	 * Return information about the availability of the
	 * Mobile 3D Graphics API
	 * 
	 * @return	a string result containing the 3D info
	 */
	
	private static String get3DInfo()
	{
		String result = "JAVA3D|";
		
		try
		{
			// Catching Throwable means a missing class or a linkage error both report J3D=0.
			Class.forName("javax.microedition.m3g.Graphics3D");
			result += SEP + "J3D=1";
		}
		catch (Throwable t)
		{
			result += SEP + "J3D=0";
		}
		
		return result;
	}
	
	/**
	 * Gets the JVM hardware properties for this platform
	 * 
	 * @return A string of all results found about the platform
	 */
	private String getSystemProperties()
	{
		String s = "SYSTEM PROPERTIES|";		
	
		// get the host type
		platform = System.getProperty("microedition.platform");
	
		//list of system properties to try
		String[] props = new String[] {"microedition.platform","microedition.encoding","microedition.configuration",
				"microedition.profiles","microedition.locale","microedition.io.file.FileConnection.version","file.separator",
				"microedition.pim.version","microedition.commports","microedition.hostname","microedition.platform",
				"microedition.smartcardslots","microedition.location.version","microedition.global.version",
				"microedition.sip.version","microedition.m3g.version","microedition.jtwi.version","microedition.chapi.version",
				"wireless.messaging.sms.smsc","wireless.messaging.mms.mmsc", "supports.video.capture",
				"supports.audio.capture", "supports.recording", "audio.encodings", "video.encodings",
				"video.snapshot.encodings", "streamable.contents", "supports.mixing", "microedition.media.version"
									};
		
		//for each property name contained in "props", run a request to the phone and get the value.
		for (int i = 0; i < props.length; i++)
		{
			try
			{
				// An undefined property is written as "=null".
				s += SEP + props[i] + "=" + System.getProperty(props[i]);
			}
			catch(Exception e)
			{
				s += SEP + props[i] + "=" + e.getMessage()+",";
			}
		}
         
		return s;			
	}

	   /**
     * Gets the JVM properties needed for system access
     * 
     * @return a string of all core file system properties found on the current platform
     */
    private static String getFileProperties()
    {
		String s = "FILE CONNECTION|";		
		
		// String system properties for the phone directories	            
		String [] syProperties = new String [] {"fileconn.dir.photos","fileconn.dir.videos","fileconn.dir.tones",
				"fileconn.dir.memorycard", "fileconn.dir.private", "fileconn.dir.photos.name",
				"fileconn.dir.videos.name","fileconn.dir.tones.name","fileconn.dir.memorycard.name","file.separator"
												};
																			    
		//for each property name contained in "syProperties", run a request to the phone and get the value.
		for (int i = 0; i < syProperties.length; i++)
		{
			try{
				// An undefined property is written as "=null".
				s += SEP + syProperties[i] + "=" + System.getProperty(syProperties[i]);
				
			}
			catch(Exception e)
			{
				s += SEP + syProperties[i] + "=" + e.getMessage()+",";	
				
			}			
		}
      
		return s;
	}
    
	/**
	 * Print the results of all the protocols the MIDP 
	 * implementation supports
	 *
	 */
	private static String getProtocols()
	{
  
		String s = "PROTOCOLS|";		// String holding the information about the Protocols				
                               
		//String array holding the protocols to search for                                 
		String[] protParam = new String[] { "file", "http", "https", "datagram", "socket", "rtp", 
				"rtsp", "comm", "btspp", "sms", "mms", "ssl", "btl2cap",
				"tcpobex", "btgoep", "irdaobex", "cbs", "capture", "phone", 
				"location", "udp", "screen", "ftp" };
                                
		//for each of the protocol names in the protocol array, loop through the array
		//and check with that protocol exists or not
		for (int i = 0; i < protParam.length ; i++)
		{
			//String holding the url name of the protocol
			String protName = protParam[i] + "://localhost";
			
			try {
				Connection c = Connector.open(protName);
				c.close();
				s += SEP + protParam[i] + "=1";
			}
			catch(Exception e)
			{
				s += SEP + protParam[i] + "=" + e.getMessage();
			}
		}
		return s;			
	}
	
	/**
	 * Get all the supported player content types for each
	 * supported protocol.
	 *
	 */
	private static String getPlayerTypes()
	{					
		String s = "SUPPORTED PLAYER FILE TYPES|"; // holds the info about the supported content types
        
		//variables holding the name of the protocol and its corresponding output format            
		String[] protocols = Manager.getSupportedProtocols(null);
		
		//for each protocol name, list the content types
		//supported on the mobile device
		for (int i = 0; i < protocols.length; i++)
			try {	
				String[] mimeTypes = Manager.getSupportedContentTypes(protocols[i]);
		
				for (int j = 0; j < mimeTypes.length; j++)
				{
					// There is one entry per protocol and content type pair, for example
					// "http=audio/x-wav".
					s += SEP + protocols[i] + "=" + mimeTypes[j];
				}					
			}catch (Exception e) 
		{
			s += SEP + protocols[i] + "=" + e.getMessage();
		}					
                     
		return s;
	}
	/**
	 * Retrieves system memory information and returns
	 * a string containing the values.
	 */
	private static String getMemoryInfo()
	{
		// These are byte counts taken at this moment. free is never larger than total.
		return "SYSTEM MEMORY|" + SEP + "total=" + Runtime.getRuntime().totalMemory() + SEP +
		"free=" + Runtime.getRuntime().freeMemory();
	}
	
	/** Color display. */
    private boolean hasColor;

    /** Number of colors. */
    private int colorCount;

    /** Screen width. */
    private int screenWidth;

    /** Screen height. */
    private int screenHeight;

    /** Double buffering support. */
    private boolean doubleBuffered;

    /** Pointer event support. */
    private boolean pointerEvents;

    /** Pointer motion event support. */
    private boolean pointerMotion;
	
	/**
	 * This ends each results entry. The summary in run splits on "\n".
	 */
	String lineSeparator = "\n";
	
	/**
	 * Gets the screen, pointer and default font details.
	 */
	private String getScreenDetails() {

        ScreenProbe sp = new ScreenProbe();
        Font f = Font.getDefaultFont();
        String baselinePos = f.getBaselinePosition() + "";
        String fontHeight = f.getHeight() + "";
        String flash = "false";
		String alpha = "unknown";
		String vibrate = "false";
        // flash, alpha and vibrate are reported as fixed strings, not probed.
        hasColor = display.isColor();
        String yesText = ScreenProbe.getText(14);
        String noText = ScreenProbe.getText(15);
        colorCount = display.numColors();
        screenWidth = sp.getWidth();
        screenHeight = sp.getHeight();
        doubleBuffered = sp.isDoubleBuffered();
        pointerEvents = sp.hasPointerEvents();
        pointerMotion = sp.hasPointerMotionEvents();
        String details = "SCREEN, FLASHLIGHT, VIBRATE|" + SEP + 
        			ScreenProbe.getText(13) + hasColor + ScreenProbe.getText(16) + colorCount + ScreenProbe.getText(17) +
        			screenWidth + "x" + screenHeight + ScreenProbe.getText(18) +
        			((doubleBuffered) ? yesText : noText) + ScreenProbe.getText(19) +
        			((pointerEvents) ? yesText : noText) + ScreenProbe.getText(20) +
        			((pointerMotion) ? yesText : noText)
        			+ SEP
        			+ "font.getBaselinePosition()=" + baselinePos + SEP
        			+ "font.getHeight()=" + fontHeight + SEP
        			+ "display.flashBacklight()=" + flash + SEP
        			+ "display.numAlphaLevels()=" + alpha + SEP
        			+ "display.vibrate()=" + vibrate;
        // ':' and '\n' are rewritten so the probe text fits the key=value, SEP-separated layout.
        details = details.replace(':', '=');
        details = details.replace('\n', SEP);
        
		return details;
	}
	
	/**
	 * Gets the maximum sizes a TextBox and a TextField accept.
	 */
	private String getInputLimits() {
		String none = ScreenProbe.getText(46);
		String textBox = "";
        // 51200 characters are requested. getMaxSize gives what the device actually granted. For
        // example, a device capping at 5000 reports 5000, while one granting the full 51200
        // reports text 46.
        final int max = 50 * 1024;
        TextBox tb = new TextBox("", null, max, TextField.ANY);
        int actual = tb.getMaxSize();
		
		if (max - actual != 0) {
			textBox = actual + "";
		} else {
			textBox = none;
		}
        TextField tf = new TextField("", null, max, TextField.ANY);
        int actual2 = tf.getMaxSize();
        String textField = "";
		if (max - actual2 != 0) {
			textField = actual2 + "";
		} else {
			textField = none;
		}
		String str = "INPUT LIMITS|"+SEP+ScreenProbe.getText(44) + textBox + ScreenProbe.getText(45) + textField;
		// ':' and '\n' are rewritten the same way as in getScreenDetails.
		str = str.replace(':', '=');
		str = str.replace('\n', SEP);
		return str;
	}

	private Display display;
	Calibrator midlet;
	Vector results = null;	
    Form form = null;
    boolean fullTest;
    /**
     * This is replaced by getSystemProperties, possibly with null.
     */
    String platform = "n";
    Translator translator;
}
