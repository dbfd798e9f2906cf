package uk.co.cyderix.utils;

import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * A group of check boxes of which the user cannot clear the last selected one: a click on it is
 * ignored while no other box of the group is selected. Unlike a ButtonGroup, any number may be
 * selected. Only the user is stopped; setSelected from the program still works.
 */
public class EnsureSelectionGroup
{
	protected Vector<JCheckBox> boxes = new Vector<JCheckBox>();

	public EnsureSelectionGroup()
	{
	}

	/**
	 * Gives the box a model that knows the group, keeping its selected, enabled, mnemonic and
	 * action command settings. Its listeners belong to the box and are kept.
	 */
	public void add(JCheckBox cb)
	{
		ButtonModel old = cb.getModel();
		GroupToggleButtonModel model = new GroupToggleButtonModel();
		model.setSelected(old.isSelected());
		model.setEnabled(old.isEnabled());
		model.setMnemonic(old.getMnemonic());
		model.setActionCommand(old.getActionCommand());
		cb.setModel(model);
		boxes.add(cb);
	}

	protected int getSelectedCount()
	{
		int count = 0;
		for (JCheckBox cb : boxes)
		{
			if (cb.isSelected())
				count++;
		}
		return count;
	}

	class GroupToggleButtonModel extends JToggleButton.ToggleButtonModel
	{
		private static final long serialVersionUID = -2618532317420395817L;

		/**
		 * A box toggles when it is released while armed (mouse or space bar). If that would clear
		 * the group's last selected box, it is disarmed first, so it neither toggles nor fires an
		 * action.
		 */
		public void setPressed(boolean b)
		{
			if (!b && isPressed() && isArmed() && isEnabled() && isSelected() && getSelectedCount() < 2)
				setArmed(false);
			super.setPressed(b);
		}
	}
}
