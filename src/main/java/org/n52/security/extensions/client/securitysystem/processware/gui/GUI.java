/*
 * Shows a Swing window for keeping a table of named facade configurations, each tying a server
 * name to a WSS URL, credentials and an authentication method, and stores that table in the server
 * config file. The constructor fills the table from the file and lists its names in an editable
 * server combo box. Picking a name loads its fields and tests them with checkConnection, which
 * opens and then closes a test session and sets the status lamp, the facade URL and the Save
 * button. Typing in any credential field or changing the method marks the configuration as not
 * valid again, and Save and Delete write the whole table back through FacadePersistencyManager.
 * All handlers share facadeServerConfigTable and the chooser's current selection, and programmatic
 * changes to either combo box also reach its listener.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.n52.security.client.authentication.WAS1_1Adapter;
import org.n52.security.client.enforcement.WSS1_1Adapter;
import org.n52.security.client.enforcement.capabilities.SecurityServiceCapabilities;
import org.n52.security.client.enforcement.capabilities.SupportedAuthenticationMethod;
import org.n52.security.client.enforcement.capabilities.WASAuthenticationMethod;
import org.n52.security.common.authentication.PasswordCredential;
import org.n52.security.common.authentication.SAMLCredential;
import org.n52.security.common.authentication.SessionIDCredential;
import org.n52.security.common.protocol.artifact.SAMLResponse;
import org.n52.security.common.protocol.artifact.SessionInfo;
import org.n52.security.extensions.client.securitysystem.processware.connection.FacadeConfiguration;
import org.n52.security.extensions.client.securitysystem.processware.connection.FacadeServiceConnection;
import org.n52.security.extensions.client.securitysystem.processware.connection.HttpConnectionHandler;
import org.n52.security.extensions.client.securitysystem.tools.FacadePersistencyManager;

/**
 * A Graphical User Interface for managing Facade Server configurations.
 *
 */
public abstract class GUI extends JFrame {

    // VARIABLES
    private static final Logger LOGGER = Logger.getLogger(GUI.class);

    private JMenuItem aboutMenuItem;

    private JTextField  wssURLField;
    private JLabel      wssURLFieldLabel;
    private JLabel      availServLabel;
    private JPanel      availServerPanel;
    private JScrollPane connectStatusPane;
    private JPanel      connectStatusPanel;
    private JTextArea   connectionTextArea;
    private JButton     deleteButton;
    private JMenu       editMenu;
    private JMenuItem   exitMenuItem;
    private JMenu       fileMenu;
    private JMenu       helpMenu;
    private JMenuItem   helpMenuItem;
    private JSeparator  helpMenuSeperator;
    private JMenuBar    menuBar;
    private JSeparator  separator;
    private JMenuItem   newMenuItem;
    private JPasswordField passwordField;
    private JLabel      passwordLabel;
    private JButton     saveButton;
    /**
     * Editable combo box whose selected text is the key into facadeServerConfigTable, so a typed
     * name that is not in the table loads nothing.
     */
    private JComboBox   serverChooser;
    private JPanel      urlCheckPanel;
    private JLabel      urlValidLabel;
    private JTextField  userNameField;
    private JLabel      usernameLabel;
    private JLabel      validLabel;
    private JLabel      authNMethodLabel;
    /**
     * Holds SupportedAuthenticationMethod objects taken from the WSS capabilities, and both save
     * and checkConnection read its current selection.
     */
    private JComboBox   authNMethodChooser;
    private JButton     getCapsButton;

    private JLabel      titleLabel;
    private JTextField  titleField;
    private JLabel      abstractLabel;
    private JTextField  abstractField;
    
    private JLabel      facadeServerURLLabel;
    /**
     * Read-only field that setConnectionStatus fills only while the configuration is valid and
     * clears otherwise, so the copy button copies an empty string after a failed check.
     */
    private JTextField  facadeServerURLField;

    private JMenuItem   proxyMenuItem;
    
    private JButton     copyToClipboardButton;
    /**
     * Set to 1 by a valid check and to -1 by an invalid one, in setConnectionStatus.
     */
    private StatusLamp  statusLamp;
    
    /**
     * Built when the field is initialized, before the constructor body runs, and reused for every
     * menu opening; its getPort value goes into the facade URL.
     */
    private PreferencesDialog   preferencesDialog = new PreferencesDialog(this);
    /**
     * Maps each server name to its FacadeConfiguration and is the only source for the chooser's
     * list. It stays null until the constructor assigns it in either branch.
     */
    private Hashtable           facadeServerConfigTable;
    /**
     * Static and starts empty; getSelectedServer returns it as is.
     */
    private static String       selectedServer = "";
    
    public static String CONFIG_FILE_DIR;
    
