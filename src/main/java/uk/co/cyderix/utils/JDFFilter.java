package uk.co.cyderix.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the Open dialog: folders, saved recordings (.lmz) and the older .jdf files.
 */
public class JDFFilter extends FileFilter
{
	// folders are always shown so the user can move through them
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;

		String extension = Utils.getExtension(f);
		return extension != null && (extension.equals(Utils.lmz) || extension.equals(Utils.jdf));
	}

	public String getDescription()
	{
		return "Saved recordings (*.lmz, *.jdf)";
	}
}
