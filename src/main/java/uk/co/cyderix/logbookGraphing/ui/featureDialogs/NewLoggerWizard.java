/*
 * Walks the user through choosing serial ports, finding loggers on them and opening one, with
 * WizardDialog panels that replace one another. wizIt first clears slot 0 of JDisc.loggers and
 * then starts the dialog on a PortsPanel. Each panel's next() or back() builds the following panel
 * and swaps it in with setWizardPanel. The inner panels share the outer logger field:
 * LoggersPanel.next opens the chosen logger into it and LoggerReadyPanel.cancel closes and clears
 * it, so getLogger returns whatever the wizard left there.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.WizardDialog;
import uk.co.cyderix.logbookGraphing.ui.WizardPanel;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerIdentifier;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerUnavailableException;

public class NewLoggerWizard {
	/**
	 * Result codes of wizIt, compared against the dialog's monitor value.
	 */
	public final static int FAILURE = 0;
	public final static int SUCCESS = 1;

	/**
	 * Set only by the inner panels; null until a logger is opened, and null again after
	 * LoggerReadyPanel.cancel.
	 */
	Logger logger;
	WizardDialog lwd;
	JDiscFrame owner;

	public NewLoggerWizard(JDiscFrame opener) {
		owner = opener;
		System.out.println("NewLoggerWizard");
		lwd = new WizardDialog(opener, "Logger Setup Wizard");
		System.out.println("done NewLoggerWizard 2");
	}

	/**
	 * Returns SUCCESS only when the dialog's monitor equals 1 after start returns; any other
	 * value, such as 2, falls through to FAILURE. When JDisc.loggers is null, slot 0 is neither
	 * reset nor closed.
	 */
	public int wizIt() {
		
		try {
			if(JDisc.loggers!=null)
				JDisc.loggers[0].reset() ;
		} catch(LoggerException e){
			// If reset throws, the wizard still runs, and slot 0 of JDisc.loggers is closed
			// and cleared first.
			System.out.println("reset in NLW failed, going on anyway");
			JDisc.loggers[0].close();
			JDisc.loggers[0]=null;
			lwd.start(new PortsPanel(lwd));
			if (lwd.getMonitor() == NewLoggerWizard.FAILURE)
				return FAILURE;
			else if (lwd.getMonitor() == NewLoggerWizard.SUCCESS)
				return SUCCESS;
			return FAILURE;
		}
		
		// On the normal path slot 0 is closed and cleared as well, so whenever JDisc.loggers
		// exists the wizard starts with that slot empty.
		if(JDisc.loggers!=null)
		{
			JDisc.loggers[0].close();
			JDisc.loggers[0]=null;
		}
		System.out.println("lwd.start about to be called");
		lwd.start(new PortsPanel(lwd));

		System.out.println("Came out of the Wizard");
		if (lwd.getMonitor() == NewLoggerWizard.FAILURE)
			return FAILURE;
		else if (lwd.getMonitor() == NewLoggerWizard.SUCCESS)
			return SUCCESS;
		return FAILURE;
	}

	public Logger getLogger() {
		return logger;
	}

	/******************************************************************************
	 * INNER CLASSES : The Various Logger Configuration Wizard Panels
	 ******************************************************************************/
	class PortsPanel extends WizardPanel {
		JCheckBox[] boxes;
		boolean[] checkStates;
		Vector<?> ports;

		/**
		 * Every port from LoggerIdentifier.getPortList gets a checkbox that starts checked, and
		 * checkStates mirrors the boxes index by index. The cast on each element requires the port
		 * list to hold Strings.
		 */
		public PortsPanel(WizardDialog wd) {
			super(wd);
			System.out.println("PortsPanel ");
			setLayout(new GridLayout(0, 1));
			ports = LoggerIdentifier.getPortList();
			System.out.println("PortsPanel got ports");
			JTextArea jt = new JTextArea(
			"Choose ports to look for loggers:\nNote: It may be wise to disable checking on ports which are in use by other peripherals");
			jt.setPreferredSize(new Dimension(300, 100));
			jt.setOpaque(false);
			jt.setWrapStyleWord(true);
			jt.setLineWrap(true);
			jt.setEditable(false);
			add(jt);

			JPanel checkHolder = new JPanel();

			checkHolder.setLayout(new GridLayout(0, 1));
			boxes = new JCheckBox[ports.size()];
			CheckBoxListener cbl = new CheckBoxListener();
			for (int i = 0; i < ports.size(); i++) {
				boxes[i] = new JCheckBox((String) ports.elementAt(i), true);
				checkHolder.add(boxes[i], BorderLayout.CENTER);
				boxes[i].addItemListener(cbl);
			}
			checkStates = new boolean[boxes.length];
			for (int i = 0; i < checkStates.length; i++)
				checkStates[i] = true;
			add(checkHolder);
			wd.setEnabledStates(true, false, true, false);
			owner.setCursorToDefault();
		}

		/**
		 * Recounts the checked boxes after each change. With three ports, unchecking two leaves
		 * enabled at 1, so the remaining checked box is disabled and cannot be cleared. Checking
		 * another box raises the count to 2 and re-enables every box. The lock branch leaves
		 * unchecked boxes alone, so they stay clickable.
		 */
		class CheckBoxListener implements ItemListener {
			public void itemStateChanged(ItemEvent e) {
				Object source = e.getItemSelectable();
				int enabled = 0;
				for (int i = 0; i < boxes.length; i++) {
					if (boxes[i] == source) {
						checkStates[i] = (e.getStateChange() == ItemEvent.SELECTED);
					}
					if (checkStates[i])
						enabled++;
				}

				if (enabled < 2) { // lock the last checked port so at least one stays selected
					for (int i = 0; i < boxes.length; i++) {
						if (checkStates[i])
							boxes[i].setEnabled(false);
					}
				} else
					for (int i = 0; i < boxes.length; i++) {
						boxes[i].setEnabled(true);
					}
			}
		}

		/**
		 * Returns the labels of the checked boxes in display order. The lock in CheckBoxListener
		 * keeps this list non-empty whenever at least one port exists.
		 */
		public Vector<String> getPorts() {
			Vector<String> p = new Vector<String>();
			for (int i = 0; i < boxes.length; i++) {
				if (checkStates[i])
					p.addElement(boxes[i].getText());
			}
			return p;
		}

		public void next() {
			owner.setCursorToWait();
			// Starts empty, so when the lookup throws, the size check below also finds zero and
			// sets a NoLoggersPanel a second time.
			Vector<?> loggers = new Vector<Object>(0);
			try {
				loggers = LoggerIdentifier.getLoggerIdentifiers(getPorts());
			} catch (LoggerUnavailableException g) {
				WizardPanel newWizPan = new NoLoggersPanel(wd);
				wd.setEnabledStates(true, true, false, false);
				System.out.println("There were no loggers");
				wd.setWizardPanel(newWizPan);
				owner.setCursorToDefault();
			}
			WizardPanel newWizPan;

			if (loggers.size() == 0) {
				newWizPan = new NoLoggersPanel(wd);
				wd.setEnabledStates(true, true, false, false);
				System.out.println("There were no loggers");
			} else {
				// LoggersPanel reads element 0 in its constructor, so it must be built only with a
				// non-empty vector, as this branch ensures.
				newWizPan = new LoggersPanel(wd, loggers);
				wd.setEnabledStates(true, true, true, false); 
				System.out.println("There were some loggers");
			}

			wd.setWizardPanel(newWizPan);
			owner.setCursorToDefault();
		}
	}

	class LoggersPanel extends WizardPanel {
		Vector<?> loggers;
		LoggerIdentifier logid;
		JRadioButton radios[];

		/**
		 * The first logger is preselected, both in logid and as the selected radio button. The
		 * ButtonGroup keeps one radio button selected at a time.
		 */
		public LoggersPanel(WizardDialog wd, Vector<?> loggers) {
			super(wd);
			this.loggers = loggers;
			setLayout(new GridLayout(0, 1));
			JTextArea jt = new JTextArea("Choose Logger to intialise:");
			jt.setPreferredSize(new Dimension(300, 100));
			jt.setOpaque(false);
			jt.setWrapStyleWord(true);
			jt.setLineWrap(true);
			jt.setEditable(false);
			add(jt);
			JPanel radioPanel = new JPanel();
			radioPanel.setLayout(new GridLayout(0, 1));

			logid = (LoggerIdentifier) loggers.elementAt(0);
			radios = new JRadioButton[loggers.size()];
			RadioButtonListener rbl = new RadioButtonListener();
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < loggers.size(); i++) {
				radios[i] = new JRadioButton(
						((LoggerIdentifier) loggers.elementAt(i))
						.getLoggerDescription(),
						(i == 0) ? true : false);
				radioPanel.add(radios[i]);
				group.add(radios[i]);
				radios[i].addItemListener(rbl);
			}
			add(radioPanel);
		}

		class RadioButtonListener implements ItemListener {
			/**
			 * The kind of state change is not checked, so deselection events run the same search.
			 * logid changes only when the button's text is the same String object as the
			 * description of the logger at that button's index.
			 */
			public void itemStateChanged(ItemEvent e) {
				for (int i = 0; i < radios.length; i++)
					if (radios[i] == e.getSource()) {
						for (int j = 0; j < loggers.size(); j++) {
							if (radios[i].getText() == ((LoggerIdentifier) loggers
									.elementAt(i)).getLoggerDescription()) {
								logid = (LoggerIdentifier) loggers
								.elementAt(i);
								System.out.println("Logger "
										+ ((LoggerIdentifier) loggers
												.elementAt(i))
												.getLoggerDescription()
												+ " id set");
								break;
							}
						}
					}
			}
		}

		public LoggerIdentifier getLoggerId() {
			return logid;
		}

		/**
		 * Closes any logger opened on an earlier pass, for example after going back from
		 * LoggerReadyPanel, before opening the selected one. This keeps at most one logger from
		 * this panel open.
		 */
		public void next() {

			owner.setCursorToWait();

			LoggerIdentifier loggerId = getLoggerId();

			if (logger != null)
				logger.close();
			logger = loggerId.open();

			wd.setEnabledStates(true, true, false, true); 
			wd.setWizardPanel(new LoggerReadyPanel(wd, loggers));
			owner.setCursorToDefault();
		}

		/**
		 * Builds a fresh PortsPanel, which reads the port list again and resets every box to
		 * checked.
		 */
		public void back() {
			wd.setEnabledStates(true, false, true, false);
			wd.setWizardPanel(new PortsPanel(wd));
		}
	}

	class NoLoggersPanel extends WizardPanel {
		public NoLoggersPanel(WizardDialog wd) {
			super(wd);
			JTextArea jt1 = new JTextArea(
			"The chosen ports have no Loggers connected.");
			jt1.setPreferredSize(new Dimension(300, 100));
			jt1.setOpaque(false);
			jt1.setWrapStyleWord(true);
			jt1.setLineWrap(true);
			jt1.setEditable(false);
			add(jt1);
		}

		public void back() {
			wd.setEnabledStates(true, false, true, false);
			wd.setWizardPanel(new PortsPanel(wd));
		}
	}

	class LoggerReadyPanel extends WizardPanel {
		Vector<?> tempLoggers;

		public LoggerReadyPanel(WizardDialog wd, Vector<?> tempLoggers) {
			super(wd);
			this.tempLoggers = tempLoggers;
			JTextArea jt = new JTextArea("Logger initialized and operational");
			jt.setPreferredSize(new Dimension(300, 100));
			jt.setOpaque(false);
			jt.setWrapStyleWord(true);
			jt.setLineWrap(true);
			jt.setEditable(false);
			add(jt);
		}

		/**
		 * Closing and nulling the logger here makes getLogger return null after the user cancels
		 * from the final panel.
		 */
		public void cancel() {
			if (logger != null)
				logger.close();
			logger = null;
		}

		/**
		 * Reuses the logger vector from the earlier lookup instead of scanning the ports again.
		 * The open logger stays open until LoggersPanel.next closes it.
		 */
		public void back() {
			wd.setEnabledStates(true, true, true, false); 
			wd.setWizardPanel(new LoggersPanel(wd, tempLoggers));
		}
	}

	class LoggerFailedPanel extends WizardPanel {
		Vector<?> tempLoggers;

		public LoggerFailedPanel(WizardDialog wd, Vector<?> tempLoggers) {
			super(wd);
			this.tempLoggers = tempLoggers;
			JTextArea jt = new JTextArea(
			"The chosen Logger could not be initialized.");
			jt.setPreferredSize(new Dimension(300, 100));
			jt.setOpaque(false);
			jt.setWrapStyleWord(true);
			jt.setLineWrap(true);
			jt.setEditable(false);
			add(jt);
		}

		public void back() {
			wd.setEnabledStates(true, true, true, false);
			wd.setWizardPanel(new LoggersPanel(wd, tempLoggers));
		}
	}
}