    // CODE
    /** Constructor */
    public GUI() {
        
        // load saved HttpProxy settings
        HttpConnectionHandler.loadSettingsFromPropertiesFile();
        // The widgets must exist before the file is read, because the names are added to
        // serverChooser below and the selection events that follow read the text fields.
        initComponents();
        
        // get server list from config file
        LOGGER.info("server configurations found:");
        // The path comes from Constants.SERVER_CONFIG_FILE, and the log line shows it resolved to
        // an absolute path, which helps when the path is relative to the working directory.
        File serverConfigFile = new File(Constants.SERVER_CONFIG_FILE);
        LOGGER.info(new StringBuffer("using configFile: ").append(serverConfigFile.getAbsolutePath()).toString());
            
        if (serverConfigFile.exists()) {
            
            // load all facades
            facadeServerConfigTable = FacadePersistencyManager.loadFacades(new File(Constants.SERVER_CONFIG_FILE)); 
            // The table is assigned before any name is added, because adding the first item to an
            // empty combo box selects it and fires "comboBoxChanged", which runs
            // actualizeTextFields and checkConnection against this table.
            String [] serverNames   = supplyServerNames();
            // set server names
            for (int i=0;i<serverNames.length;i++) {
                // Names appear in the order the Hashtable enumerates its keys, which is neither
                // file order nor sorted.
                serverChooser.addItem(serverNames[i]);
            }
            
        } else {
            // no file found
            try {
                // create parents of config file
                new File(serverConfigFile.getParent()).mkdirs();
                // Creates an empty file so that a later save finds it present and asks about
                // overwriting. Failure is only logged, and the frame continues with an empty
                // table.
                serverConfigFile.createNewFile();
            } catch (IOException e) {
                LOGGER.error(e,e);
            }
            LOGGER.info("No server config file found. Using empty server list.");
            // An empty table, rather than null, lets setupNewConfiguration, saveConfiguration and
            // supplyServerNames work before any file content exists.
            facadeServerConfigTable = new Hashtable();
        }
        
        // load supported authentication methods
        loadSupportedAuthNMethods();
    }
    
