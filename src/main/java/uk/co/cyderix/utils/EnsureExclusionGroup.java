package uk.co.cyderix.utils;

/**
 * The counterpart of EnsureSelectionGroup, for buttons of which at most one may be selected.
 * AllGraphsAndToolBarsPanel and FunctionVariablePanel hold one, but add no button to it, so it
 * holds nothing and does nothing.
 */
public class EnsureExclusionGroup
{
	public EnsureExclusionGroup()
	{
	}
}
