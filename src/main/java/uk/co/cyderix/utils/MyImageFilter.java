package uk.co.cyderix.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and JPEG images (.jpg, .jpeg), the photos ImageObject reads.
 */
public class MyImageFilter extends FileFilter
{
	// folders are always shown so the user can move through them
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;

		String extension = Utils.getExtension(f);
		return extension != null && (extension.equals(Utils.jpg) || extension.equals(Utils.jpeg));
	}

	public String getDescription()
	{
		return "JPEG images (*.jpg, *.jpeg)";
	}
}
