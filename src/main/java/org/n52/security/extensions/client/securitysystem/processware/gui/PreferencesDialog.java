/*
 * Edits and persists the local facade port and the HTTP proxy settings. The constructor builds the
 * widgets and then fills them from the properties file in the configuration folder. When that file
 * is absent, it uses port 1010 and the current JVM proxy system properties instead. saveSettings,
 * reached from the Enter key in the port field or from the settings button, validates the port,
 * applies the proxy choice to the JVM system properties, rewrites the whole properties file and
 * resets the owning window's connection status. getPort reports the port shown as active, which
 * changes only after a successful save.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class PreferencesDialog extends JDialog
{

	private Logger LOGGER;

	private JPanel proxyPanel;
	private JRadioButton useProxyRadioButton;
	private JLabel proxyPortLabel;
	private JTextField proxyPortField;
	private JLabel proxyNameLabel;
	private JTextField proxyNameField;
	private JButton useSettingsButton;
	private JLabel nonProxyHostsLabel;
	private JTextArea nonProxyHostsText;
	private JPanel prefPanel;
	private JLabel outputLabel;
	private JTextField portInputField;
	private JLabel portLabel;
	/**
	 * Shows the port currently in force, as opposed to the one typed into portInputField; getPort
	 * reads it.
	 */
	private JLabel portSetLabel;
	/**
	 * Holds everything read from the file; saveSettings writes the whole table back, so keys it
	 * does not set survive a save.
	 */
	private Properties properties;
	/**
	 * Owning window; null when the dialog is started from its own main.
	 */
	private GUI gui;
	
	public PreferencesDialog(GUI gui) 
	{
		super(gui,Constants.getLangProp("preferences_dialog_title"));
		
		LOGGER = Logger.getLogger(PreferencesDialog.class);
		
		this.gui = gui;
		
		properties = new Properties();
		
		// Must run first, since the widgets the following lines fill are created here.
		initComponents();
		
		File propertyFile = new File(Constants.PROPERTIES_FILE);
		
		// With no file yet, the port falls back to 1010 and the proxy mirrors whatever the JVM
		// already has, such as the values GUI_Standalone copied from the plug-in.
		if(!propertyFile.exists()){
			LOGGER.info("propertyFile doesn't exist, using defaults.");
			
			// No properties File available. Use defaults
			
			portInputField.setText("1010");
			portSetLabel.setText("1010");
			String proxyHost = System.getProperty("http.proxyHost");
	    		String proxyPort = System.getProperty("http.proxyPort");
	    		String nonProxyHosts = System.getProperty("http.nonProxyHosts");
            setProxySettings(proxyHost, proxyPort, nonProxyHosts);
		} else {
			
			// A failure here is only logged; widgets not yet filled keep what initComponents gave
			// them.
			try {
				InputStream in = new FileInputStream(propertyFile);
				properties.load(in);
				in.close();
				// A file without facade.port passes null to both port widgets, and getPort then
				// cannot parse a number.
				portInputField.setText(properties.getProperty("facade.port"));
				portSetLabel.setText(properties.getProperty("facade.port"));
				String proxyHost = properties.getProperty("http.proxyHost");
		    		String proxyPort = properties.getProperty("http.proxyPort");
		    		String nonProxyHosts = properties.getProperty("http.nonProxyHosts");
            setProxySettings(proxyHost, proxyPort, nonProxyHosts);
				
			} catch (Exception e) {
				LOGGER.error(e,e);
			}
			
			
		}	

	}
        
        private void initComponents() 
        {
          //Proxy Settings
          proxyPanel = new JPanel();
          // The radio button acts as an on/off toggle; its listener below enables or disables the
          // proxy inputs.
          useProxyRadioButton = new JRadioButton(
              Constants.getLangProp("preferences_use_proxy_radio_button"));
          proxyPortLabel = new JLabel("Proxy Port:");
          // Placeholder values until setProxySettings or the file replace them.
          proxyPortField = new JTextField("8080");
          proxyNameLabel = new JLabel("Proxy Host:");
          proxyNameField = new JTextField("proxy");
          useSettingsButton = new JButton(
              Constants.getLangProp("preferences_use_this_settings_button"));

          nonProxyHostsLabel = new JLabel("nonProxyHosts:  (seperator: '|')");
          nonProxyHostsText = new JTextArea();
          
          
          // communication settings
          prefPanel = new JPanel();
          portLabel = new JLabel();
          portInputField = new JTextField();
          outputLabel = new JLabel();
          portSetLabel = new JLabel();

          
          
          //---------------------
          //     proxy panel
          //---------------------
          MyGridBagLayout proxyPanelLayout = new MyGridBagLayout(proxyPanel);
          proxyPanel.setLayout(proxyPanelLayout);
          proxyPanel.setBorder(new TitledBorder(Constants
                  .getLangProp("preferences_proxy_panel_title")));

          proxyPanelLayout.addComponent(useProxyRadioButton, 0, 0, 2, 1 , 100, 100
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                    , new Insets(4,4,4,4), 6, 6);
          
          proxyPanelLayout.addComponent(proxyNameLabel, 0,1,1,1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6,6);
          proxyPanelLayout.addComponent(proxyNameField, 1,1,1,1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6, 6);
          
          proxyPanelLayout.addComponent(proxyPortLabel, 0,2,1,1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6,6);
          proxyPanelLayout.addComponent(proxyPortField, 1,2,1,1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6, 6);
          
          proxyPanelLayout.addComponent(nonProxyHostsLabel, 0,3,1,1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6, 6);
          
          proxyPanelLayout.addComponent(nonProxyHostsText, 0, 4, 2, 1, 100, 100,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 6, 6);
          
          // Only the host and port fields are disabled; the bypass list is made read-only instead,
          // so its text stays visible.
          useProxyRadioButton.addActionListener(new ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                if (useProxyRadioButton.isSelected())
                {
                    proxyPortField.setEnabled(true);
                    proxyNameField.setEnabled(true);
                    nonProxyHostsText.setEditable(true);
                }
                else 
                {
                    proxyPortField.setEnabled(false);
                    proxyNameField.setEnabled(false);
                    nonProxyHostsText.setEditable(false);
                }
              }
          });
          
          
          //---------------------
          //   port panel
          //---------------------
          MyGridBagLayout prefPanelLayout = new MyGridBagLayout(prefPanel);
          prefPanel.setLayout(prefPanelLayout);
          prefPanel.setBorder(new TitledBorder(Constants.getLangProp("preferences_port_panel_title")));

          portLabel.setText(Constants.getLangProp("preferences_enter_port"));
          prefPanelLayout.addComponent(portLabel, 0, 0, 1, 1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6, 6);
          
          prefPanelLayout.addComponent(portInputField, 1,0,1,1, 100,100 
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6, 6);
          
          
          portInputField.setToolTipText(Constants.getLangProp("preferences_port_textfield_tooltip"));
          // Enter in the port field saves at once without closing the dialog, unlike the settings
          // button.
          portInputField.addKeyListener(new KeyAdapter()
          {
              public void keyReleased(KeyEvent evt)
              {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    saveSettings();
                }
              }
          });
          
          
          outputLabel.setText(Constants.getLangProp("preferences_port_set"));
          
          prefPanelLayout.addComponent(outputLabel, 0,1,1,1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6, 6);
          
          // Initial display only; the constructor overwrites it from the file or with the 1010
          // default.
          portSetLabel.setText("1010");
          
          prefPanelLayout.addComponent(portSetLabel, 1,1,1,1, 100, 100
                  , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                  , new Insets(4,4,4,4), 6, 6);
          
          
          //---------------------
          //     window
          //---------------------
          this.addWindowListener(new WindowAdapter()
          {
              public void windowClosing(WindowEvent e)
              {
                super.windowClosing(e);
              
                  // Disposing releases the dialog's window resources, whereas the settings button
                  // only hides it so it can be shown again.
                  dispose();
              }
          });
          
          //---------------------
          // use settings button
          //---------------------
          
          useSettingsButton.addActionListener(new ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  saveSettings();
                  
                  // Hidden even when saving failed; by then the modal error message has already
                  // been dismissed.
                  setVisible(false);
              }
          });
          
          
          
          MyGridBagLayout mainLayout = new MyGridBagLayout(this);
          getContentPane().setLayout(mainLayout);
          
          mainLayout.addComponent(prefPanel, 0, 0, 1, 1, 100, 100);
          mainLayout.addComponent(proxyPanel, 0, 1, 1, 1, 100, 100);
          mainLayout.addComponent(useSettingsButton, 0, 2, 1, 1, 100, 100);
          
          
          
          setLocation(50,50);
          
          
          // pack sizes the dialog to its laid-out components, so it must come after all of them
          // are added.
          pack();
	
      }
	
	/**
	 * Three cases: host and port both non-empty fill and enable the proxy inputs and select the
	 * button. Either one null disables them and clears the button. Both present but one empty,
	 * such as host "proxy" with port "", changes nothing, so the inputs keep their enabled
	 * placeholder state. The bypass list is applied on its own whenever it is not null.
	 */
	private void setProxySettings(String proxyHost, String proxyPort, String nonProxyHosts)
	{
	    
	    if(proxyHost != null && proxyPort != null)
	    {
	        if(!proxyHost.equals("") && !proxyPort.equals(""))
	        {
            proxyPortField.setText(proxyPort);
            proxyNameField.setText(proxyHost);
            proxyPortField.setEnabled(true);
            proxyNameField.setEnabled(true);
            useProxyRadioButton.setSelected(true);
	        }
	    }
	    else
	    {
	        proxyPortField.setEnabled(false);
	        proxyNameField.setEnabled(false);
	        useProxyRadioButton.setSelected(false);
	    }
	   
	    if(nonProxyHosts != null)
	    {
        nonProxyHostsText.setText(nonProxyHosts);
	    }
	}
	
	/**
	 * Parses the active port label, not the input field, so an unsaved edit has no effect; a
	 * non-numeric label throws NumberFormatException.
	 */
	public int getPort()
	{
		return new Integer(portSetLabel.getText()).intValue();
	}
	
	
	/**
	 * Works in a fixed order: parse the port, record the selected server and port, apply or clear
	 * the proxy, write the file, and only then update the active port label and the owning window.
	 */
	public void saveSettings()
	{
		try{
			// Parsed first so that a non-numeric entry, such as "80a", jumps to the error branch
			// before any system property or file is touched.
			int tPort = new Integer (portInputField.getText()).intValue();
			properties.setProperty("last.selectedServer", GUI.getSelectedServer());
			properties.setProperty("facade.port", new StringBuffer().append(tPort).toString());
			if(useProxyRadioButton.isSelected())
			{
	            // Applied to the running JVM as well as stored, so later connections that honour
	            // the standard http.proxy* properties see the change.
	            System.setProperty("http.proxyHost", proxyNameField.getText());
	            System.setProperty("http.proxyPort", proxyPortField.getText());
	            System.setProperty("http.nonProxyHosts", nonProxyHostsText.getText());
	            properties.setProperty("http.proxyHost", proxyNameField.getText());
	            properties.setProperty("http.proxyPort", proxyPortField.getText());
	            properties.setProperty("http.nonProxyHosts", nonProxyHostsText.getText());
			}
			else
			{
			  // Turning the proxy off blanks host and port but leaves http.nonProxyHosts, in the
			  // JVM and in the file, as it was.
			  System.setProperty("http.proxyHost", "");
			  System.setProperty("http.proxyPort", "");
			  properties.setProperty("http.proxyHost", "");
			  properties.setProperty("http.proxyPort", "");
			}
			  
			File propertyFile = new File(Constants.PROPERTIES_FILE);
			// Truncates and rewrites the file; a missing configuration folder makes this throw,
			// which lands in the IOException branch.
			OutputStream os = new FileOutputStream(propertyFile);
			properties.store(os, "Port for facade-URL. WARNING! DO _NOT_ EDIT MANUALLY!");
			os.close();
			// Only reached once the file is written, so a failed save leaves the previously active
			// port on display.
			portSetLabel.setText(portInputField.getText());
			// The connection status is reset after every successful save; started on its own, the
			// dialog has no window to reset.
			if (gui != null)
			{
				gui.setConnectionStatus(false);
			}
			LOGGER.info(new StringBuffer("saved properties in file: '").append(propertyFile).append("'").toString());
			JOptionPane.showMessageDialog(this,Constants.getLangProp("restart_service"),
                                      Constants.getLangProp("information_messge"),
                                      JOptionPane.INFORMATION_MESSAGE);
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this,Constants.getLangProp("malformated_port"),
                                      Constants.getLangProp("warning_messge"),
                                      JOptionPane.ERROR_MESSAGE);
			// Both port widgets fall back to 1010, though nothing is written to the file in this
			// branch.
			portInputField.setText("1010");
			portSetLabel.setText("1010");
		} catch (IOException e) {
			LOGGER.error(e,e);
			JOptionPane.showMessageDialog(this,Constants.getLangProp("could_not_save_settings") + "\n" + e.getMessage(),
                                      Constants.getLangProp("warning_messge"),
                                      JOptionPane.ERROR_MESSAGE);
		}
	}
	

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Passing null exercises the no-owner case that saveSettings guards against.
		new PreferencesDialog(null).setVisible(true);
	}
      
}
