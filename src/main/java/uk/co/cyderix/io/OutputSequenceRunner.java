/*
 * Runs on its own thread and writes one recording in four formats in turn: XML, Excel XML, KMZ and
 * shapefile. The progress bar advances from 0 to 4 as each is built. After each step the output
 * object is dropped and finalization and collection are requested before the next step starts.
 * halt clears the volatile running flag, which is checked only between steps.
 */
package uk.co.cyderix.io;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.MyWizardPanel;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.utils.MemoryUsageRunner;

public class OutputSequenceRunner extends Thread implements LoggerTypeConstants
{

	protected volatile boolean running;
	protected OutputKMZ okmz;
	protected OutputXML oxml;
	protected OutputExcelGPSXML oEgpsxml;
	protected OutputShapefile osf;
	protected MemoryUsageRunner mur;
	protected MyWizardPanel myWizardPanel;
	protected GPSRecording recording;
	protected JDiscFrame parent;

	public OutputSequenceRunner(MyWizardPanel myWizardPanel, GPSRecording recording, JDiscFrame parent)
	{
		this.myWizardPanel = myWizardPanel;
		this.recording = recording;
		this.parent = parent;
		running = true;
	}

	public void halt()
	{
		running = false;
	}

	public void run()
	{	

		myWizardPanel.progressBar.setMaximum(4);

		myWizardPanel.progressBar.setValue(0);
		outputXML();
		myWizardPanel.progressBar.setValue(1);
		// Dropping this reference lets the finished output be collected before the next format is
		// built.
		oxml = null;

		System.runFinalization();

		System.gc();
		// A halt during a step lets that step finish and update the bar; the thread then returns
		// without calling success.
		if (!running) return;
		outputExcelGPSXML();
		myWizardPanel.progressBar.setValue(2);

		oEgpsxml = null;

		System.runFinalization();

		System.gc();

		if (!running) return;
		outputKMZ();
		myWizardPanel.progressBar.setValue(3);

		okmz = null;

		System.runFinalization();

		System.gc();

		if (!running) return;
		OutputShapefile();

		myWizardPanel.progressBar.setValue(4);

		osf = null;
		System.runFinalization();
		System.gc();

		if (!running) return;
		// Reached only when all four steps ran without a halt.
		myWizardPanel.success();

		if (JDisc.debug)
		{
			mur = new MemoryUsageRunner("after xml & kmz returned");
			mur.start();
		}



	}

	public void OutputShapefile()
	{
		osf = new OutputShapefile(parent, recording, myWizardPanel);
	}

	public void outputKMZ()
	{
		okmz = new OutputKMZ(parent, recording, myWizardPanel);
	}

	public void outputXML()
	{
		oxml = new OutputXML(parent, recording);
	}

	public void outputExcelGPSXML()
	{
		oEgpsxml = new OutputExcelGPSXML(parent, recording, JDisc.applicationName);
		// The Excel XML text is kept on the recording, so it outlives oEgpsxml being set to null.
		recording.excelXmlMapsFileHolder = oEgpsxml.getExcelXMLString();
	}
}
