/*
 * Stand-in for the central results repository, which can't be had here: a small working
 * replacement that takes Calibrator's posts. Run it with `java stubs/ResultServer.java [port]`
 * (default 8080); it listens on 127.0.0.1 only. Each POST's form fields (platform, data) are
 * decoded, the report is appended to results.txt in the working folder and printed, and the
 * reply names the platform, the number of entries and the rating that came in.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ResultServer
{
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String reply;
			int status = 200;
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				status = 405;
				reply = "POST a report here";
			}
			else
			{
				Map<String, String> fields = new HashMap<>();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
				for (String pair : body.split("&"))
				{
					int eq = pair.indexOf('=');
					if (eq > 0)
						fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				String platform = fields.getOrDefault("platform", "null");
				String data = fields.getOrDefault("data", "");
				// The report's entries each end in a line break; notes, rating and time follow them.
				String[] lines = data.split("\n");
				String rating = "none";
				for (String line : lines)
					if (line.startsWith("Rating="))
						rating = line.substring("Rating=".length());
				String record = "platform=" + platform + "\n" + data + "\n----\n";
				try (Writer w = new FileWriter("results.txt", StandardCharsets.UTF_8, true))
				{
					w.write(record);
				}
				System.out.print(record);
				reply = "Stored report " + Math.max(0, lines.length - 3) + " entries from " + platform + ", rating " + rating + "/10";
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(bytes);
			}
		});
		server.start();
		System.out.println("ResultServer listening on http://127.0.0.1:" + port + "/");
	}
}
