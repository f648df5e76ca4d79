/*
 * Posts a report on its own thread and shows the outcome on a new Form. run builds a form-encoded
 * body from platform and the already-encoded data, opens an HttpConnection to the MIDlet's
 * Results-URL property, writes the body and reads the status. On 200 it reads the whole reply as
 * UTF-8; any other status or any exception becomes a "Post failed: " text instead. In every case
 * the form offers the MIDlet's backCommand, with the MIDlet as listener.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Thread that posts an encoded report to the central results repository, at the address of
 * the JAD attribute Results-URL, and shows the outcome on the MIDlet's display.
 */
final class ResultSender extends Thread
{
	String data;
	String platform;
	Calibrator midlet;

	/**
	 * @param data	the report, already encoded by ResultEncoder
	 * @param platform	microedition.platform's value, possibly null
	 * @param midlet	the MIDlet whose display and backCommand are used
	 */
	ResultSender(String data, String platform, Calibrator midlet)
	{
		this.data = data;
		this.platform = platform;
		this.midlet = midlet;
	}

	/**
	 * Posts platform and data as form fields, then shows the server's reply when it answered
	 * 200, else the status or the error.
	 */
	public final void run()
	{
		String outcome;
		try
		{
			// Only platform is encoded here, since data arrives encoded. String.valueOf turns a
			// null platform into "null", and the body is all ASCII, so getBytes' default encoding
			// doesn't matter.
			byte[] body = ("platform=" + ResultEncoder.encode(String.valueOf(platform)) + "&data=" + data).getBytes();
			HttpConnection c = (HttpConnection) Connector.open(midlet.getAppProperty("Results-URL"));
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.openOutputStream();
			os.write(body);
			os.close();
			int status = c.getResponseCode();
			if (status == HttpConnection.HTTP_OK)
			{
				InputStream is = c.openInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				int i;
				// The reply is read byte by byte until -1, so no Content-Length is needed.
				while ((i = is.read()) != -1)
					reply.write(i);
				is.close();
				outcome = new String(reply.toByteArray(), "UTF-8");
			}
			else
			{
				outcome = "Post failed: HTTP " + status;
			}
			c.close();
		}
		catch (Exception e)
		{
			outcome = "Post failed: " + e.toString();
		}
		// This is built after the try, so success and failure show the same way.
		Form f = new Form("Post Results");
		f.append(outcome);
		f.addCommand(midlet.backCommand);
		f.setCommandListener(midlet);
		Display.getDisplay(midlet).setCurrent(f);
	}
}
