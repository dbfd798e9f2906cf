package uk.co.cyderix.logbookGraphing.ui;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import uk.co.cyderix.io.OutputExcelXML;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.AboutDialogue;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.OpenSavedRecordingRun;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.ExcelFilter;
import uk.co.cyderix.utils.JDFFilter;
import uk.co.cyderix.utils.LMZOnlyFilter;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

/*
 * Main application frame; holds the open, save, save as and export actions.
 */

public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants,
RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener
{
	/**
	 * Maps the text of a recently closed file menu entry to that file's path; OpenAction looks the
	 * path up by the entry's name.
	 */
	Map<String, String> recentlyClosedFiles = new HashMap<String, String>();

	public WindowsMenu windowsMenu;

	public javax.swing.Action recordingStartA;
	public javax.swing.Action recordingStopA;
	public javax.swing.Action recordingCloseA;
	public javax.swing.Action snapshotStartA;
	public javax.swing.Action openA;
	public javax.swing.Action saveAsA;
	public javax.swing.Action meterA;
	public OpenSavedRecordingRun openSavedRecordingRun;

		
	private JFileChooser fileChooser;

	/**
	 * Labels and tooltips for every action are read from this array in the constructors, so it
	 * must be filled before any action here is built.
	 */
	public static String[] JDFStringArray;


	protected SimpleMenuComponents ppc;

	protected boolean debug = false;

	class OpenAction
	extends AbstractAction
	{
		private static final long serialVersionUID = 8482831861393506701L;

		OpenAction()
		{
			// GUIState is read only here, at construction, so the icon set (48 pixel images for
			// states 1001 and 1007) does not change if the state changes later.
			super(JDFStringArray[234], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == 1001 || JDisc.GUIState == 1007 ? "greenFile_48.png"
							: "Open24.gif")));
			// the final String sets the mouse over text when the icon is
			// hovered over the button
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[234]);
		}

		/**
		 * Opens a saved ".lmz" recording by one of three routes chosen by the action command: a
		 * recently closed file menu entry, the first command-line argument, or a file chooser.
		 */
		public void actionPerformed(ActionEvent e)
		{
			
			int returnVal = -1;
			boolean approvedOption = false;

			try
			{
				setCursorToWait();
									
				if(JDisc.GUIState == 1001 || JDisc.GUIState == 1007)
				{
					// recording mode: close the recording frame in focus before opening another file
					if (RecordingFrameManager.recordingFrameCount() > 0)
                    {  
						try 
						{
							RecordingFrameManager.closeFrameInFocus();
						} 
						catch (PropertyVetoException veto) 
						{
							if (debug)
								System.out.println("recFrame close was vetoed");
						}
                    }
					
					closeMeter();
					
					if(JDisc.loggers != null)
					{
						// Before a file is loaded, every logger's timers are stopped and its
						// monitoring is restarted with 0.
						for (int i = 0; i < JDisc.loggers.length; i++) 
						{
						    JDisc.loggers[i].stopTimers();
						    JDisc.loggers[i].startLoggerMonitoring(0);
						}
					}
					
					// the open button is reset further down the routine
					recordingStartA.setEnabled(false);
					recordingStopA.setEnabled(false);
					recordingCloseA.setEnabled(true);
					ppc.setPrimaryDurationChooserEnabled(false);
					snapshotStartA.setEnabled(false);
					ppc.setSnapTextFieldEnabled(false);
				}
				else
				{
					closeMeter();
					if(JDisc.loggers != null)
					{
						for (int i = 0; i < JDisc.loggers.length; i++)
						{
						    JDisc.loggers[i].stopTimers();
						    JDisc.loggers[i].startLoggerMonitoring(0);
						}
					}
				}
								
				org.w3c.dom.Document doc = null; // stays null unless the ".lmz" holds the log data entry
				File file = null;
				
				String actionCommand = e.getActionCommand();
				if(debug)
					System.out.println("actionCommand = " + actionCommand);
				// .lmz file
				if(actionCommand.equals("OpenFromFileMenu"))
				{
					// we have clicked one of the recently closed file menu items
					if(debug)
						System.out.println("actionCommand was indeed OpenFromFileMenu");
					// The menu entry passes its choice as a String array stored under
					// "selectedFile"; only the first element is used, as the key into
					// recentlyClosedFiles.
					String[] name =  (String[]) this.getValue("selectedFile");
										
					file = new File(recentlyClosedFiles.get(name[0]));
					
					if (file.exists())
					{
						approvedOption = true;
						
						setCursorToWait();
						
						java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(
								new java.io.FileInputStream(file));
						java.util.zip.ZipEntry ze = null;
						// Entries are scanned in order, and only the first entry named exactly
						// "LogbookGraphing_LogData.xml" is parsed; the break means later entries
						// are never read.
						while ((ze = zin.getNextEntry()) != null)
						{
							if (ze.getName().toLowerCase().endsWith(".xml") && ze.getName().equals("LogbookGraphing_LogData.xml"))
							{
								javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
										.newInstance();
								factory.setNamespaceAware(true);
								// no external entities or DTDs are loaded from the opened file
								factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
								javax.xml.parsers.DocumentBuilder builder = factory
										.newDocumentBuilder();
					
								// The parser reads from the zip stream at the current entry, so it
								// sees only that entry's bytes.
								doc = builder.parse(zin);
								break;
							}
						}
						zin.close();
					}
					
				}
				else if(actionCommand.equals("Open From Args"))
				{
					// Here approvedOption is set before the existence check, so a missing argument
					// file still goes to OpenSavedRecordingRun, with doc left null.
					approvedOption = true;
					file = new File(JDisc.args[0]);
					if(file.exists())
					{
						setCursorToWait();
						
						java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(
								new java.io.FileInputStream(file));
						java.util.zip.ZipEntry ze = null;
						while ((ze = zin.getNextEntry()) != null)
						{
						if (ze.getName().toLowerCase().endsWith(".xml") && ze.getName().equals("LogbookGraphing_LogData.xml"))
						{
							javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
							.newInstance();
							factory.setNamespaceAware(true);
							// no external entities or DTDs are loaded from the opened file
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							javax.xml.parsers.DocumentBuilder builder = factory
							.newDocumentBuilder();
							
							doc = builder.parse(zin);
							break;
						}
						}
						zin.close();
					}
				}
				else
				{
					// the action was the file menu open selection
					fileChooser = new JFileChooser(JDisc.startingDirectoryForFileOpening, new JFileChooser()
							.getFileSystemView());
					
					// Only files accepted by JDFFilter are listed; there is no "all files" choice.
					fileChooser.setAcceptAllFileFilterUsed(false);
					fileChooser.setFileFilter(new JDFFilter());
					fileChooser.setVisible(true);
					returnVal = fileChooser.showOpenDialog(JDiscFrame.this);
					
					if (debug)
						System.out.println("returnVal = " + returnVal + " JFileChooser.APPROVE_OPTION = " + JFileChooser.APPROVE_OPTION);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						approvedOption = true;
						file = fileChooser.getSelectedFile();
						
						if (file.exists())
						{
							if (debug)
								System.out.println("file = " + file.getName() + " getAbsolutePath() = "+ file.getAbsolutePath());
							
							setCursorToWait();
							
							java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(new java.io.FileInputStream(file));
							java.util.zip.ZipEntry ze = null;
							while ((ze = zin.getNextEntry()) != null)
							{
								if (ze.getName().toLowerCase().endsWith(".xml") && ze.getName().equals("LogbookGraphing_LogData.xml"))
								{
									javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
									.newInstance();
									factory.setNamespaceAware(true);
									// no external entities or DTDs are loaded from the opened file
									factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
									factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
									javax.xml.parsers.DocumentBuilder builder = factory
									.newDocumentBuilder();
									
									doc = builder.parse(zin);
									break;
								}
							}
							zin.close();
														
							// remember the path for future usage
							JDisc.preferences.setProperty("startingDirectoryForFileOpening", file.getAbsolutePath());
							JDisc.startingDirectoryForFileOpening = file.getAbsolutePath();
						}
					}
					else
					{ // if returnVal != 0 then not approved
						if (debug)
							System.out.println("returnVal = " + returnVal	+ " not approved");
						
						// On cancel, the logger toolbar actions are restored and the meter is
						// restarted by firing meterA directly.
						if(JDisc.loggers !=  null)
						{
							toggleLoggerToolBarActions(true, false);
							meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
						}
						
						openA.setEnabled(true); // button stays enabled as user could not open diag.
					}
					fileChooser.setVisible(false);
					fileChooser = null;
				}
				
				if (approvedOption) // if a user-selected file was supplied
				{
					// doc may be null here, when the archive had no log data entry or the file did
					// not exist.
					openSavedRecordingRun = new OpenSavedRecordingRun((JDiscFrame) JDiscFrame.this, file, doc);
					
					// The listener is added before execute() so this frame receives the load's
					// property changes from the start.
					openSavedRecordingRun.addPropertyChangeListener(JDiscFrame.this);
					openSavedRecordingRun.execute();
					// Only the field is cleared; the load started by execute() carries on.
					openSavedRecordingRun = null;
					
					setProgressBarOpen("File Opening Progress");
					if(debug)
						System.out.println("toggleSaving(true); 5 OpenAction");
				}
				
				openA.setEnabled(true);
								
				setCursorToDefault();
								
				// Saving actions are enabled only when a file was actually handed to the loader.
				if(approvedOption)
					toggleSaving(true);
				else
					toggleSaving(false);
			} 
			catch (IOException exception)
			{
				JOptionPane.showMessageDialog(JDiscFrame.this,
						"File IO exception, cannot find or read the file \n" + exception.getMessage(),
						"File IO Error", JOptionPane.ERROR_MESSAGE);
			}
			catch (javax.xml.parsers.ParserConfigurationException exception)
			{
				JOptionPane.showMessageDialog(JDiscFrame.this,
						"Parser Configuration Exception \nNon-LogbookGraphing file in use \n Error Messsage: " + exception.getMessage(),
						"ParserConfigurationException Error", JOptionPane.ERROR_MESSAGE);
			} 
			catch (org.xml.sax.SAXException exception)
			{
				exception.printStackTrace();
				if (debug)
					System.out.println(exception.getMessage());
				JOptionPane.showMessageDialog(JDiscFrame.this,
						"SAX Exception Non-LogbookGraphing file in use \n Error Messsage: " + exception.getMessage(),
						"SAXException Error", JOptionPane.ERROR_MESSAGE);

			}

		}
		
	}

	class SaveAction
	extends AbstractAction
	{
		private static final long serialVersionUID = -149926925358718573L;

		SaveAction()
		{
			super(JDFStringArray[235], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == 1001 || JDisc.GUIState == 1007 ? "purpleFloppiesDisc_48.png" : "Save24.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[235]);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (debug)
				System.out.println("\n\nSaveAction()\n");
			setCursorToWait();
			// With no file yet, or a file whose extension is not "lmz", Save acts as Save As; a
			// file with no extension at all is saved in place.
			if (RecordingManager.getRecInFocus().getFile() != null)
			{
				if (debug)
					System.out.println("\n\nRecordingManager.getRecInFocus().getFile() name = "+ RecordingManager.getRecInFocus().getFile().getName());
				
				// a file that is not ".lmz" needs a new name
				if ((Utils.getExtension(RecordingManager.getRecInFocus().getFile()) != null) && (!Utils.getExtension(RecordingManager.getRecInFocus().getFile()).equals("lmz")))
				{
					saveAsA.actionPerformed(e);
				}
				else
				{
					if (debug)
						System.out.println("Utils.getExtension(RecordingManager.getRecInFocus().getFile()) " + Utils.getExtension(RecordingManager.getRecInFocus().getFile()));
				
					// An in-place save happens only when isSaved() reports true; otherwise the
					// method returns with nothing written.
					if (RecordingManager.getRecInFocus().isSaved())
					{
					
					// just save the recording...
					}
					else
					{
						setCursorToDefault();
						return;
					}
				
					try
					{
						RecordingManager.getRecInFocus().save(false);
						setCursorToDefault();
					}
					catch (IOException saveError)
					{
						if (debug)
							System.out.println("Saving file generated this error " + saveError.getMessage() + "\n stack trace\n");
						saveError.printStackTrace();
						
						JOptionPane.showMessageDialog(JDiscFrame.this,
								"An error occured whilst savinng the file", "File Not Saved",
								JOptionPane.ERROR_MESSAGE);
					}					
				}
			
			}
			else
				saveAsA.actionPerformed(e);// null so we mustchose a file
			setCursorToDefault();
		}
	}
	
	class AboutAction
	extends AbstractAction
	{
		
		private static final long serialVersionUID = 4072965385488451089L;
		AboutAction()
		{
			super("About " + JDisc.applicationName, new ImageIcon(JDiscFrame.class
							.getResource("Open24.gif")));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			AboutDialogue ad = new AboutDialogue(JDiscFrame.this);
			ad.setVisible(true);
		}
	}

	class SaveAsAction
	extends AbstractAction
	{
		private static final long serialVersionUID = -4723051199694503767L;
		SaveAsAction()
		{
			super(JDFStringArray[236], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == 1001 || JDisc.GUIState == 1007 ? "orangeFile_48.png" : "SaveAs24.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[236]);
		}

		public void actionPerformed(ActionEvent e)
		{

			setCursorToWait();

			// The chooser is shown again each time the user declines to overwrite an existing
			// file.
			boolean loop = false;
			do
			{
				fileChooser = new JFileChooser(JDisc.startingDirectoryForFileClosing, new JFileChooser()
						.getFileSystemView());
				
				fileChooser.resetChoosableFileFilters();
				fileChooser.addChoosableFileFilter(new LMZOnlyFilter());
				
				fileChooser.setVisible(true);

				int returnVal = fileChooser.showSaveDialog(JDiscFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fileChooser.getSelectedFile();
					String name = null;
					try
					{
						name = file.getCanonicalPath();
						// if AAA_.lmz then this is correct if AAA then incorrect as "." is either not present or is at end 
						if(name.lastIndexOf(".lmz") == -1)
						{
							// True only when the last dot is exactly four characters from the end,
							// i.e. the name has a three-letter extension.
							if( !(name.lastIndexOf(".") != -1 && name.lastIndexOf(".") + 4 == name.length()) )
							{
							} 
							else
							{
								// trim the other three letter extension
								name = name.substring(0, name.lastIndexOf("."));
							}
							if (debug)
								System.out.println("fileName after trim " + name);
							
							// now add the ".lmz"
							name += ("." + "lmz");
							file = new File(name);
							fileChooser.setSelectedFile(file);
						}
					} 
					catch (IOException nameError) {}

					// ask before overwriting an existing file; answering no shows the chooser again
					if (file.exists() && JOptionPane.showConfirmDialog(JDiscFrame.this, name
							+ " " + JDFStringArray[178], JDFStringArray[179], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
					{
						loop = true;
					}
					else
					{
						loop = false;

						// update the frame title and rename it in the Windows menu
						if(RecordingFrameManager.recordingFrameCount() > 0)
						{
							// The old title is removed from the Windows menu before the frame is
							// renamed; the new title is added back only after a successful save.
							windowsMenu.remove(RecordingFrameManager.getRecFrameInFocus().getTitle());
							RecordingFrameManager.getRecFrameInFocus().setTitle(name);
						}
						
						// The new file must be set before save() so the recording is written to
						// the chosen location.
						RecordingManager.getRecInFocus().setFile(file);

						try
						{
							RecordingManager.getRecInFocus().save(false);

							JMenuItem jmi = windowsMenu.add(RecordingFrameManager.getRecFrameInFocus().getTitle());
							
							// The frame title is set to the menu item's text so that the title and
							// the Windows menu entry match.
							RecordingFrameManager.getRecFrameInFocus().setTitle(jmi.getText());
							
							JDisc.preferences.setProperty("startingDirectoryForFileClosing", file.getAbsolutePath());
							JDisc.startingDirectoryForFileClosing = file.getAbsolutePath();
						}
						catch (IOException saveError)
						{
							// A failed save ends the loop, so the error dialog is not followed by
							// the chooser again.
							loop = false; // to stop 2 message from appearing
							if (debug)
								System.out.println("Saveing file generated this error " + saveError.getMessage()	+ "\n stack trace\n");
							saveError.printStackTrace();
							JOptionPane.showMessageDialog(JDiscFrame.this,
									"An error occured whilst savinng the file", "File Not Saved",
									JOptionPane.ERROR_MESSAGE);
						}
					}

				}

				fileChooser.setVisible(false);
				fileChooser = null;
			} while (loop);

			setCursorToDefault();
		}
	}
	
	class SaveAsExcelAction
	extends AbstractAction
	{ 
		private static final long serialVersionUID = 2120293680583512863L;

		SaveAsExcelAction()
		{
			super(JDFStringArray[483], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == 1001 || JDisc.GUIState == 1007 ? "orangeFile_48.png" : "SaveAs24.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[483]);
		}

		public void actionPerformed(ActionEvent e)
		{
			
			System.out.println("SaveAsExcelAction() before file chooser.");

			boolean loop = false;
			do
			{
				fileChooser = new JFileChooser(JDisc.startingDirectoryForFileClosing, new JFileChooser()
						.getFileSystemView());
				
				// The Excel filter is added alongside the default "all files" filter, so other
				// files stay selectable.
				fileChooser.addChoosableFileFilter(new ExcelFilter());
				
				fileChooser.setVisible(true);

				int returnVal = fileChooser.showDialog(JDiscFrame.this, JDFStringArray[483]);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fileChooser.getSelectedFile();
					String name = null;
					try
					{
						name = file.getCanonicalPath();
						if(debug)
							System.out.println(name);
					} 
					catch (IOException nameError) {}

					// ask before overwriting an existing file; answering no shows the chooser again
					if (file.exists() && JOptionPane.showConfirmDialog(JDiscFrame.this, name + " " + JDFStringArray[178], JDFStringArray[179], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
					{
						loop = true;
					}
					else
					{
						loop = false;

						// The chosen name is passed as the user typed it, with no extension added,
						// and the export uses the recording of the frame in focus.
						new OutputExcelXML(JDisc.applicationName, RecordingFrameManager.getRecFrameInFocus().getRecording(), name);
						
						JDisc.preferences.setProperty("startingDirectoryForFileClosing", file.getAbsolutePath());
						JDisc.startingDirectoryForFileClosing = file.getAbsolutePath();
					}


				}
			} while (loop);

			// The chooser is hidden and cleared only once, after the loop ends.
			fileChooser.setVisible(false);
			fileChooser = null;
		}
	}
}
