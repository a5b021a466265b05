/*
 * parse reads the whole stream line by line and builds one DownloadItem for each non-blank line,
 * keeping file order and duplicates. An empty stream gives an empty list. The reader, and with it
 * the given stream, is closed on return or on an IOException.
 */
package fontindex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import model.DownloadItem;

/**
 * Reads the font index ("fontsIndex.ttf", fetched from the font server). It is UTF-8 text, one font
 * a line: the font's file name on the server, a comma, the name the font list shows, e.g.
 * <pre>simhei.ttf,SimHei</pre>
 * Blank lines are skipped; a line without a comma shows the file name.
 */
public class FontIndexParser {

	public static ArrayList<DownloadItem> parse(InputStream in) throws IOException {
		ArrayList<DownloadItem> items = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming first makes whitespace-only lines blank and strips spaces around a name
				// without a comma.
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				// Splits at the first comma only, so "a.ttf,Name, Bold" gives file a.ttf and
				// display "Name, Bold"; a leading comma gives an empty file name.
				int comma = line.indexOf(',');
				if (comma < 0) {
					items.add(new DownloadItem(line, line));
				} else {
					items.add(new DownloadItem(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
				}
			}
		}
		return items;
	}
}
