/*
 * Shows a modal Options dialog with one tab where the user picks a port for the logger, a port for
 * the balance, and a balance type, reading and writing the shared JDisc.preferences properties.
 * LoggerBalancePrefs builds two parallel radio-button arrays from the LoggerIdentifier port list,
 * with index 0 meaning none, and preselects entries from the LOGGERPORT, BALANCEPORT and
 * BALANCETYPE keys. Choosing a port in one group disables the same port in the other group. OK and
 * Apply call updatePrefs to write the choices back, and Cancel closes without writing.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.loggers.LoggerIdentifier;

public class PrefsDialog extends JDialog
{
  private JTabbedPane tPane;
  private PreferencePanel loggerBalPrefs;
  private JButton ok, apply, cancel;
  
  public PrefsDialog(Frame owner) 
  {
    super(owner, "Options", true);
    getContentPane().setLayout(new BorderLayout());
    
    // The panel keeps a reference to JDisc.preferences, so updatePrefs changes those properties in
    // place rather than a copy.
    loggerBalPrefs = new LoggerBalancePrefs(JDisc.preferences);

    tPane = new JTabbedPane();
    tPane.add("Logger/Balance", loggerBalPrefs);
    
    ok = new JButton("OK");
    apply = new JButton("Apply");
    cancel = new JButton("Cancel");
    
    // OK writes the choices first and then disposes the dialog, so the write happens while every
    // button is still in place.
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        loggerBalPrefs.updatePrefs();
        setVisible(false);
        dispose();
      }
    });
    
    // Apply writes the choices but leaves the dialog open for further edits.
    apply.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        loggerBalPrefs.updatePrefs();
      }
    });    
    
    // Cancel never calls updatePrefs, so any radio-button changes are dropped and the properties
    // keep their earlier values.
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
        dispose();
      }
    });
    
    JPanel bHolder = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    bHolder.add(apply);
    bHolder.add(ok);
    bHolder.add(cancel);
    
    getContentPane().add(bHolder, BorderLayout.SOUTH);
    getContentPane().add(tPane, BorderLayout.CENTER);
    
    // pack runs after all components are added so the size fits them, and centring follows so it
    // uses that final size.
    pack();
    setResizable(false);
    setLocationRelativeTo(owner);
    
  }
  
  /**
   * Base class for tab panels; it holds the properties and has a no-op updatePrefs that each tab
   * overrides to write its settings.
   */
  class PreferencePanel extends JPanel
  {
    Properties p;
    PreferencePanel(Properties p)
    {
    }
    
    PreferencePanel(Properties p, LayoutManager lm)
    {
      super(lm);
      this.p = p;
    }
    
    void updatePrefs() { }
  }
  
  class LoggerBalancePrefs extends PreferencePanel
  {
    /**
     * Each device has a radio-button array, and index i in both arrays names the same port, with
     * index 0 meaning none; the listeners and the restore code depend on that pairing.
     */
    ButtonGroup loggerRadioGroup;
    JPanel loggerRadioHolder;
    JRadioButton[] loggerPortOptions;
    ButtonGroup balanceRadioGroup;
    JPanel balanceRadioHolder;
    JRadioButton[] balancePortOptions;
    JComboBox balanceTypes;
    
    LoggerBalancePrefs(Properties p)
    {
      super(p, new GridLayout(0, 1));
      
      // The port list is walked once to count the entries so the arrays can be sized; with three
      // ports, each array gets four slots.
      Enumeration e = LoggerIdentifier.getPortList().elements();
      int portCount = 0;
      
      while (e.hasMoreElements())
      {
        portCount++;
        e.nextElement();
      }
   
      // A fresh enumeration is taken because the counting loop used up the first one.
      e = LoggerIdentifier.getPortList().elements();
      
      loggerRadioGroup = new ButtonGroup();
      loggerRadioHolder = new JPanel(new GridLayout(0, 1));
      loggerPortOptions = new JRadioButton[portCount+1];//one for null
      
      balanceRadioGroup = new ButtonGroup();
      balanceRadioHolder = new JPanel(new GridLayout(0, 1));
      balancePortOptions = new JRadioButton[portCount+1];
      
      // index 0 holds the "none" option, ports start at 1
      portCount = 1;
      
      loggerPortOptions[0] = new JRadioButton("No Logger");
      loggerRadioGroup.add(loggerPortOptions[0]);
      loggerRadioHolder.add(loggerPortOptions[0]);
      // Choosing No Logger frees every port, so all balance ports from index 1 on are enabled
      // again.
      loggerPortOptions[0].addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          for (int i = 1; i <  balancePortOptions.length; i++)
          {
            balancePortOptions[i].setEnabled(true);
          }
        }
      });
      
      balancePortOptions[0] = new JRadioButton("No Balance");
      balanceRadioGroup.add(balancePortOptions[0]);
      balanceRadioHolder.add(balancePortOptions[0]);
      // Choosing No Balance likewise enables every logger port again.
      balancePortOptions[0].addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          for (int i = 1; i <  loggerPortOptions.length; i++)
          {
            loggerPortOptions[i].setEnabled(true);
          }
        }
      });
      
      while (e.hasMoreElements())
      {
        String portName = (String)e.nextElement();
        loggerPortOptions[portCount] = new JRadioButton(portName);
        
        // The listener first enables every balance port and then disables the one at the clicked
        // button's index; clicking logger port 2 leaves balance port 2 as the only one disabled.
        loggerPortOptions[portCount].addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          for (int i = 1; i <  balancePortOptions.length; i++)
          {
            balancePortOptions[i].setEnabled(true);
          }
          for (int i = 1; i <  loggerPortOptions.length; i++)
          {
            if (loggerPortOptions[i] == e.getSource())
            {
              balancePortOptions[i].setEnabled(false);
            }
          }
        }
      });
      
        balancePortOptions[portCount] = new JRadioButton(portName);
        
        // Mirror of the logger listener: it enables every logger port, then disables the logger
        // port at the clicked balance button's index.
        balancePortOptions[portCount].addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          for (int i = 1; i <  loggerPortOptions.length; i++)
          {
            loggerPortOptions[i].setEnabled(true);
          }
          for (int i = 1; i <  balancePortOptions.length; i++)
          {
            if (balancePortOptions[i] == e.getSource())
            {
              loggerPortOptions[i].setEnabled(false);
            }
          }
        }
      });
        
        // Each group makes its selections mutually exclusive, so updatePrefs finds at most one
        // selected button per device.
        loggerRadioGroup.add(loggerPortOptions[portCount]);
        balanceRadioGroup.add(balancePortOptions[portCount]);
        
        loggerRadioHolder.add(loggerPortOptions[portCount]);
        balanceRadioHolder.add(balancePortOptions[portCount]);
        portCount++;
      }
      
      // The saved logger port is matched against the button labels by exact string comparison. If
      // the key is null or no label matches, matchFound stays false and No Logger is selected.
      String current = p.getProperty("LOGGERPORT");
      boolean matchFound = false;
      
      if (current != null)
      {
        for (int i = 1; i <  loggerPortOptions.length; i++)
        {
          if (current.compareTo(loggerPortOptions[i].getText()) == 0)//we have a match
          {
            loggerPortOptions[i].setSelected(true);
            // This disables the matching balance port, just as clicking the button would, because
            // setSelected does not fire the action listener.
            balancePortOptions[i].setEnabled(false);
            matchFound = true;
            break;
          }
        }
      }
      
      if (matchFound == false)
      {
        loggerPortOptions[0].setSelected(true);
      }
      
      // The balance port is restored the same way, and a match disables the logger port at the
      // same index.
      current = p.getProperty("BALANCEPORT");
      matchFound = false;
      
      if (current != null)
      {
        for (int i = 1; i <  balancePortOptions.length; i++)
        {
          if (current.compareTo(balancePortOptions[i].getText()) == 0)//we have a match
          {
            balancePortOptions[i].setSelected(true);
            loggerPortOptions[i].setEnabled(false);
            matchFound = true;
            break;
          }
        }
      }
      
      if (matchFound == false)
      {
        balancePortOptions[0].setSelected(true);
      }
      
      // If the BALANCETYPE value is missing or not in the list, the combo box keeps its default
      // selection.
      balanceTypes = new JComboBox(JDisc.BALANCE_NAMES);
      current = p.getProperty("BALANCETYPE");
      if (current != null)
      {
        balanceTypes.setSelectedItem(current);
      }
      // The balance-type combo box is added to the balance radio holder, so it appears below the
      // balance port buttons.
      balanceRadioHolder.add(balanceTypes);
      
      
      // Each device gets a titled panel that puts its buttons beside a short explanation. The
      // outer one-column grid stacks the logger panel above the balance panel.
      JPanel loggerStuff = new JPanel();
      loggerStuff.setLayout(new BoxLayout(loggerStuff, BoxLayout.X_AXIS));
      loggerStuff.setBorder(BorderFactory.createTitledBorder("Logger"));
      loggerStuff.add(loggerRadioHolder);
      
      JTextArea text = new JTextArea("Choose the port your Logger is connected to." +
      " If none is chosen autodetect will be offered at start up.",5,30);
      // The text area is made transparent, read-only and word-wrapped so it reads like a
      // multi-line label.
      text.setOpaque(false);
      text.setWrapStyleWord(true);
      text.setLineWrap(true);
      text.setEditable(false);
      loggerStuff.add(text);
      
      JPanel balanceStuff = new JPanel();
      balanceStuff.setLayout(new BoxLayout(balanceStuff, BoxLayout.X_AXIS));
      balanceStuff.setBorder(BorderFactory.createTitledBorder("Balance"));
      balanceStuff.add(balanceRadioHolder);
      
      text = new JTextArea("Choose the port your Balance is connected to." +
      " If none is chosen Graphing will assume none is connected",5,30);
      text.setOpaque(false);
      text.setWrapStyleWord(true);
      text.setLineWrap(true);
      text.setEditable(false);
      balanceStuff.add(text);
      
      add(loggerStuff);
      add(balanceStuff);
    }
    
    /**
     * When "none" is selected, an empty string is stored for the port; otherwise the label of the
     * selected port is stored. The button groups allow only one selection per device, so each key
     * gets at most one write.
     */
    void updatePrefs()
    {
      if (loggerPortOptions[0].isSelected())
      {
        System.out.println(1);
        p.put("LOGGERPORT", "");
        System.out.println("Put null for log");
      }
      else
      {
        for (int i = 1; i <  loggerPortOptions.length; i++)
        {
          if (loggerPortOptions[i].isSelected())
          {
          System.out.println(2);
            p.put("LOGGERPORT", loggerPortOptions[i].getText());
            System.out.println("Put " + loggerPortOptions[i].getText() + " for log");
          }
        }
      }
      
      if (balancePortOptions[0].isSelected())
      {
          System.out.println(3);
        p.put("BALANCEPORT", "");
        System.out.println("Put null for bal");
      }
      else
      {
        for (int i = 1; i <  balancePortOptions.length; i++)
        {
          if (balancePortOptions[i].isSelected())
          {
              System.out.println(4);
            p.put("BALANCEPORT", balancePortOptions[i].getText());
            System.out.println("Put " + balancePortOptions[i].getText() + " for bal");
          }
        }
      }
      System.out.println(5);
      // BALANCETYPE is written on every call, whichever ports were chosen.
      p.put("BALANCETYPE", (String)balanceTypes.getSelectedItem());
      System.out.println("Put summat for bal types");
    }
  }
}
