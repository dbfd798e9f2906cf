/*
 * Part of the stand-in for a handheld GPS unit (package standin.gps): the input file it is
 * started with, a small text file. Each point is a line "LAT LON TIME ALTITUDE": degrees (north
 * and east positive), an ISO-8601 UTC time such as 2020-06-01T10:00:00Z, metres. Optional lines
 * name the unit and its track:
 *   product ID VERSION NAME     (e.g. "product 130 2.50 eTrex Summit")
 *   track NAME                  (e.g. "track ACTIVE LOG")
 * Blank lines and lines starting with # are skipped. A file with no point lines is an empty track.
 */
package standin.gps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class TrackFile {

	public static class Point {
		public final double latitude, longitude, altitude;
		public final Instant time;

		Point(double latitude, double longitude, Instant time, double altitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.time = time;
			this.altitude = altitude;
		}
	}

	public final List<Point> points = new ArrayList<Point>();
	public int productId;
	public double softwareVersion;
	public String productName;
	public String name;

	public static TrackFile read(Path file) throws IOException {
		TrackFile t = new TrackFile();
		for (String line : Files.readAllLines(file)) {
			String[] f = line.trim().split("\\s+", 4);
			if (f[0].isEmpty() || f[0].startsWith("#"))
				continue;
			if (f[0].equals("product") && f.length == 4) {
				t.productId = Integer.parseInt(f[1]);
				t.softwareVersion = Double.parseDouble(f[2]);
				t.productName = f[3];
			} else if (f[0].equals("track") && f.length > 1) {
				t.name = line.trim().substring("track".length()).trim();
			} else if (f.length == 4) {
				t.points.add(new Point(Double.parseDouble(f[0]), Double.parseDouble(f[1]), Instant.parse(f[2]),
						Double.parseDouble(f[3])));
			} else {
				throw new IOException(file + ": not a track line: " + line);
			}
		}
		if (t.productName == null)
			throw new IOException(file + ": no product line");
		if (t.name == null)
			throw new IOException(file + ": no track line");
		return t;
	}
}
