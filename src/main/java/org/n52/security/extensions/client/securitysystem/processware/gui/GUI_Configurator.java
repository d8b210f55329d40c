/*
 * Starts the configuration window, reading its files from a config folder under the working
 * directory and checking the connection once the window is built; it starts no local HTTP handler.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.awt.EventQueue;

public class GUI_Configurator
    extends GUI
{

    public GUI_Configurator()
    {

        checkConnection();
    }

    /**
     * Launch the application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        
        System.out.println("starting GUI_Configurator...");
        
        // Set before the window exists, because Constants fixes its file paths from this value
        // when first loaded.
        CONFIG_FILE_DIR = new StringBuffer().append(System.getProperties().getProperty("user.dir"))
                                                                    .append("/config/")
                                                                    .toString();
        EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    new GUI_Configurator().setVisible(true);
                }
            });
    }
}
