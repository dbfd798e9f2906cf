/*
 * Shows a modal dialogue, titled with the function name, holding an image loaded from a classpath
 * resource, with a Close button. When a text area is given it also adds a Copy button that puts
 * the area's text on the clipboard. The dialogue is sized to 480x270 and centred over the parent
 * frame.
 */
package uk.co.cyderix.functions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

public class FunctionFormulaImageDialogue extends JDialog
	{

		private JDiscFrame parent;
		private boolean running;
		public JLabel versionLabel;
		private JLabel copyrightLabel;
		private JPanel holder;
		private Toolkit toolkit;
		private Font font;
		private String imageResourceName;
		private String functionName;
		private JTextArea jt;
		
		public FunctionFormulaImageDialogue(JDiscFrame parent,String imageResourceName, String functionName, JTextArea jt )
		{
			// Passing true makes the dialogue modal, so showing it blocks the caller until it is
			// closed.
			super(parent,functionName, true);
			this.parent=parent;
			this.imageResourceName=imageResourceName;
			this.jt=jt;
			this.toolkit=Toolkit.getDefaultToolkit();
			font=new Font("Arial", Font.PLAIN, 16);
			
			// Closing the window disposes the dialogue, the same as the Close button.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			// The resource name resolves relative to JDiscFrame's package unless it starts with
			// '/'.
			JLabel imageLabel = new JLabel(new ImageIcon(JDiscFrame.class.getResource(this.imageResourceName)));
			JPanel imagePanel=new JPanel();
			imagePanel.add(imageLabel);
			Container contentPane = getContentPane();
			contentPane.add(imagePanel, BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton close = new JButton("Close");
			buttons.add(close);
			// Copy is added only when jt is non-null; it copies the text area's whole text.
			if(jt!=null)
			{
			JButton copy = new JButton("Copy");
			buttons.add(copy);
			JButton print = new JButton("Print");

			copy.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
					jt.selectAll();
					jt.copy();
				}
				});
			}

			contentPane.add(buttons, BorderLayout.SOUTH);
			
			close.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						dispose();
					}
	        });
			
			// The size is set before the location because the centring below reads getSize().
			setSize(new Dimension(480,270));
			// The offset is added to the parent's position: a 480x270 dialogue over a 1280x720 parent
			// at the screen origin lands at (400, 225).
			setLocation(parent.getX()+(parent.getSize().width-getSize().width)/2, 
							parent.getY()+(parent.getSize().height-getSize().height)/2);
			
			
			
		} 
		
}
