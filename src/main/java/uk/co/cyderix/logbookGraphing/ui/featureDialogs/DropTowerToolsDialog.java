/*
 * Shows an internal frame that stacks the drop tower simulation panel above the release gate
 * offset panel in a single column. Both panels receive the same parent frame, logger field and
 * LogbookControl, so their buttons act through that shared control. getBoundsLength reports the
 * length field, which the constructor raises from 100 to 200.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Balance;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.TimeConstants;

	//Main dialog for the drop tower tools: simulation and release gate offset
	public class DropTowerToolsDialog extends JInternalFrame implements TimeConstants,
			RemoteLogTypes
	{
		public static final int CLOSE_CANCEL = 0;

		public static final int CLOSE_OK = 1;

		public static final int MIN_NUMBER_POINTS_FOR_AUTO_COMP = 100;

		int length = 100;

		CellConstraints cc;

		PanelBuilder builder;

		FormLayout layout;

		Logger logger;

		Balance balance;

		JDiscFrame parent;
		
		DropTowerRGOffsetDialog dropTowerRGOffsetDialog;
		DropTowerSimulationDialog dropTowerSimulationDialog;

		public DropTowerToolsDialog(JDiscFrame parent, LogbookControl logbookControl) throws Exception
		{
			// The four true flags make the frame resizable, closable, maximizable and iconifiable;
			// resizing is turned off again just below.
			super(JDiscFrame.JDFStringArray[444], true, true, true, true);
			System.out
					.println("In Drop Tower Tools()X  on "
							+ Thread.currentThread().getId() + " is onSwingThread "
							+ SwingUtilities.isEventDispatchThread());
			this.parent = parent;
			String multiples = "";
			setResizable(false);
			setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("graphing.gif")));
			// Closing the frame disposes of it together with both child panels.
			setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
			System.out.println("Drop Tower Tools 2");

			 
			 
		 
			dropTowerSimulationDialog = new DropTowerSimulationDialog(parent, logger, logbookControl);
			
			dropTowerRGOffsetDialog = new DropTowerRGOffsetDialog(parent, logger, logbookControl);
		 
			System.out.println("Logbook Tools logger.getIsBootLoadeable() "+
					false);

				// Every constructed frame ends with length 200, which is what getBoundsLength then
				// returns.
				length = 200;


			// Five columns (150dlu, gap, 60dlu, gap, 60dlu) and thirteen rows that alternate pref
			// with 3dlu gaps; only rows 1 and 3 are filled, each spanning all five columns.
			layout = new FormLayout("left:[150dlu,pref],3dlu,[60dlu,pref],3dlu,left:[60dlu,pref]", "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");

			// Create an instance of the PanelBuilder class
			// referring to the layout you wish to apply
			builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();

			// Create a reusable CellConstraints object
			cc = new CellConstraints();

			// add the dialogues to the main dialogue.

			builder.add(dropTowerSimulationDialog, cc.xyw(1, 1, 5));
			builder.add(dropTowerRGOffsetDialog, cc.xyw(1, 3, 5));

			getContentPane().add(builder.getPanel());

			// pack sizes the frame to the panels' preferred sizes; the content pane is then laid
			// out again at that size.
			pack();

			getContentPane().setVisible(true);
			getLayout().layoutContainer(getContentPane());
		}
		
		public int getBoundsLength()
		{
			return length;
		}

	}
