/*
 * Builds an editable notes pane for one Recording: a word-wrapping text area inside a scroll pane,
 * with a vertical toolbar to its left. A document listener copies the full text into the recording
 * after every insert or removal. One MyPopupMenu instance serves as the area's mouse listener,
 * opening a cut, copy, paste, delete, undo and redo menu. The same instance is the document's
 * undoable-edit listener and feeds its UndoManager.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.MyJToolBar;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.TimeConstants;

public class UserInformationPanel extends JPanel implements TimeConstants
{
	 MyJToolBar graphsSideTools;
	 
	 Recording recording;
	 
	 protected JTextArea textArea;
	 
     JScrollPane               jScrollPane1;
	 
     JLabel                    jLabel1,jLabel2;
     JPanel                    holder;
     
     MyPopupMenu pmenu;
     
	 public UserInformationPanel(Recording rec) {
	        super(new BorderLayout());
	        
	        recording = rec;
	        
	        // Created before the text area so it can be registered as that area's mouse and undo
	        // listener.
	        pmenu =  new MyPopupMenu();
	        
	        jLabel1 = new JLabel("Type Your notes in the field below. This information will be saved with the recording.");
	        jLabel2 = new JLabel("");
	        
	        JPanel outerholder =  new JPanel();
	        
	        {
	        	
	        // Local panel, separate from the holder field, laid out by a GridBag: the prompt
	        // label, an empty second label, then the text area, all in column 0.
	        JPanel holder =  new JPanel();
	        

	        
	        GridBagLayout gbl =  new GridBagLayout();
	        holder.setLayout(gbl);
	        GridBagConstraints c = new GridBagConstraints();
	        // Every cell stretches horizontally and sits to the left; with all weights at 1, extra
	        // space is shared among the rows.
	        c.fill = GridBagConstraints.HORIZONTAL;
	        c.anchor = GridBagConstraints.WEST;
	        
	        c.weightx = 1.0;
	        c.weighty = 1.0;
	        c.gridy = 1	;
	        c.gridx = 0	;
	        c.gridheight = 2; 
	        
	        // setConstraints stores a copy of c, which is why the same object can be changed and
	        // reused for the next two cells.
	        gbl.setConstraints(jLabel1, c);
	        holder.add(jLabel1);
	        

	        
	        c.weightx = 1.0;
	        c.weighty = 1.0;
	        c.gridy = 3	;
	        c.gridx = 0	;
	        c.gridheight = 2; 
	        
	        gbl.setConstraints(jLabel2, c);
	        holder.add(jLabel2);
	        
	        
	        textArea = new JTextArea(" ");
	        
	        textArea.addMouseListener(pmenu );
	        
	        // The 100 columns by 30 rows set the area's preferred size, and word wrapping keeps
	        // lines inside that width.
	        textArea.setColumns(100);
	        textArea.setLineWrap(true);
	        textArea.setRows(30);
	        textArea.setWrapStyleWord(true);
	        
            // Both listeners are attached before the text is loaded, so the load itself fires
            // their events.
            textArea.getDocument().addDocumentListener(new MyDocumentListener());
            
            textArea.getDocument().addUndoableEditListener(pmenu );
            
            // Loading replaces the single space through a removal and then an insert. The
            // recording is first set to empty and then to its own text again. The manager records
            // the load as edits, so Undo is enabled from the start.
            textArea.setText(rec.getUserInformationText());
            
            
            // updateLog reads this property back to name the document in its message.
            textArea.getDocument().putProperty("name", "Text Area");

            
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.gridy = 5	;
            c.gridx = 0	;
            c.gridheight = 30; 
            
            gbl.setConstraints(textArea, c);
            
            
            setDoubleBuffered(true);
            holder.add(textArea);
            
        	
            // outerholder keeps JPanel's default flow layout, so the CENTER constraint has no
            // effect and holder keeps its preferred size.
            outerholder.add(holder,BorderLayout.CENTER);
        }
        
		        
	        
	        
	        graphsSideTools = new MyJToolBar(SwingConstants.VERTICAL, rec);
	        // One column of tools, as many rows as there are tools, fixed in place with no margin.
	        graphsSideTools.setLayout(new GridLayout(0,1));
	        graphsSideTools.setFloatable(false); 
	        graphsSideTools.setMargin(new Insets(0,0,0,0));
	        
	        jScrollPane1 = new JScrollPane(outerholder);
	        
            add(jScrollPane1,BorderLayout.CENTER);    
            add(graphsSideTools,BorderLayout.WEST);
            
            JDisc.gtm.getDefaultTheme();
	 }

	 /**
	  * Appends at the end of the document, which fires the listeners: the recording is updated and
	  * the append becomes one undoable edit.
	  */
	 public void inputString(String s) {
		 textArea.getDocument();
		 
		 textArea.append(s);
	 }
	 
	 /**
	  * True only when there are no characters at all; whitespace counts as content.
	  */
	 public boolean isEmpty() {
		 String notevals = textArea.getText();
		 if ( notevals.length() == 0)
			 return true;
		 else
			 return false;
	 }

	 
	    /**
	     * Mirrors the document into the recording; each insert or removal resends the whole text
	     * rather than the changed span.
	     */
	    class MyDocumentListener implements DocumentListener {
	        final String newline = "\n";

	        public void insertUpdate(DocumentEvent e) {
	            Document doc = e.getDocument();
	            try {
					recording.setUserInformationText(doc.getText(0, doc.getLength()));
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
	        }
	        public void removeUpdate(DocumentEvent e) {
	            Document doc = e.getDocument();
	            try {
					recording.setUserInformationText(doc.getText(0, doc.getLength()));
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
	        }
	        /**
	         * Only attribute changes arrive here, and they do not alter the text of a plain text
	         * area.
	         */
	        public void changedUpdate(DocumentEvent e) {
	        }
	        /**
	         * Builds a summary plus the document length. For example, 3 characters with the action
	         * "inserted into" give "3 characters inserted into Text Area." and then "  Text length
	         * = 42"; a change of 1 uses the singular.
	         */
	        public void updateLog(DocumentEvent e, String action) {
	            String output = "";
	            Document doc = e.getDocument();
	            int changeLength = e.getLength();
	            output += (changeLength + " character"
	                       + ((changeLength == 1) ? " " : "s ")
	                       + action + " "
	                       +	doc.getProperty("name")		
	                       + "." + newline
	                       + "  Text length = " + doc.getLength());

	            System.out.println(output);
	        }
	    }
	    
	    /**
	     * Keeps the component that last raised the popup in parent, for use by the menu actions.
	     */
	    public class MyPopupMenu implements MouseListener, UndoableEditListener
	    {
	    	JMenuItem cutMenuItem;
	    	JMenuItem copyMenuItem;
	    	JMenuItem pasteMenuItem;
	    	JMenuItem deleteMenuItem;
	    	JMenuItem undoMenuItem;
	    	
	    	JPopupMenu pmenu;
	    	
	    	
	    	/**
	    	 * Set when the popup opens; the menu actions cast it to JTextComponent, so it must be
	    	 * the text area when they run.
	    	 */
	    	Component parent;
	    	/**
	    	 * Both actions are built before the UndoManager below, so their constructors must not
	    	 * use it; they read it only when fired or refreshed.
	    	 */
	    	UndoAction undoAction = new UndoAction();
	    	RedoAction redoAction = new RedoAction();
			UndoManager undo = new UndoManager();
	    	
	    	public MyPopupMenu() {
		    		
		    		pmenu = new JPopupMenu();

		            cutMenuItem = new JMenuItem("Cut");
		            pmenu.add(cutMenuItem);
		            cutMenuItem.addActionListener(new
		                ActionListener() {
		                    public void actionPerformed(ActionEvent e) {
		                        ((JTextComponent)parent).cut();
		                    }
		            });
		            
		            copyMenuItem = new JMenuItem("Copy");
		            pmenu.add(copyMenuItem);
		            copyMenuItem.addActionListener(new
		                ActionListener() {
		                    public void actionPerformed(ActionEvent e) {
		                        ((JTextComponent)parent).copy();
		                    }
		            });

		            pasteMenuItem = new JMenuItem("Paste");
		            pmenu.add(pasteMenuItem);
		            pasteMenuItem.addActionListener(new
		                ActionListener() {
		                    public void actionPerformed(ActionEvent e) {
		                        ((JTextComponent)parent).paste();
		                    }
		            });
		            
		            deleteMenuItem = new JMenuItem("Delete");
		            pmenu.add(deleteMenuItem);
		            deleteMenuItem.addActionListener(new
		                ActionListener() {
		                    public void actionPerformed(ActionEvent e) {
		                        ((JTextComponent)parent).replaceSelection("");
		                    }
		            });
		            // Actions added to a popup become items whose label and enabled state follow
		            // the action, so the update methods rename these items and grey them out.
		            pmenu.add(undoAction);
		            pmenu.add(redoAction);
	    	}
		    	
	    	class UndoAction extends AbstractAction {
		        public UndoAction() {
		            super("Undo");
		            setEnabled(false);
		        }

		        public void actionPerformed(ActionEvent e) {
		            try {
		                // Steps the manager back one edit; both actions refresh afterwards, since
		                // an undo makes redo possible.
		                undo.undo();
		            } catch (CannotUndoException ex) {
		                System.out.println("Unable to undo: " + ex);
		                ex.printStackTrace();
		            }
		            updateUndoState();
		            redoAction.updateRedoState();
		        }

		        protected void updateUndoState() {
		            if (undo.canUndo()) {
		                setEnabled(true);
		                // Labels the item with the manager's description of the next undo.
		                putValue(Action.NAME, undo.getUndoPresentationName());
		            } else {
		                setEnabled(false);
		                putValue(Action.NAME, "Undo");
		            }
		        }	
		    }
	    	
	    	class RedoAction extends AbstractAction {
		        public RedoAction() {
		            super("Redo");
		            setEnabled(false);
		        }

		        public void actionPerformed(ActionEvent e) {
		            try {
		                undo.redo();
		            } catch (CannotRedoException ex) {
		                System.out.println("Unable to redo: " + ex);
		                ex.printStackTrace();
		            }
		            updateRedoState();
		            undoAction.updateUndoState();
		        }

		        protected void updateRedoState() {
		            if (undo.canRedo()) {
		                setEnabled(true);
		                putValue(Action.NAME, undo.getRedoPresentationName());
		            } else {
		                setEnabled(false);
		                putValue(Action.NAME, "Redo");
		            }
		        }
		    }
	    	
		    public void undoableEditHappened(UndoableEditEvent e) {

	    	    // A new edit drops any redo history in the manager, so both actions are refreshed,
	    	    // not only Undo.
	    	    undo.addEdit(e.getEdit());
	    	    undoAction.updateUndoState();
	    	    redoAction.updateRedoState();
	    	}

	    	
	    	public void mousePressed(MouseEvent e) {
	            // Which of press or release is the popup trigger differs by platform, so both
	            // handlers check it.
	            if (e.isPopupTrigger())
	            {
	            	 pmenu.show(e.getComponent(), e.getX(), e.getY());
	            	 parent = e.getComponent();
	            }
	        }
	    	
			public void mouseEntered(MouseEvent e) {
				
			}

			public void mouseReleased(MouseEvent e) {
		        	if (e.isPopupTrigger())
		            {
		            pmenu.show(e.getComponent(), e.getX(), e.getY());
		            parent = e.getComponent();
		            }
			}

			public void mouseExited(MouseEvent e) {
				
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getButton()== MouseEvent.BUTTON3){
				}
			}
			
	    }
}
