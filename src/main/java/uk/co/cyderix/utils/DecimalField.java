package uk.co.cyderix.utils;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * A text field for a decimal number, written and read with the NumberFormat it is given.
 */
public class DecimalField extends JTextField
{
	private static final long serialVersionUID = 4723108532749104326L;

	private NumberFormat format;

	public DecimalField(String text, int columns, NumberFormat f)
	{
		super(text, columns);
		format = f;
	}

	/**
	 * The field starts with value written by f.
	 */
	public DecimalField(double value, int columns, NumberFormat f)
	{
		super(columns);
		format = f;
		setText(format.format(value));
	}

	/**
	 * The number at the start of the text, parsed with the format ("12.5 cm" gives 12.5). Text
	 * that does not start with a number, such as an empty field while the user is typing, gives 0.
	 */
	public double getValue()
	{
		try
		{
			return format.parse(getText()).doubleValue();
		}
		catch (ParseException e)
		{
			return 0;
		}
	}
}
