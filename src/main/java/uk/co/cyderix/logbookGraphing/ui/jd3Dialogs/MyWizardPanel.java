package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LoggerTypeConstants;

/**
 * Base for wizard steps. Every navigation hook is a no-op here, so subclasses override only the
 * ones their step uses.
 */
public abstract class MyWizardPanel extends JPanel implements DesignConstants,
		LoggerTypeConstants {

	/**
	 * Direct link with the parent wizard dialog.
	 */
	protected MyWizardDialog wd;

	/**
	 * The owning JDiscFrame.
	 */
	public JDiscFrame owner;

	/**
	 * Progress bar to be used by subclasses.
	 */
	public JProgressBar progressBar;

	/**
	 * Abstract class that all of the wizard panels will extend.
	 * 
	 * @param wd
	 * @param owner
	 */
	public MyWizardPanel(MyWizardDialog wd, JDiscFrame owner) {
		super();
		this.wd = wd;
		this.owner = owner;
	}

	/**
	 * Will allow moving back to the previous panel.
	 */
	public void back() {
	}

	/**
	 * Will allow moving forward to the next panel.
	 */
	public void next() {
	}

	/**
	 * Will handle successfully exiting from the current panel.
	 */
	public void success() {
	}

	/**
	 * Will handle successfully exiting from the current panel with the given
	 * status.
	 * 
	 * @param status
	 */
	public void success(int status) {
	}

	/**
	 * Will return control to the panel and signal that the action has not been
	 * successful.
	 * 
	 * @param option
	 */
	public void retryOption(int option) {
	}

	/**
	 * Sets the text within the information text box
	 * 
	 * @param text
	 */
	public void setInfoBox(String text) {
	}

	/**
	 * Will allow subclasses to set the layout of panels as they please.
	 * 
	 * @param layout
	 */
	public void setLayoutManager(LayoutManager layout) {
		super.setLayout(layout);
	}

	/**
	 * Set the progress of the current task.
	 * 
	 * @param x
	 */
	public void setProgress(int x) {
		// progressBar is never created in this class; a subclass must assign it before calling
		// this.
		progressBar.setValue(x);
		revalidate();
		repaint();
	}

	/**
	 * Makes JTextArea with the parameters given
	 * 
	 * @param font
	 * @param text
	 * @return JTextArea
	 */
	public JTextArea makeTextArea(Font font, String text) {
		// Read-only, transparent and word-wrapped, so the area reads as a multi-line label.
		JTextArea JTA = new JTextArea(text);
		JTA.setOpaque(false);
		JTA.setWrapStyleWord(true);
		JTA.setLineWrap(true);
		JTA.setEditable(false);
		JTA.setFont(font);
		JTA.setVisible(true);
		return JTA;
	}

	/**
	 * Will be called when finish button is hit by user.
	 */
	public void finish() {
	}

}
