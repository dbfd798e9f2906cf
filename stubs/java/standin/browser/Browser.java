/*
 * Stand-in for a web browser, the host program that the browser launcher library
 * (edu.stanford.ejalbert BrowserLauncher2) starts to show a page (package standin.browser). It is
 * started as a browser is, with the URL to show, by stubs/bin/standin-browser, which the library
 * finds on PATH by the name in its Linux configuration
 * (stubs/resources/edu/stanford/ejalbert/launching/misc/linuxUnixConfig.properties).
 *
 * It fetches the page at the URL (host names resolve through -Djdk.net.hosts.file, so the web
 * stand-in answers) and appends one line to its history, browser-history.txt in the folder it is
 * started in (the program's working folder): the URL, a tab, the HTTP status and the page's
 * length in bytes, or, if the server could not be reached, the error. It then exits 0, as a
 * browser that has shown a page, or an error page, does.
 *
 * Start: java standin.browser.Browser URL
 */
package standin.browser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class Browser {

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java standin.browser.Browser URL");
			System.exit(2);
		}
		String shown;
		try {
			HttpURLConnection page = (HttpURLConnection) new URL(args[0]).openConnection();
			int status = page.getResponseCode();
			try (InputStream in = status < 400 ? page.getInputStream() : page.getErrorStream()) {
				shown = status + "\t" + (in == null ? 0 : in.readAllBytes().length);
			}
		} catch (IOException e) {
			shown = String.valueOf(e);
		}
		Files.write(Paths.get("browser-history.txt"), (args[0] + "\t" + shown + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
