/*
 * Base for wizard pages: keeps the owning dialog for navigation, with empty button hooks that
 * pages override as needed.
 */
package uk.co.cyderix.absensors;

import javax.swing.JPanel;

public abstract class WizardPanel extends JPanel
{
    protected WizardDialog wd;

    public WizardPanel(WizardDialog wd)
    {
        this.wd=wd;
    }

    public void next()
    {}

    public void back()
    {}

    public void cancel()
    {}

    public void finish()
    {}
}
