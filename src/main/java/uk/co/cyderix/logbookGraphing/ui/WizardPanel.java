package uk.co.cyderix.logbookGraphing.ui;

import javax.swing.JPanel;

/** class to manage wizard dialogs "conversion"
 */
public abstract class WizardPanel extends JPanel {
	/** construct a WizardPanel with a WizardDialog parent for management
	 */
	public WizardPanel(WizardDialog wd) {
		// Kept so subclasses can toggle buttons or move to another page through the owning dialog.
		this.wd = wd;
	}
	/** WizardDialog may call WizardPanel.next() on pressing "next" button */
	public void next() {}
	/** WizardDialog may call WizardPanel.back() on pressing "back" button */
	public void back() {}
	/** WizardDialog may call WizardPanel.cancel() on pressing "cancel" button */
	public void cancel() {}
	/** WizardDialog may call WizardPanel.finish() on pressing "finish" button */
	public void finish() {}
	protected WizardDialog wd;
}
