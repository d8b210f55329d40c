/*
 * A dialog that shows the help_text entry from the language properties in a read-only,
 * word-wrapped text area, titled with the menu item's text.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the help text from language.properties.
 */
public class HelpDialog extends JDialog
{
    public HelpDialog(GUI gui, boolean modal)
    {
        super(gui, Constants.getLangProp("help_menuitem"), modal);
        JTextArea helpText = new JTextArea(Constants.getLangProp("help_text"));
        helpText.setEditable(false);
        helpText.setLineWrap(true);
        helpText.setWrapStyleWord(true);
        getContentPane().add(new JScrollPane(helpText));
        // Fixed size; the scroll pane handles longer text.
        setSize(450, 350);
        setLocationRelativeTo(gui);
    }
}
