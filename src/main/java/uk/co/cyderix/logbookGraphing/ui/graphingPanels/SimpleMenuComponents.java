/*
 * Contract for a menu provider that hands out three holder panels, lets callers set the text and
 * enabled state of a snap field and a duration chooser, and reports a recording-duration index.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import javax.swing.JPanel;

public interface SimpleMenuComponents {

	public abstract JPanel getComboboxHolderDuration();

	public abstract JPanel getComboboxHolderInterval();

	public abstract JPanel getSnapHolder();

	public abstract void setSnapTextFieldText(String text);

	public abstract void setSnapTextFieldEnabled(boolean b);

	public abstract void setPrimaryDurationChooserEnabled(boolean b);

	public abstract int getRecordingDurationIndex();

}