    /** Initializes gui contents. */
    private void initComponents() {

        MyGridBagLayout mainFrameLayout = new MyGridBagLayout(this);
        
        usernameLabel       = new JLabel();
        userNameField       = new JTextField();
        passwordLabel       = new JLabel();
        passwordField       = new JPasswordField();
        saveButton          = new JButton();
        deleteButton        = new JButton();
        urlCheckPanel       = new JPanel();
        wssURLField         = new JTextField();
        wssURLFieldLabel    = new JLabel();
        urlValidLabel       = new JLabel();
        validLabel          = new JLabel();
        availServerPanel    = new JPanel();
        availServLabel      = new JLabel();
        serverChooser       = new JComboBox();
        connectStatusPanel  = new JPanel();
        connectStatusPane   = new JScrollPane();
        connectionTextArea  = new JTextArea();
        
        authNMethodLabel    = new JLabel();
        authNMethodChooser  = new JComboBox();
        getCapsButton       = new JButton();
        
        titleLabel          = new JLabel();
        titleField          = new JTextField();
        abstractLabel        = new JLabel();
        abstractField       = new JTextField();
        
        facadeServerURLLabel = new JLabel();
        facadeServerURLField = new JTextField();
        
        copyToClipboardButton = new JButton();
        statusLamp          = new StatusLamp(8,0);
        
        menuBar         = new JMenuBar();
        fileMenu        = new JMenu();
        newMenuItem     = new JMenuItem();
        separator       = new JSeparator();
        exitMenuItem    = new JMenuItem();
        editMenu        = new JMenu();
        helpMenu        = new JMenu();
        aboutMenuItem   = new JMenuItem();
        helpMenuSeperator   = new JSeparator();
        helpMenuItem    = new JMenuItem();
        proxyMenuItem   = new JMenuItem();

        getContentPane().setLayout(mainFrameLayout);
        
        // Closing the window ends the JVM, the same as the Exit menu item.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle(Constants.getLangProp("gui_title"));
        ////////////////////// URL CHECK Panel
        MyGridBagLayout urlCheckPanelLayout = new MyGridBagLayout(urlCheckPanel);
        urlCheckPanel.setLayout(urlCheckPanelLayout);
        urlCheckPanel.setBorder(new TitledBorder(Constants.getLangProp("connection_configuration_border_title")));

        // Any key press in the URL field sets the status to not valid, clears the facade URL and
        // enables Save, so changed values must pass checkConnection again before they count as
        // valid.
        wssURLField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                setConnectionStatus(false);
            }
        });
        
        wssURLFieldLabel.setText(Constants.getLangProp("security_server_url_label"));

        urlValidLabel.setText(Constants.getLangProp("url_validation_status_label"));

        getCapsButton.setText(Constants.getLangProp("get_capabilities_button"));
        getCapsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                getCapsButtonActionPerformed();
            }
        });
        
        authNMethodLabel.setText(Constants.getLangProp("authentication_method_label"));
        // Also reached when the code itself fills, clears or reselects this list, so loading the
        // methods leaves the status not valid until a later checkConnection changes it.
        authNMethodChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setConnectionStatus(false);
            }
        });
        
        usernameLabel.setText(Constants.getLangProp("username_label"));

        userNameField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                setConnectionStatus(false);
            }
        });
        
        passwordLabel.setText(Constants.getLangProp("password_label"));

        passwordField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                setConnectionStatus(false);
            }
        });
        
        titleLabel.setText(Constants.getLangProp("wss_title_label"));
        // Title and abstract are not editable; only a capabilities request fills them, and loading
        // a saved entry blanks them.
        titleField.setEditable(false);
        
        abstractLabel.setText(Constants.getLangProp("wss_abstract_label"));
        abstractField.setEditable(false);

        saveButton.setText(Constants.getLangProp("save_button"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveConfiguration();
            }
        });
        
        deleteButton.setText(Constants.getLangProp("delete_button"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	deleteConfiguration();
            }
        });
        
        facadeServerURLLabel.setText(Constants.getLangProp("use_facade_server_url"));
        facadeServerURLField.setEditable(false);
        facadeServerURLField.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 14));
        
        // BUTTONPANEL FOR "Save" and "Delete" JButtons
        JPanel buttonPanel = new JPanel();
        MyGridBagLayout buttonPanelLayout = new MyGridBagLayout(buttonPanel); 
        //        add all components to buttonPanel and
        //        add buttonPanel to urlCheckPanel
        buttonPanelLayout.addComponent(saveButton,0,0,1,1,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
        buttonPanelLayout.addComponent(deleteButton,1,0,1,1,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
        
        // VALIDATIONPANEL FOR status lamp and validation label
        JPanel validationPanel = new JPanel();
        MyGridBagLayout validationPanelLayout = new MyGridBagLayout(validationPanel);
        // add all components to validationPanel
        validationPanelLayout.addComponent(statusLamp, 0, 0, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
        validationPanelLayout.addComponent(validLabel, 1, 0, 1, 1, 50, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
         

        //        add all components to urlCheckPanel
        urlCheckPanelLayout.addComponent(wssURLFieldLabel,   0, 0, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        urlCheckPanelLayout.addComponent(wssURLField,        1, 0, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 6, 6);
        
        urlCheckPanelLayout.addComponent(getCapsButton,      1, 1, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        
        urlCheckPanelLayout.addComponent(titleLabel,         0, 2, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        urlCheckPanelLayout.addComponent(titleField,         1, 2, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 6, 6);
        
        urlCheckPanelLayout.addComponent(abstractLabel,     0, 3, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        urlCheckPanelLayout.addComponent(abstractField,    1, 3, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 6, 6);
        
        urlCheckPanelLayout.addComponent(authNMethodLabel,    0, 4, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        urlCheckPanelLayout.addComponent(authNMethodChooser,  1, 4, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),0 ,0);
        
        urlCheckPanelLayout.addComponent(usernameLabel,      0, 5, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        urlCheckPanelLayout.addComponent(userNameField,      1, 5, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 6, 6);
        
        urlCheckPanelLayout.addComponent(passwordLabel,      0, 6, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        urlCheckPanelLayout.addComponent(passwordField,      1, 6, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 6, 6);

        urlCheckPanelLayout.addComponent(urlValidLabel,      0, 8, 1, 1, 0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        urlCheckPanelLayout.addComponent(validationPanel,            1, 8, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 6, 6);
        
        urlCheckPanelLayout.addComponent(buttonPanel            ,0,9,2,1,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 6, 6);

        /////////////////////////////// Available Server Panel ////////
        MyGridBagLayout availServerPanelLayout = new MyGridBagLayout(availServerPanel);
        availServerPanel.setLayout(availServerPanelLayout);

        availServerPanel.setBorder(new TitledBorder(""));
        availServLabel.setText(Constants.getLangProp("available_facade_servers_label"));
        // Being editable lets the user type a new server name. An edit only sets the status to not
        // valid, while picking an entry, or a selection change made by code, loads that entry and
        // tests it.
        serverChooser.setEditable(true);
        serverChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // These are the action command strings JComboBox sets for a committed editor edit
                // and for a selection change.
                if (evt.getActionCommand().equals("comboBoxEdited")) {
                    setConnectionStatus(false);
                } else if (evt.getActionCommand().equals("comboBoxChanged")) {
                    // load the selected configuration into the text fields
                    actualizeTextFields();
                    // check wss server for availability
                    checkConnection();
                }
            }
        });
        
        // The icon is looked up relative to the GUI class's own package on the classpath.
        ImageIcon copyIcon = new ImageIcon(GUI.class.getResource("ico/copyIcon.gif"));
        copyToClipboardButton.setIcon(copyIcon);
        copyToClipboardButton.setToolTipText(Constants.getLangProp("copy_to_clipboard_tooltip"));
        copyToClipboardButton.setPreferredSize(new Dimension(27, 27));
        copyToClipboardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Copies exactly what the facade URL field shows, which is empty whenever the last
                // check failed.
                copyToClipboard(facadeServerURLField.getText());
            }
        });
        
        
        // add all components to availServerPanel amd add availServerPanel
        availServerPanelLayout.addComponent(availServLabel,0,0,1,1,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 6, 6);
        availServerPanelLayout.addComponent(serverChooser,1,0,1,1,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0);
        
        availServerPanelLayout.addComponent(facadeServerURLLabel,0,1,1,1,0,100,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 6, 6);
        availServerPanelLayout.addComponent(facadeServerURLField,1,1,1,1,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 6, 6);
        availServerPanelLayout.addComponent(copyToClipboardButton,2,1,1,1,0,100,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0);
        
        
        
        ////////////// CONNECTION STATUS PANEL
        MyGridBagLayout connectStatusPanelLayout = new MyGridBagLayout(connectStatusPanel);
        connectStatusPanel.setLayout(connectStatusPanelLayout);

        connectStatusPanel.setBorder(new TitledBorder(Constants.getLangProp("connection_status_border_title")));
        connectStatusPane.setAutoscrolls(true);
        connectionTextArea.setEditable(false);
        connectionTextArea.setFont(new Font("Arial", Font.PLAIN, 10));
        connectionTextArea.setAutoscrolls(false);
        connectStatusPane.setViewportView(connectionTextArea);
        
        // add scrollpane for connection status
        connectStatusPanelLayout.addComponent(connectStatusPane    ,0,0,2,2,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(0,0,0,0), 6, 6);
        
        //////////////////////////////////////////////////////////////////
        // And now add the three main panels to the main frame
        
        mainFrameLayout.addComponent(   availServerPanel    ,0,0,2,1,100,0,  GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 6, 6);
        mainFrameLayout.addComponent(   urlCheckPanel       ,0,1,2,1,100,0,  GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 6, 6);
        mainFrameLayout.addComponent(   connectStatusPanel  ,0,2,2,1,100,100,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(0,0,0,0), 6, 6);
       
        ///////////////////////// MENU BAR
        fileMenu.setText(Constants.getLangProp("file_menu"));
        newMenuItem.setText(Constants.getLangProp("new_menuitem"));
        newMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setupNewConfiguration();
            }
        });

        fileMenu.add(newMenuItem);
        fileMenu.add(separator);

        exitMenuItem.setText(Constants.getLangProp("exit_menuitem"));
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });

        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        editMenu.setText(Constants.getLangProp("edit_menu"));
        proxyMenuItem.setText(Constants.getLangProp("preferences_dialog_title"));
        proxyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Shows the same dialog instance each time, so its port setting persists for later
                // facade URLs.
                preferencesDialog.setVisible(true);
            }
        });
        editMenu.add(proxyMenuItem);
        menuBar.add(editMenu);

        helpMenu.setText(Constants.getLangProp("help_menu"));
        aboutMenuItem.setText(Constants.getLangProp("about_menuitem"));
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showAboutDialog();
            }
        });
        helpMenu.add(aboutMenuItem);
        helpMenu.add(helpMenuSeperator);

        helpMenuItem.setText(Constants.getLangProp("help_menuitem"));
        helpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHelpMenu();
            }
        });
        helpMenu.add(helpMenuItem);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
        
        // set default bounds
        setBounds(100,100,600,600);

    }
    
    
    /** load supported auth n methods
     */
    private void loadSupportedAuthNMethods() {
        
        // Clears the list first so that each call rebuilds it. With an empty URL the list stays
        // empty, and checkConnection then asks the user to press Get Capabilities.
        authNMethodChooser.removeAllItems();
        // check if a URL is available in urlCheckPanel
        if (wssURLField.getText() != null && !wssURLField.getText().equals("")) {
            // Fetches the capabilities again here even when the Get Capabilities handler has just
            // fetched them.
            String wssURL = wssURLField.getText();
            // show possible authentication methods
            // this gets the capabilities of the WSS
            SecurityServiceCapabilities ssc = FacadeServiceConnection.getWSSCapabilities(wssURL);
            
            LOGGER.info("supported authentication methods:");
            // suported methods
            Vector authNMethodList = null;
            try {
                // If getWSSCapabilities returned null, this call throws a NullPointerException,
                // which the catch below turns into the "could not load" dialog.
                authNMethodList = ssc.getSupportedAuthNMethods();
                // Adds every method in capabilities order and selects the one matching the saved
                // configuration. For example, a saved entry with a given method URN and type
                // reselects the method whose getMethodURN and getType are equal to both.
                for (int i=0; i<authNMethodList.size(); i++) {
                    SupportedAuthenticationMethod tAuthNMethod = ((SupportedAuthenticationMethod) authNMethodList.get(i));
                    LOGGER.info(tAuthNMethod.toString());
                    // add this to chooser
                    authNMethodChooser.addItem(tAuthNMethod);
                    if ((serverChooser.getSelectedItem() != null) && (!serverChooser.getSelectedItem().toString().equals(""))) {
                        // The lookup uses the selected item itself as the key, so a name missing
                        // from the table gives null and no method is preselected.
                        FacadeConfiguration fsc = (FacadeConfiguration) facadeServerConfigTable.get(serverChooser.getSelectedItem());
                        if ((fsc != null) && (fsc.getAuthNMethod().equals(tAuthNMethod.getMethodURN())) && (fsc.getAuthNType().equals(tAuthNMethod.getType()))) {
                            authNMethodChooser.setSelectedItem(tAuthNMethod);
                        }
                    }
                }
            } catch (Exception e) {
                // show dialog
                JOptionPane.showMessageDialog(this,Constants.getLangProp("could_not_load_supported_auth_methods"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
                LOGGER.error(e,e);
            }
        } 
    }
    
    private void showHelpMenu() {
        HelpDialog helpDialog = new HelpDialog(this,true);
        helpDialog.setVisible(true);
    }
    
    /**
     * Clears every field and adds the localized placeholder name with a blank configuration whose
     * last value is -1L. Calling it twice adds the name to the chooser twice, while the table
     * keeps one entry because put replaces it.
     */
    private void setupNewConfiguration() {
        facadeServerURLField.setText("");
        wssURLField.setText("");
        titleField.setText("");
        abstractField.setText("");
        userNameField.setText("");
        passwordField.setText("");

        facadeServerURLField.setText("");
        
        // add entry to serverChooser
        String newServer = Constants.getLangProp("new_facade_server_name");
        serverChooser.addItem(newServer);
        // Selecting the name fires "comboBoxChanged" before the table entry below is added. The
        // first time, actualizeTextFields finds nothing, and checkConnection sees the empty URL
        // and marks the entry as not valid.
        serverChooser.setSelectedItem(newServer);
        // possible aunt methods
        authNMethodChooser.removeAllItems();
        // add entry to facadeConfigTable
        facadeServerConfigTable.put(newServer, new FacadeConfiguration(newServer,"","","","","",-1L));
    }
    
    /** loads all relevant informations from saved facade configurations (if any)
     */
    private void actualizeTextFields() {
        // A null, empty or whitespace-only name loads nothing and leaves the fields as they are.
        if ((serverChooser.getSelectedItem() != null) && (!serverChooser.getSelectedItem().toString().trim().equals(""))) {
            
            // try to get a FacadeServerConfig with the selected name
            FacadeConfiguration tmpFSC = (FacadeConfiguration) facadeServerConfigTable.get(serverChooser.getSelectedItem().toString());
            
            // A name with no table entry, such as one just typed, keeps whatever the fields held
            // before.
            if (tmpFSC != null) {
                wssURLField.setText(tmpFSC.getWssURL());
                
                userNameField.setText(tmpFSC.getUser());
                passwordField.setText(tmpFSC.getPass());
                
                // Title and abstract come only from a fresh capabilities request, so they are
                // blanked rather than kept from another server.
                titleField.setText("");
                abstractField.setText("");
                
                // Rebuilds the method list from the loaded URL, which also reselects the saved
                // method.
                loadSupportedAuthNMethods();
            }
        }
    }
    
    /** deletes the selected configuration
     */
    private void deleteConfiguration() {
    	// With no selection the button does nothing, not even a log line.
    	if(serverChooser.getSelectedItem() != null) {
	    	// show info message box
	    	int option = JOptionPane.showConfirmDialog(this,Constants.getLangProp("really_delete_facade_server_configuration") + serverChooser.getSelectedItem().toString() + "' ?",Constants.getLangProp("warning_messge"),JOptionPane.OK_CANCEL_OPTION);
	    	
	    	if (option == JOptionPane.OK_OPTION) {
	    		// Cancel or closing the dialog goes to the else branch.
	    		String serverName = serverChooser.getSelectedItem().toString();
	    		// The chooser is rebuilt from the table just below, so the name leaves the list
	    		// only if deleteFacade also removes it from the table passed in.
	    		FacadePersistencyManager.deleteFacade(serverName, facadeServerConfigTable, new File(Constants.SERVER_CONFIG_FILE));
	    		// Reads the selection before the refresh, so the log line names the entry that was
	    		// chosen for deletion.
	    		connectionTextArea.append("Deleting " + serverChooser.getSelectedItem().toString()+".\n");
	    		
	    		// Rebuilding fires selection events: the first remaining name is loaded and
	    		// tested, and with no names left nothing is selected.
	    		refreshServerChooser();
			} else {
			    connectionTextArea.append("Not deleting entry " + serverChooser.getSelectedItem().toString()+".\n");
			} 
    	}
    }
    
    
    /** This method encapsulates what to do when the connection status changes
     * @param valid
     */
    public void setConnectionStatus(boolean valid) {
        // Valid disables Save and invalid enables it, so Save becomes available again only after
        // something marks the configuration as not valid.
        if (valid) {
            // valid connection
            validLabel.setText(Constants.getLangProp("url_validation_status_valid"));
            facadeServerURLField.setText("http://localhost:"+preferencesDialog.getPort()+"/"+serverChooser.getSelectedItem().toString());
            
            // set status lamp
            statusLamp.setStatus(1);
            
            // disable "Save" button
            saveButton.setEnabled(false);
            
        } else {
            // not valid connection
            validLabel.setText(Constants.getLangProp("url_validation_status_not_valid"));
            facadeServerURLField.setText("");
            
            // set status lamp
            statusLamp.setStatus(-1);
            
            // enable "Save" button
            saveButton.setEnabled(true);
        }
    }
    
    /** takes the values and writes a facade server config
     */
    private void saveConfiguration() {
        
        // check fields
        if(userNameField.getText().equals("") || (passwordField.getPassword().length == 0)) {			
            // show error message
            JOptionPane.showMessageDialog(this,Constants.getLangProp("please_enter_username_and_password"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
            
        } else if ((wssURLField.getText() == null) || (wssURLField.getText().trim().equals(""))) {
            // show error message
            JOptionPane.showMessageDialog(this,Constants.getLangProp("please_specify_an_URL_for_the_WSS_server_you_want_to_connect"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
            
        } else if ((serverChooser.getSelectedItem() == null) || (serverChooser.getSelectedItem().toString().equals("") )) {
            // show error message
            JOptionPane.showMessageDialog(this,Constants.getLangProp("please_enter_a_server_name"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
            
        } else if (authNMethodChooser.getSelectedItem() == null) {
            // show error message
            JOptionPane.showMessageDialog(this,Constants.getLangProp("please_choose_an_authentication_method"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
            
        } else {
            // Joins the password characters into one String, the same result as new
            // String(tmpPassArray).
            String tmpPass = "";
            char [] tmpPassArray = passwordField.getPassword();
            for (int i=0;i<tmpPassArray.length;i++) {
                tmpPass += tmpPassArray[i];
            }
            
            // get server name
            String serverName = serverChooser.getSelectedItem().toString();
            
            // check if the file exists
            File serverConfigFile = new File(Constants.SERVER_CONFIG_FILE);
            // If the file has disappeared, the table starts over empty, so no overwrite prompt
            // appears and only this entry is written below.
            if (serverConfigFile.exists()) {
                // check if init file contains already an entry with this server name
                if (facadeServerConfigTable.containsKey(serverName)) {
                    
                    // ask if the user wants to override the entry
                    int option = JOptionPane.showConfirmDialog(this,Constants.getLangProp("server_already_exists_in_server_config_file"),Constants.getLangProp("warning_messge"),JOptionPane.OK_CANCEL_OPTION);
                    // Cancelling returns before the checkConnection at the end, so the status
                    // stays as it was.
                    if (option != JOptionPane.OK_OPTION) {
                        // do nothing
                        connectionTextArea.append("Not writing this entry.\n");
                        return;
                    }
                }
            } else {
                // new factory
                facadeServerConfigTable = new Hashtable();
            }
            
            // VERY IMPORTANT: Treat th "Accredited Authentication" case different
            // to authentication methods you have no extra parameters
            SupportedAuthenticationMethod authNMethod = (SupportedAuthenticationMethod) authNMethodChooser.getSelectedItem();
            
            FacadeConfiguration fsc;
            // A WAS-based method also stores the authentication service URL, using the constructor
            // with the extra argument, while every other method stores only its URN and type.
            if (authNMethod instanceof WASAuthenticationMethod) {
                // special case
                WASAuthenticationMethod wasAuthNMethod = (WASAuthenticationMethod) authNMethod;

                fsc = new FacadeConfiguration(serverName,
                        wssURLField.getText(),
                        userNameField.getText(),
                        tmpPass,
                        wasAuthNMethod.getMethodURN(),
                        wasAuthNMethod.getType(),
                        wasAuthNMethod.getAccAuthNService().getAuthenticationServiceURL(), -1L);
                
            } else {
                // default - no more parameter
                fsc = new FacadeConfiguration(  serverName,
                                                wssURLField.getText(),
                                                userNameField.getText(),
                                                tmpPass,
                                                authNMethod.getMethodURN(),
                                                authNMethod.getType(),
                                                -1L);
            }
            
            LOGGER.info(new StringBuffer("saved configuration for server '").append(serverName).append("'  with: ").append(fsc).toString());
            // Removing and putting is the same as replacing, and the name already sits in the
            // chooser, so no refresh is needed here.
            if (facadeServerConfigTable.containsKey(serverName)) {
                // write entry to facadeServerConfigTable
                facadeServerConfigTable.remove(serverName);
                facadeServerConfigTable.put(serverName, fsc);
            } else {
                facadeServerConfigTable.put(serverName, fsc);
                // The table must hold the new name before the refresh, or it would not appear in
                // the list. The refresh fires selection events and moves the selection to the
                // first enumerated name, so the saved name is selected again.
                refreshServerChooser();
                serverChooser.setSelectedItem(serverName);
            }
            
            connectionTextArea.append("Saved this entry.\n");
            // Writes the whole table, not just this entry, so unsaved placeholder entries in the
            // table are written too.
            FacadePersistencyManager.saveFacades(facadeServerConfigTable, new File(Constants.SERVER_CONFIG_FILE));
        }
        
        // Runs after every Save click, even when a check above failed. For example, with no method
        // chosen the user first sees the "choose an authentication method" dialog and then the
        // "press Get Capabilities first" dialog from checkConnection.
        checkConnection();
    }
    
    /**  displays the about-dialog
     */
    private void showAboutDialog() {
        JOptionPane.showMessageDialog(this, "Enter about Text here.","About",JOptionPane.INFORMATION_MESSAGE);
    }
    
    private void copyToClipboard(String text) {
        StringSelection copyText = new StringSelection(text); 
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(copyText,
        new ClipboardOwner() {
            public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
            }
        }
        );
    }
    
    /**
     * checks (tries to connect to) the Facade server
     */
    protected boolean checkConnection() {
        // Checks the URL, then the method, then the name, and only the last of these shows a
        // dialog. Returns true only from the two paths where a test session opens with state 1.
        if ((wssURLField.getText() == null) || (wssURLField.getText().trim().equals(""))) {
            setConnectionStatus(false);
        } else if ((authNMethodChooser.getSelectedItem() == null) || (authNMethodChooser.getSelectedItem().toString().trim().equals(""))) {
            // This dialog also appears when a selection change triggers the check, not only after
            // Save.
            JOptionPane.showMessageDialog(this, Constants.getLangProp("please_press_get_capabilities_button_first"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
            setConnectionStatus(false);
        } else if ((serverChooser.getSelectedItem() == null) || (serverChooser.getSelectedItem().toString().trim().equals(""))) {
            setConnectionStatus(false);
        } else {
            String user = userNameField.getText();
            // Reads the password at check time, so typed but unsaved values are what get tested.
            String pass = new String(passwordField.getPassword());
            String wssURL = wssURLField.getText();
                        
            // use which authN method ?
            if(authNMethodChooser.getSelectedItem() instanceof WASAuthenticationMethod) {
                
                // get WAS Auth-Service URL
                WASAuthenticationMethod authNMethod = (WASAuthenticationMethod) authNMethodChooser.getSelectedItem(); 
                // The WAS path needs the authentication service URL named in the chosen method,
                // not the WSS URL.
                String wasURL = authNMethod.getAccAuthNService().getAuthenticationServiceURL();
                
                // get a WAS Session
                WAS1_1Adapter asc = new WAS1_1Adapter(wasURL,wssURL);
                SessionInfo sessionInfo;
                try {
                    // Step one: open a WAS session with the user name and password. Its ID is then
                    // exchanged for a SAML ticket, and that ticket opens the WSS session.
                    sessionInfo = asc.getSession(Constants.WSSVAL_VERSION, new PasswordCredential(user, pass));
                    
                    // check validity of accode and "authentication ticket" service
                    SAMLResponse samlResponse = asc.getSAMLResponse(Constants.WSSVAL_VERSION, new SessionIDCredential(sessionInfo.getID()));

                    // get Session with SAMLCredential from WSS (state 1 = OK)
                    if ( (asc.getState() == 1) && (samlResponse.getTicket() != null)) {
                        // The null second argument is passed as is to the adapter, the same as in
                        // the direct path below.
                        WSS1_1Adapter ssc = new WSS1_1Adapter(wssURL,null);
                        String sessionID = ssc.getSession(Constants.WSSVAL_VERSION, new SAMLCredential(samlResponse.getTicket())).getID();

                        // State 1 is the success state, as the comment above says. On success both
                        // test sessions are closed before reporting valid, so a passed check
                        // leaves no open session.
                        if ((ssc.getState() == 1)){
                            // close the test sessions at the WSS and the WAS
                            ssc.closeSession(Constants.WSSVAL_VERSION,sessionID);
                            asc.closeSession(Constants.WSSVAL_VERSION, sessionInfo.getID());
                            connectionTextArea.append("Facade server config '"+serverChooser.getSelectedItem()+"' for '"+wssURLField.getText()+"' is valid.\n");
                            setConnectionStatus(true);
                            return true;
                        } else {
                            connectionTextArea.append("Facade server config '"+serverChooser.getSelectedItem()+"' for '"+wssURLField.getText()+" is NOT valid.\n");
                            setConnectionStatus(false);
                            // close apps WSS session
                            ssc.closeSession(Constants.WSSVAL_VERSION,sessionID);
                        }
                        
                    } else {
                        connectionTextArea.append("Facade server config '"+serverChooser.getSelectedItem()+"' for  '"+wssURLField.getText()+" is NOT valid.\n");
                        setConnectionStatus(false);
                    }
                    
                    // This is reached only on the not-valid paths; the valid path closes this
                    // session above, before it returns.
                    asc.closeSession(Constants.WSSVAL_VERSION, sessionInfo.getID());
                    
                } catch (Exception e) {
                    // Any exception in the chain, for example a refused connection, is logged and
                    // reported as not valid; the method then falls through and returns false.
                    connectionTextArea.append("Facade server config '"+serverChooser.getSelectedItem()+"' for  '"+wssURLField.getText()+" is NOT valid.\n");
                    setConnectionStatus(false);
                    LOGGER.error(e,e);
                }
                
            } else {
                // normal case -> no extra authentication service
                try {
                    // The direct path gives the password credential straight to the WSS, with no
                    // separate authentication service.
                    WSS1_1Adapter ssc = new WSS1_1Adapter(wssURL,null);
                    String sessionID = ssc.getSession(Constants.WSSVAL_VERSION, new PasswordCredential(user, pass)).getID();
                    
                    if ((ssc.getState() == 1)) {
                        // close the test session
                        ssc.closeSession(Constants.WSSVAL_VERSION,sessionID);
                       	connectionTextArea.append("Facade server config '"+serverChooser.getSelectedItem()+"' for  '"+wssURLField.getText()+"' is valid.\n");
                        setConnectionStatus(true);
                        return true;
                    } else {
                       	// The WSS session is closed even though its state was not 1, using the ID
                       	// it returned.
                       	connectionTextArea.append("Facade server config '"+serverChooser.getSelectedItem()+"' for  '"+wssURLField.getText()+" is NOT valid.\n");
                        setConnectionStatus(false);
                        ssc.closeSession(Constants.WSSVAL_VERSION,sessionID);
                    }
                    
                } catch (Exception e) {
                    connectionTextArea.append("Facade server config '"+serverChooser.getSelectedItem()+"' for  '"+wssURLField.getText()+" is NOT valid.\n");
                    setConnectionStatus(false);
                    LOGGER.error(e,e);
                }
            }
        }
        // Reached by every path that does not return true above.
        return false;
    }
    
    /**
     * requests the WSS capabilities and shows title, abstract and supported authentication methods
     */
    private void getCapsButtonActionPerformed() {
        
        // check connectionURL.. 
        if ((wssURLField.getText() == null) || (wssURLField.getText().trim().equals("")) ) {
            // An empty or blank URL is rejected before any network request is made.
            JOptionPane.showMessageDialog(this, Constants.getLangProp("please_specify_an_URL_for_the_WSS_server_you_want_to_connect"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
            
        } else if ((wssURLField.getText().indexOf("?") != -1) || (wssURLField.getText().indexOf("&") != -1)) {
            JOptionPane.showMessageDialog(this, Constants.getLangProp("wss_url_contains_invalid_characters"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);
            
        } else {
            
            // A null result means no capabilities were received, and the fields are then left
            // unchanged.
            SecurityServiceCapabilities caps = FacadeServiceConnection.getWSSCapabilities(wssURLField.getText());
            if (caps == null) {
                JOptionPane.showMessageDialog(this, Constants.getLangProp("could_not_receive_WSS_capabilities"),Constants.getLangProp("warning_messge"), JOptionPane.ERROR_MESSAGE);

                
            } else {
                titleField.setText(caps.getTitle());
                abstractField.setText(caps.getAbstractDescription());
                
                // Fills the method list, which fetches the capabilities a second time and
                // reselects the saved method if the current server has one.
                loadSupportedAuthNMethods();
            }
        }
    }
    
    
    
    /**
     * refills the server chooser with the configured server names
     */
    private void refreshServerChooser() {
    	// Removing all items and adding them again fires selection events, so the first listed
    	// name is loaded and checked as a side effect.
    	String [] serverNames   = supplyServerNames();
        // set server names
        serverChooser.removeAllItems();
        for (int i=0;i<serverNames.length;i++) {
            serverChooser.addItem(serverNames[i]);
        }
    }
    
    /**
     * Copies the table keys into an array sized to match the table. The cast holds for names put
     * by this class, which are always Strings, and an empty table gives an empty array.
     */
    private String [] supplyServerNames() {
    	String [] serverNames   = new String[facadeServerConfigTable.size()];
    	Enumeration keys        = facadeServerConfigTable.keys();
        int i=0;
        while (keys.hasMoreElements()) {
            serverNames[i++] = (String) keys.nextElement();
        }
        return serverNames;
    }
    
    /**
     * Returns the static field unchanged, empty unless something outside the code shown here sets
     * it.
     */
    public static String getSelectedServer() {
	    return selectedServer;
	}
}
