package uk.co.cyderix.loggers;

/**
 * Chooses without asking: the first range of the first sensor type, which is what the Swing
 * chooser has selected when it opens.
 */
public class DefaultBlueBoxChooser extends BlueBoxChooser {

	public int getRange(int channel) {
		return BB_IDS.get(BB_NAMES[0]).ids[0].getRange();
	}
}
