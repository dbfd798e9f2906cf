/*
 * Asks the user, through a two-page modal wizard, which Blue Box sensor type and range is on a
 * channel. getRange opens the dialog on a type page, whose Next builds a range page for the chosen
 * name; that page's Back rebuilds the type page. The pages are inner classes, so their cancel()
 * and finish() write the outer range field, which getRange returns once the dialog is hidden.
 */
package uk.co.cyderix.absensors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import uk.co.cyderix.loggers.BlueBoxChooser;
import uk.co.cyderix.loggers.BlueBoxId;

public class SwingBlueBoxChooser extends BlueBoxChooser
// An implementation of BlueBoxChooser that uses Swing/a wizard

{
    BBTypeWizardPanel bbtwp;
    protected int range;

    /**
     * start() shows a modal dialog and blocks until Cancel or Finish hides it, so range is read
     * only after a page's cancel() or finish() has run; the enabled states fit the first page,
     * with Cancel and Next on and Back and Finish off.
     */
    public int getRange(int channel)
    {
        WizardDialog wiz=new WizardDialog("Blue Box Setup Wizard");
        wiz.setEnabledStates(true,false,true,false);
        wiz.start(new BBTypeWizardPanel(wiz,channel));

        return range;
    }

    class BBTypeWizardPanel extends WizardPanel
    {
        int channel;
        JScrollPane jsp;
        JList names;
        JTextArea text;

        public BBTypeWizardPanel(WizardDialog wd,int channel)
        {
            super(wd);

            this.channel=channel;

            setBorder(new EmptyBorder(5,5,5,5));
            // One row with as many columns as components, 5 pixels apart, so the text sits left of
            // the list.
            setLayout(new GridLayout(1,0,5,0));

            text=new JTextArea("There is a Blue Box sensor connected to channel "+channel+"."+'\n'+"Choose a sensor type and press Next to proceed");
            text.setCaretColor(Color.black);
            text.setEditable(false);
            text.setOpaque(false);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setEnabled(false);
            
            names=new JList(uk.co.cyderix.loggers.BlueBoxChooser.BB_NAMES);
            names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Preselecting the first name gives next() an index to read even if the user presses
            // Next straight away.
            names.setSelectedIndex(0);

            jsp=new JScrollPane(names);
            // The height comes from the list's preferred width, doubled: a list 100 pixels wide
            // gives a 115 by 200 pane, and the text area copies this size so both cells match.
            jsp.setPreferredSize(new Dimension(names.getPreferredSize().width+15,names.getPreferredSize().width*2));
            text.setPreferredSize(jsp.getPreferredSize());

            add(text);
            add(jsp);
        }

        public void next()
        {
            // The range page is built fresh from the selected name; Next is then turned off and
            // Back and Finish on, since the range page ends the wizard with Finish.
            WizardPanel rangePanel=new BBRangeWizardPanel(wd,channel,uk.co.cyderix.loggers.BlueBoxChooser.BB_NAMES[names.getSelectedIndex()]);
            wd.setEnabledStates(true,true,false,true);
            wd.setWizardPanel(rangePanel);
        }
        public void back()
        {}
        public void cancel()
        {
            // Cancel stores the fixed value 62 as the result getRange returns.
            range=62;
        }
        public void finish()
        {}
    }

    class BBRangeWizardPanel extends WizardPanel

    {
        int channel;
        String key;
        BlueBoxId[] ids;
        JList specs;

        public BBRangeWizardPanel(WizardDialog wd,int channel,String key)

        {
            super(wd);

            setBorder(new EmptyBorder(5,5,5,5));
            setLayout(new GridLayout(1,0,5,0));

            this.channel=channel;
            this.key=key;
            // The chosen name is the key into BB_IDS; its ids array backs the list below, and
            // finish() indexes it with the list's selection.
            ids=uk.co.cyderix.loggers.BlueBoxChooser.BB_IDS.get(key).ids;

            // The model reads ids on each call, so row i shows the description of the same id that
            // finish() takes at index i.
            specs=new JList(new AbstractListModel()
            {
                public int getSize(){return ids.length;}
                public Object getElementAt(int index){return ids[index].getDesc();}
            });

            specs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            specs.setSelectedIndex(0);

            JTextArea text=new JTextArea("Pick a range for the "+key+" sensor on Channel "+channel+'\n',5,16);
            text.setCaretColor(Color.black);
            text.setEditable(false);
            text.setOpaque(false);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setEnabled(false);

            text.setColumns(16);
            Dimension specD=specs.getPreferredSize();
            Dimension textD=text.getPreferredSize();

            System.out.println(specD.width+" "+specD.height);
            System.out.println(textD.width+" "+textD.height);
            Dimension real=new Dimension();
            if(specD.width>textD.width)
            {
                real.width=specD.width;
            }
            else
            {
                real.width=textD.width;
            }
            if(textD.height>specD.height)
            {
                real.height=textD.height;
            }
            else
            {
                real.height=specD.height;
            }

            add(text);
            add(specs);
        }
        public void next()
        {

        }

        public void back()
        {
            // Going back builds a new type page, so the earlier type choice is not kept, and
            // restores the first page's button states.
            BBTypeWizardPanel typePanel=new BBTypeWizardPanel(wd,channel);
            wd.setEnabledStates(true,false,true,false);
            wd.setWizardPanel(typePanel);
        }

        public void cancel()
        {
            range=62;
        }

        public void finish()
        {
            // The range of the id at the selected row becomes the wizard's result.
            range=ids[specs.getSelectedIndex()].getRange();
        }
    }
}
