/*
 * Shows a given panel inside a scroll pane as the viewport's scrolled content.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MainPanelJScrollPane extends JScrollPane {

	protected JPanel mainPanelHolder;
	
	public MainPanelJScrollPane(JPanel mainPanelHolder){
		this.mainPanelHolder = mainPanelHolder;
		add(mainPanelHolder);
		// Only the viewport's view scrolls, so the panel must be set here to be scrollable.
		this.setViewportView(mainPanelHolder);
	}
}
