/*
 * A modal dialog shows one WizardPanel at a time in its centre, with cancel, back, next and finish
 * buttons along the bottom. A single listener forwards each press to the current panel. Cancel and
 * finish also record the outcome in monitor and hide the dialog before calling the panel. start
 * must come first, since it sets the panel the listener uses; because the dialog is modal, its
 * setVisible call blocks until the dialog is hidden, after which callers read the outcome with
 * getMonitor.
 */
package uk.co.cyderix.logbookGraphing.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** class to manage wizard dialogs "conversion"
 */
public class WizardDialog extends JDialog {

	/**
	 * Panel that receives button presses; null until start is called.
	 */
	WizardPanel current;

	public static final int WIZARD_IN_PROG = -1;
	public static final int WIZARD_SUCCESS = 1;
	public static final int WIZARD_FAILURE = 0;

	JButton cancel;
	JButton back;
	JButton next;
	JButton finish;
	JPanel[] intPanels;

	public WizardDialog(JFrame owner, String title) {
		super(owner,title,true);

		// -1 is WIZARD_IN_PROG and stays so if the dialog is closed other than by cancel or
		// finish.
		monitor = -1;

		setResizable(false);

		setLocationRelativeTo(owner);

		JPanel contentPanel = new JPanel();

		contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,
					20,20));
		setContentPane(contentPanel);
		getContentPane().setLayout(new BorderLayout());

		cancel = new JButton(JDiscFrame.JDFStringArray[90]);
		back = new JButton(JDiscFrame.JDFStringArray[147]);
		next = new JButton(JDiscFrame.JDFStringArray[181]);
		finish = new JButton(JDiscFrame.JDFStringArray[182]);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.add(cancel);
		buttonPanel.add(back);
		buttonPanel.add(next);
		buttonPanel.add(finish);

		ActionListener e1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getSource() == cancel) {
					// 0 is WIZARD_FAILURE; it is stored before the panel's cancel runs, so the
					// panel can already read the final outcome.
					monitor = 0;
					setVisible(false);
					current.cancel();
				} else if(e.getSource() == back) {
					current.back();
				} else if(e.getSource() == next) {
					current.next();
				} else {
					monitor = 1;
					setVisible(false);
					current.finish();
				}
			}
		};

		cancel.addActionListener(e1);
		back.addActionListener(e1);
		next.addActionListener(e1);
		finish.addActionListener(e1);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	}

	public WizardDialog(String title) {
		// A new hidden frame serves as owner, and the null location below centres the dialog on
		// screen.
		super(new JFrame(),title,true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		monitor = -1;

		setResizable(false);

		setLocationRelativeTo(null);

		JPanel contentPanel = new JPanel();

		contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,
					20,20));
		setContentPane(contentPanel);
		getContentPane().setLayout(new BorderLayout());

		cancel = new JButton(JDiscFrame.JDFStringArray[90]);
		back = new JButton(JDiscFrame.JDFStringArray[147]);
		next = new JButton(JDiscFrame.JDFStringArray[181]);
		finish = new JButton(JDiscFrame.JDFStringArray[182]);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		buttonPanel.add(cancel);
		buttonPanel.add(back);
		buttonPanel.add(next);
		buttonPanel.add(finish);

		ActionListener e1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getSource() == cancel) {
					monitor = 0;
					setVisible(false);
					current.cancel();
				} else if(e.getSource() == back) {
					current.back();
				} else if(e.getSource() == next) {
					current.next();
				} else {
					monitor = 1;
					setVisible(false);
					current.finish();
				}
			}
		};

		cancel.addActionListener(e1);
		back.addActionListener(e1);
		next.addActionListener(e1);
		finish.addActionListener(e1);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	}

	protected int monitor;

	public int getMonitor() {
		return monitor;
	}
	/**
	 * Arguments follow button order: cancel, back, next, finish.
	 */
	public void setEnabledStates(boolean c, boolean b, boolean n, boolean f) {
		cancel.setEnabled(c);
		back.setEnabled(b);
		next.setEnabled(n);
		finish.setEnabled(f);
	}
	public void setEnabledCancel(boolean b) {
		cancel.setEnabled(b);
	}
	public void setEnabledBack(boolean b) {
		back.setEnabled(b);
	}
	public void setEnabledNext(boolean b) {
		next.setEnabled(b);
	}
	public void setEnabledFinish(boolean b) {
		finish.setEnabled(b);
	}
	public void setWizardPanel(WizardPanel w) {
		System.out.println("IN setWizardPanel");
		getContentPane().remove(current);
		System.out.println("Allegedly have removed current panel");
		current = w;
		getContentPane().add(w,BorderLayout.CENTER);
		// The dialog is not resizable, so pack is what fits it to the new panel's preferred size.
		pack();
	}
	public void start(WizardPanel first) {
		current = first;
		getContentPane().add(current,BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
}
