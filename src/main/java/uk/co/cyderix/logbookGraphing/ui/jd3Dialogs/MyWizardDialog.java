package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * Modal dialog showing one MyWizardPanel in the centre, above Back, Next and Finish buttons. The
 * panels decide where each button leads.
 */
public class MyWizardDialog extends JDialog {
	
	public static final int WIZARD_IN_PROG = -1;
	
	public static final int WIZARD_SUCCESS = 1;
	
	public static final int WIZARD_FAILURE = 0;
	
	private static final long serialVersionUID = 30L;
	
	MyWizardPanel current;
	
	/**
	 * Starts as WIZARD_IN_PROG (-1); this class never changes it.
	 */
	protected int monitor = -1;
	
	JButton back,next,finish;
	
	JDiscFrame owner;
	
	JPanel[] intPanels;
	
	public MyWizardDialog(JDiscFrame owner, String title) {
		super(owner, title, true);
		this.owner = owner;
		setResizable(false);
		setLocationRelativeTo(owner);
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		setContentPane(contentPanel);
		getContentPane().setLayout(new BorderLayout());
		// Closing is handled by the listener below, so the owner's welcome buttons and cursor are
		// restored before disposal.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				getContentPane().remove(current);
				owner.setWelcomeButtonsEnabled(true);
				owner.setCursorToDefault();
				setVisible(false);
				dispose();
			}
		});	
		back = new JButton(JDiscFrame.JDFStringArray[147]);
		back.setMnemonic('B');
		next = new JButton(JDiscFrame.JDFStringArray[181]);
		next.setMnemonic('N');
		finish = new JButton(JDiscFrame.JDFStringArray[62]);
		finish.setMnemonic('E');
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(back);
		buttonPanel.add(next);
		buttonPanel.add(finish);
		ActionListener buttonListener = new ActionListener(){
			// The dialog is hidden before the current panel acts. It only reappears through
			// setWizardPanel or start.
			public void actionPerformed(ActionEvent e){
				if (e.getSource()==next){
					setVisible(false);
					current.next();
				}
				else if (e.getSource()==back){
					setVisible(false);
					current.back();
				}
				else{
					setVisible(false);
					System.out.println("In MyWizardDialog buttonListenerfinish() current.finish();");
					current.finish();
				}
			}
		};
		back.addActionListener(buttonListener);
		next.addActionListener(buttonListener);
		finish.addActionListener(buttonListener);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Returns -1 if no selection has been made.
	 * 
	 * @return int
	 */
	public int getMonitor(){
		return monitor;
	}
	
	/**
	 * Enables or disable the back, next and finish buttons as required.
	 * 
	 * @param enableBack
	 * @param enableNext
	 * @param enableFinish
	 */
	public void setEnabledStates(boolean enableBack, boolean enableNext, boolean enableFinish){
		// The panels' runners report from their own threads: the buttons change on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setEnabledStates(enableBack, enableNext, enableFinish));
			return;
		}
		back.setEnabled(enableBack);
		next.setEnabled(enableNext);
		finish.setEnabled(enableFinish);
	}
	
	/**
	 * Enables or disables the back button as required.
	 * 
	 * @param enabled
	 */
	public void setEnabledBack(boolean enabled){
		back.setEnabled(enabled);
	}
	
	/**
	 * Enables or disables the next button as required.
	 * 
	 * @param enabled
	 */
	public void setEnabledNext(boolean enabled){
		next.setEnabled(enabled);
	}
	
	/**
	 * Enables or disables the finish button as required.
	 * @param enabled
	 */
	public void setEnabledFinish(boolean enabled){
		finish.setEnabled(enabled);
	}
	
	/**
	 * Sets the visible wizard panel as required.
	 * 
	 * @param panel
	 */
	public void setWizardPanel(MyWizardPanel panel){
		// The old panel is removed first because the CENTER slot holds one component. pack then
		// resizes the dialog to fit the new panel.
		getContentPane().remove(current);
		current = panel;
		getContentPane().add(panel, BorderLayout.CENTER);
		pack();
		current.setVisible(true);
		setVisible(true);
	}
	
	/**
	 * Sets the wizard panel on, starts off the wizard.
	 * 
	 * @param first
	 */
	public void start(MyWizardPanel first){
		// Must run before setWizardPanel, stop or a window close, since each of those removes
		// current.
		current = first;
		getContentPane().add(current, BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
	
	public void stop(){
		getContentPane().remove(current);
		owner.setCursorToDefault();
		owner.setWelcomeButtonsEnabled(true);
		setVisible(false);
		dispose();
	}

}
