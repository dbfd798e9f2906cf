/*
 * Builds a panel where the user edits a graph title and a school name for a GPS recording, and
 * keeps the recording's fields in step with each keystroke. The constructor first overwrites both
 * recording values with strings from JDiscFrame.JDFStringArray, then creates the text fields from
 * them. It lays out a read-only wrapped text area above a two-row grid of labels and fields. One
 * shared document listener tells the two fields apart by a "name" property set on each field's
 * Document. The file also holds an XML escaping helper.
 */
package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.regex.Matcher;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.GPSRecording;

public class WhichNamePanel extends JPanel {

	protected JDiscFrame owner;
	protected JTextField graphTitleTextField;

	protected GridBagLayout maingbl;
	protected GridBagConstraints mainc;

	protected GridBagLayout gbl;
	protected GridBagConstraints c;

	private Font font;
	protected JTextField schoolNameTextField;
	protected JLabel iTFLabel;
	protected JLabel iTF2Label;

	protected GPSRecording recording;

	public WhichNamePanel(JDiscFrame owner, GPSRecording recording) {

		this.owner = owner;
		this.recording = recording;
		// Both values are reset each time a panel is built, so any earlier title or school name on
		// this recording is lost before the fields are filled.
		recording.schoolName = JDiscFrame.JDFStringArray[20];
		recording.graphTitle = JDiscFrame.JDFStringArray[21];

		graphTitleTextField = new JTextField(recording.graphTitle);
		schoolNameTextField = new JTextField(recording.schoolName);
		iTFLabel = new JLabel(JDiscFrame.JDFStringArray[193]);
		iTFLabel.setFont(font);
		iTF2Label = new JLabel(JDiscFrame.JDFStringArray[194]);
		iTF2Label.setFont(font);

		MyDocumentListener myDocumentListener = new MyDocumentListener();
		// Static flags on JDisc are set here as a side effect of building the panel, so other code
		// reading them afterwards sees avoidAll false and useAll true.
		JDisc.avoidAll = false;
		JDisc.useAll = true;

		font = new Font("Arial", Font.PLAIN, 12);

		maingbl = new GridBagLayout();
		this.setLayout(maingbl);

		mainc = new GridBagConstraints();

		JTextArea jt = new JTextArea(JDiscFrame.JDFStringArray[192]);
		jt.setPreferredSize(new Dimension(200, 40));
		jt.setOpaque(false);
		jt.setWrapStyleWord(true);
		jt.setLineWrap(true);
		jt.setEditable(false);
		jt.setFont(font);

		mainc.fill = GridBagConstraints.BOTH;
		mainc.weightx = 1.0;
		mainc.weighty = 1.0;
		mainc.gridy = 0;
		mainc.gridx = 0;
		maingbl.setConstraints(jt, mainc);
		this.add(jt);

		gbl = new GridBagLayout();
		c = new GridBagConstraints();
		JPanel holder = new JPanel(gbl);

		graphTitleTextField.getDocument().addDocumentListener(myDocumentListener);
		// getTheValue compares this exact string to decide which recording field to update, so
		// renaming it here alone would stop edits from reaching the recording.
		graphTitleTextField.getDocument().putProperty("name", "graphTitleTextField");
		graphTitleTextField.setVisible(true);
		graphTitleTextField.setOpaque(true);
		graphTitleTextField.setEditable(true);
		graphTitleTextField.setBackground(Color.white);
		graphTitleTextField.setFont(font);
		graphTitleTextField.setPreferredSize(new Dimension(300, 20));

		schoolNameTextField.getDocument().addDocumentListener(myDocumentListener);
		schoolNameTextField.getDocument().putProperty("name", "schoolNameTextField");
		schoolNameTextField.setVisible(true);
		schoolNameTextField.setOpaque(true);
		schoolNameTextField.setEditable(true);
		schoolNameTextField.setBackground(Color.white);
		schoolNameTextField.setFont(font);
		schoolNameTextField.setPreferredSize(new Dimension(300, 20));

		// Labels go in column 0 and fields in column 1, with the title pair in row 0 and the
		// school pair in row 1. Reusing c is fine because GridBagLayout.setConstraints stores a
		// clone.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 0;
		c.gridx = 0;
		gbl.setConstraints(iTFLabel, c);
		holder.add(iTFLabel);
		c.gridy = 1;
		gbl.setConstraints(iTF2Label, c);
		holder.add(iTF2Label);
		c.gridy = 0;
		c.gridx = 1;
		gbl.setConstraints(graphTitleTextField, c);
		holder.add(graphTitleTextField);
		c.gridy = 1;
		gbl.setConstraints(schoolNameTextField, c);
		holder.add(schoolNameTextField);

		mainc.gridy = 1;
		mainc.gridx = 0;
		maingbl.setConstraints(holder, mainc);
		this.add(holder);
	}

	/**
	 * Only the two text fields change state; super.setEnabled is not called, so the panel's own
	 * enabled flag stays as it was.
	 */
	@Override
	public void setEnabled(boolean b) {
		graphTitleTextField.setEnabled(b);
		schoolNameTextField.setEnabled(b);
	}

	/**
	 * One instance serves both fields; insert and remove events both copy the whole current text
	 * into the recording.
	 */
	class MyDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			getTheValue(e);
		}
		public void removeUpdate(DocumentEvent e) {
			getTheValue(e);
		}
		/**
		 * Plain-text documents fire this only for attribute changes, not text edits, so there is
		 * nothing to copy.
		 */
		public void changedUpdate(DocumentEvent e) {
		}
		private void getTheValue(DocumentEvent e) {
			Document whatsup = e.getDocument();

			// A document without a "name" property would make getProperty return null and this
			// call throw, so every document this listener is added to needs the property set
			// first.
			if (whatsup.getProperty("name").equals("graphTitleTextField")) {
				recording.graphTitle = graphTitleTextField.getText();
			} else if (whatsup.getProperty("name").equals("schoolNameTextField")) {
				recording.schoolName = schoolNameTextField.getText();
			}
		}
	}

	/**
	 * Escapes text for XML. '&' must be replaced first, or the '&' of every entity added by the
	 * later replacements would be escaped again; for example "a<b" gives "a&lt;b", not
	 * "a&amp;lt;b".
	 */
	public String getScreenedXMLOutput(String output) {
		// replaceAll takes a regex, but none of the six characters escaped here is a regex
		// metacharacter, so each one matches literally.
		output = output.replaceAll("&", "&amp;");
		output = output.replaceAll("<", "&lt;");
		output = output.replaceAll(">", "&gt;");
		output = output.replaceAll("%", "&#37;");
		output = output.replaceAll(Matcher.quoteReplacement("\""), "&quot;");
		output = output.replaceAll(Matcher.quoteReplacement("'"), "&apos;");
		return output;
	}
}
