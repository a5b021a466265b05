/*
 * Application-wide font catalogue. getFontNames builds the ordered list, and indexOfFont,
 * getFontName and getTypeface each rebuild it and index into it, so a position only has meaning
 * against the folder's current contents.
 */
package com.weltera.wifiled;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fonts the text can use: the five built-in typefaces of DrawView.setType (0..4), then the font
 * files in the font folder, sorted by name. The folder is read on every call, so a font downloaded
 * meanwhile is in the list.
 */
public class MyApp extends Application {

	/**
	 * BUILT_IN and BUILT_IN_TYPEFACES are parallel: entry i of one names entry i of the other, so
	 * both must change together.
	 */
	private static final String[] BUILT_IN = { "default", "bold", "monospace", "sans", "serif" };
	private static final Typeface[] BUILT_IN_TYPEFACES = { Typeface.DEFAULT, Typeface.DEFAULT_BOLD,
			Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF };

	private File fontFolder() {
		return new File(Environment.getExternalStorageDirectory(), LedConstants.fontFolder);
	}

	public List<String> getFontNames() {
		List<String> names = new ArrayList<>(Arrays.asList(BUILT_IN));
		String[] files = fontFolder().list();
		if (files != null) {
			// Sorting fixes the order, so a saved index maps to the same file while the folder is
			// unchanged. A null list (missing or unreadable folder) leaves only the built-ins.
			Arrays.sort(files);
			for (String file : files) {
				// the font index lives in the same folder but is no font; hidden files are downloads
				// still under way
				if (!file.equals("fontsIndex.ttf") && !file.startsWith(".")) {
					names.add(file);
				}
			}
		}
		return names;
	}

	/** The position of the font of that name, or 0 (the default typeface) when there is none. */
	public int indexOfFont(String name) {
		int index = getFontNames().indexOf(name);
		return index < 0 ? 0 : index;
	}

	public String getFontName(int index) {
		// List.get throws IndexOutOfBoundsException for a position past the list, for example
		// after a font file was removed.
		return getFontNames().get(index);
	}

	public Typeface getTypeface(int index) {
		if (index < BUILT_IN.length) {
			return BUILT_IN_TYPEFACES[index];
		}
		// Example: with the five built-ins and files a.ttf and b.ttf, index 6 loads b.ttf from the
		// folder.
		return Typeface.createFromFile(new File(fontFolder(), getFontName(index)));
	}
}
