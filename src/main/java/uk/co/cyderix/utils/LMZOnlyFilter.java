package uk.co.cyderix.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and saved recordings (.lmz) only.
 */
public class LMZOnlyFilter extends FileFilter
{
	// folders are always shown so the user can move through them
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;

		String extension = Utils.getExtension(f);
		return extension != null && (extension.equals(Utils.lmz));
	}

	public String getDescription()
	{
		return "Saved recordings (*.lmz)";
	}
}
