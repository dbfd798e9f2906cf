/*
 * Shows one WizardPanel at a time above a right-aligned row of Cancel, Back, Next and Finish
 * buttons in a modal dialog. Callers build it, set the button states and call start() with the
 * first panel; panels then swap in their successors through setWizardPanel and the enabled-state
 * setters. Back and Next are passed straight to the current panel, while Cancel and Finish also
 * record an outcome in monitor and hide the dialog, which ends the wait in start().
 */
package uk.co.cyderix.absensors;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

class WizardDialog extends JDialog

// A modal wizard that steps through a series of panels

{
    
    public static final int WIZARD_IN_PROG=-1;
    public static final int WIZARD_SUCCESS=1;
    public static final int WIZARD_FAILURE=0;
    
    WizardPanel current;
    /**
     * Holds one of the three WIZARD_ constants; closing the window from its frame runs no button
     * handler, so monitor then stays WIZARD_IN_PROG.
     */
    protected int monitor;
    
    JButton cancel,back,next,finish;
    
    JPanel[] intPanels;
    
    public WizardDialog(JFrame owner,String title)
    // First constructor, for when there's already a JFrame being constructed
    {
        // true makes the dialog modal, so setVisible(true) in start() blocks its caller.
        super(owner,title,true);
        
        monitor=WIZARD_IN_PROG;
        
        setResizable(false);
        setLocationRelativeTo(owner);
        
        JPanel contentPanel=new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
        // A new panel with a 20-pixel empty margin replaces the default content pane.
        this.setContentPane(contentPanel);
        
        getContentPane().setLayout(new BorderLayout());
        
        
        cancel=new JButton(JDiscFrame.JDFStringArray[90]);
        back=new JButton(JDiscFrame.JDFStringArray[147]);
        next=new JButton(JDiscFrame.JDFStringArray[181]);
        finish=new JButton(JDiscFrame.JDFStringArray[182]);
        
        JPanel buttonPanel=new JPanel();
        
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        buttonPanel.add(cancel);
        buttonPanel.add(back);
        buttonPanel.add(next);
        buttonPanel.add(finish);
        
        ActionListener buttonListener=new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // One listener serves all four buttons and tells them apart by source; the final
                // else is reached only by Finish, as only these four buttons register this
                // listener.
                if(e.getSource()==cancel)
                {
                    monitor=WIZARD_FAILURE;
                    // The dialog is hidden before the panel's cancel() runs; both happen in this
                    // one handler.
                    WizardDialog.this.setVisible(false);
                    current.cancel();
                }
                else if(e.getSource()==back)
                {
                    current.back();
                }
                else if(e.getSource()==next)
                {
                    current.next();
                }
                else
                {
                    // Finish records success, hides the dialog and then lets the current panel
                    // store its result.
                    monitor=WIZARD_SUCCESS;
                    WizardDialog.this.setVisible(false);
                    current.finish();
                }
            }
        };
        
        cancel.addActionListener(buttonListener);
        back.addActionListener(buttonListener);
        next.addActionListener(buttonListener);
        finish.addActionListener(buttonListener);
        
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
        
    }
    
    public WizardDialog(String title)
    // Second constructor, for when a JFrame hasn't been constructed before
    {
        // With no owner given, a new JFrame is made as owner; the dialog is still modal and is
        // centred on the screen.
        super(new JFrame(),title,true);
        
        // Closing from the title bar disposes the dialog without calling any panel method.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        monitor=WIZARD_IN_PROG;
        
        setResizable(false);
        setLocationRelativeTo(null);
        
        JPanel contentPanel=new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
        this.setContentPane(contentPanel);
        
        getContentPane().setLayout(new BorderLayout());
        
        
        cancel=new JButton(JDiscFrame.JDFStringArray[90]);
        back=new JButton(JDiscFrame.JDFStringArray[147]);
        next=new JButton(JDiscFrame.JDFStringArray[181]);
        finish=new JButton(JDiscFrame.JDFStringArray[182]);
        
        JPanel buttonPanel=new JPanel();
        
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        buttonPanel.add(cancel);
        buttonPanel.add(back);
        buttonPanel.add(next);
        buttonPanel.add(finish);
        
        ActionListener buttonListener=new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(e.getSource()==cancel)
                {
                    monitor=WIZARD_FAILURE;
                    WizardDialog.this.setVisible(false);
                    current.cancel();
                }
                else if(e.getSource()==back)
                {
                    current.back();
                }
                else if(e.getSource()==next)
                {
                    current.next();
                }
                else
                {
                    monitor=WIZARD_SUCCESS;
                    WizardDialog.this.setVisible(false);
                    current.finish();
                }
            }
        };
        
        cancel.addActionListener(buttonListener);
        back.addActionListener(buttonListener);
        next.addActionListener(buttonListener);
        finish.addActionListener(buttonListener);
        
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
        
    }
    
    public int getMonitor()
    {
        return monitor;
    }
    
    /**
     * Arguments follow button order: Cancel, Back, Next, Finish. Each panel calls this when it
     * installs the next page, so the buttons fit that page.
     */
    public void setEnabledStates(boolean c,boolean b,boolean n,boolean f)
    {
        cancel.setEnabled(c);
        back.setEnabled(b);
        next.setEnabled(n);
        finish.setEnabled(f);
    }
    
    public void setEnabledCancel(boolean b)
    {
        cancel.setEnabled(b);
    }
    
    public void setEnabledBack(boolean b)
    {
        back.setEnabled(b);
    }
    
    public void setEnabledNext(boolean b)
    {
        next.setEnabled(b);
    }
    
    public void setEnabledFinish(boolean b)
    {
        finish.setEnabled(b);
    }
    
    public void setWizardPanel(WizardPanel w)
    {
        System.out.println("IN setWizardPanel");
        // Expects start() to have already put a panel in current; the old panel is removed before
        // the new one takes the centre slot.
        getContentPane().remove(current);
        System.out.println("Allegedly have removed current panel");
        current=w;
        getContentPane().add(w,BorderLayout.CENTER);
        // pack() resizes the dialog to the new panel's preferred size, since pages differ in size.
        pack();
    }
    
    public void start(WizardPanel first)
    {
        current=first;
        getContentPane().add(current,BorderLayout.CENTER);
        pack();
        // On a modal dialog this call returns only once Cancel or Finish hides it, so code after
        // start() sees the final outcome.
        setVisible(true);
    }
}
