/*
 * Starts the configurator window as main does, against a SecurityServer on a free port with the
 * account alice:secret. It then drives the window's private handlers through TestSupport and
 * checks the fields, the dialog texts and the saved file. All tests share one window and one
 * config file, so fields and saved configurations carry over from test to test.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.net.ServerSocket;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.n52.security.extensions.client.securitysystem.tools.FacadePersistencyManager;

import standin.SecurityServer;

/**
 * GUI_Configurator as a user starts it, against the stand-in security server.
 */
public class ConfiguratorTest
{
    private static GUI    gui;
    private static String wssURL;
    private static File   configFile;

    @BeforeClass
    public static void startServerAndWindow() throws Exception
    {
        // Set up before any window opens; later assertions read the dialog texts back through
        // TestSupport.lastShown().
        TestSupport.answerDialogsWithOK();
        // Port 0 lets the server pick a free port, which is read back from its address to build
        // the WSS URL.
        wssURL = "http://localhost:"
                + SecurityServer.start(0, TestSupport.startProtectedService(), new String[] {"alice:secret"}, 0)
                        .getAddress().getPort() + "/wss";
        File dir = TestSupport.tempDir();
        // user.dir points at an empty temporary directory, under which the window's config file is
        // expected.
        System.setProperty("user.dir", dir.getPath());
        GUI_Configurator.main(new String[0]);
        gui = (GUI) TestSupport.window(GUI_Configurator.class);
        configFile = new File(dir, "config/facadeServerConfig.xml");
    }

    private static JTextField field(String name) throws Exception
    {
        return (JTextField) TestSupport.get(gui, name);
    }

    private static JComboBox chooser(GUI window, String name) throws Exception
    {
        return (JComboBox) TestSupport.get(window, name);
    }

    /**
     * Selecting the name in the chooser is also how a new name is entered; method index 0 is used
     * for the password method and 1 for the WAS method.
     */
    private static void save(String name, int method, String password) throws Exception
    {
        chooser(gui, "serverChooser").setSelectedItem(name);
        chooser(gui, "authNMethodChooser").setSelectedIndex(method);
        field("userNameField").setText("alice");
        field("passwordField").setText(password);
        TestSupport.call(gui, "saveConfiguration");
    }

    @Test
    public void savedConfigurationsCheckValidComeBackAfterARestartAndLeaveWhenDeleted() throws Exception
    {
        // The window creates the config file when it starts, before anything is saved.
        assertTrue(configFile.exists());
        field("wssURLField").setText(wssURL);
        TestSupport.call(gui, "getCapsButtonActionPerformed");
        assertEquals("Stand-in WSS", field("titleField").getText());
        // The capabilities offer exactly two authentication methods, which index 0 and 1 of save
        // rely on.
        assertEquals(2, chooser(gui, "authNMethodChooser").getItemCount());

        save("pwd", 0, "secret");
        save("was", 1, "secret");
        chooser(gui, "serverChooser").setSelectedItem("pwd");
        // 1010 is the port the facade uses when no facade.port is saved.
        assertEquals("http://localhost:1010/pwd", field("facadeServerURLField").getText());
        chooser(gui, "serverChooser").setSelectedItem("was");
        assertEquals("http://localhost:1010/was", field("facadeServerURLField").getText());
        ((JButton) TestSupport.get(gui, "copyToClipboardButton")).doClick();
        assertEquals("http://localhost:1010/was",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // An empty password is refused before the name is compared with saved ones; the repeat
        // save with the right password is then refused because "was" already exists.
        save("was", 1, "");
        assertEquals(Constants.getLangProp("please_enter_username_and_password"), TestSupport.lastShown());
        save("was", 1, "secret");
        assertEquals(Constants.getLangProp("server_already_exists_in_server_config_file"), TestSupport.lastShown());

        field("passwordField").setText("wrong");
        // A wrong password fails the check and empties the facade URL field.
        assertFalse(gui.checkConnection());
        assertEquals("", field("facadeServerURLField").getText());
        chooser(gui, "serverChooser").setSelectedItem(null);
        TestSupport.call(gui, "saveConfiguration");
        assertEquals(Constants.getLangProp("please_enter_a_server_name"), TestSupport.lastShown());

        // A new window reads the same file, so the two saved names must come back, and deleting
        // "was" there must leave "pwd" in the file.
        GUI restarted = new GUI_Configurator();
        DefaultComboBoxModel names = (DefaultComboBoxModel) chooser(restarted, "serverChooser").getModel();
        assertTrue(names.getIndexOf("pwd") != -1 && names.getIndexOf("was") != -1);
        chooser(restarted, "serverChooser").setSelectedItem("was");
        TestSupport.call(restarted, "deleteConfiguration");
        assertFalse(FacadePersistencyManager.loadFacades(configFile).containsKey("was"));
        assertTrue(FacadePersistencyManager.loadFacades(configFile).containsKey("pwd"));
    }

    @Test
    public void getCapabilitiesWarnsOfAnEmptyAQueryOrAnUnreachableURL() throws Exception
    {
        // Binding and then closing gives a port where nothing listens, for the unreachable case.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The URLs pair by index with the warnings: an empty URL, a URL that already has a query,
        // and a server that does not answer.
        String[] urls = {"", wssURL + "?SERVICE=WSS", "http://localhost:" + closed.getLocalPort() + "/wss"};
        String[] warnings = {"please_specify_an_URL_for_the_WSS_server_you_want_to_connect",
            "wss_url_contains_invalid_characters", "could_not_receive_WSS_capabilities"};
        for (int i = 0; i < urls.length; i++)
        {
            field("wssURLField").setText(urls[i]);
            TestSupport.call(gui, "getCapsButtonActionPerformed");
            assertEquals(Constants.getLangProp(warnings[i]), TestSupport.lastShown());
        }
    }

    @Test
    public void newClearsTheFields() throws Exception
    {
        field("userNameField").setText("alice");
        TestSupport.call(gui, "setupNewConfiguration");
        assertEquals("", field("userNameField").getText());
        assertEquals(Constants.getLangProp("new_facade_server_name"), chooser(gui, "serverChooser").getSelectedItem());
    }

    @Test
    public void helpAndAboutOpen() throws Exception
    {
        TestSupport.call(gui, "showHelpMenu");
        assertEquals(Constants.getLangProp("help_menuitem"), TestSupport.lastShown());
        TestSupport.call(gui, "showAboutDialog");
        assertEquals("Enter about Text here.", TestSupport.lastShown());
    }
}
