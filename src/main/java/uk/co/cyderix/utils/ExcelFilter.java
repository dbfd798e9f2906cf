package uk.co.cyderix.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and the spreadsheet export files: Excel XML Spreadsheet (SpreadsheetML), which is saved as .xml.
 */
public class ExcelFilter extends FileFilter
{
	// folders are always shown so the user can move through them
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;

		String extension = Utils.getExtension(f);
		return extension != null && (extension.equals(Utils.xml));
	}

	public String getDescription()
	{
		return "Excel XML spreadsheets (*.xml)";
	}
}
