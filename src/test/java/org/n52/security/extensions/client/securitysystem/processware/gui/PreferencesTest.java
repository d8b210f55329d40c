/*
 * Opens PreferencesDialog as its main does and checks what saveSettings writes to
 * Constants.PROPERTIES_FILE in a temporary config directory. It also checks that
 * HttpConnectionHandler.loadSettingsFromPropertiesFile copies the saved proxy keys into the system
 * properties.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.n52.security.extensions.client.securitysystem.processware.connection.HttpConnectionHandler;

/**
 * PreferencesDialog started on its own, and the saved proxy settings applied at start.
 */
public class PreferencesTest
{
    private static File propertiesFile;

    @BeforeClass
    public static void useATemporaryConfigDirectory() throws Exception
    {
        // as the launchers do, before Constants fixes its paths
        GUI.CONFIG_FILE_DIR = TestSupport.tempDir().getPath() + "/";
        // Read only after CONFIG_FILE_DIR is set, so the path lies inside the temporary directory.
        propertiesFile = new File(Constants.PROPERTIES_FILE);
        TestSupport.answerDialogsWithOK();
    }

    /**
     * Re-reads the file on each call, so every assertion sees what is on disk at that moment.
     */
    private static Properties saved() throws Exception
    {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(propertiesFile);
        properties.load(in);
        in.close();
        return properties;
    }

    @Test
    public void savesThePortAndTheProxyAndRefusesAPortThatIsNoNumber() throws Exception
    {
        PreferencesDialog.main(new String[0]);
        PreferencesDialog dialog = (PreferencesDialog) TestSupport.window(PreferencesDialog.class);
        ((JTextField) TestSupport.get(dialog, "portInputField")).setText("2020");
        ((JRadioButton) TestSupport.get(dialog, "useProxyRadioButton")).setSelected(true);
        ((JTextField) TestSupport.get(dialog, "proxyNameField")).setText("proxy.example");
        TestSupport.call(dialog, "saveSettings");
        assertEquals("2020", saved().getProperty("facade.port"));
        assertEquals("proxy.example", saved().getProperty("http.proxyHost"));
        assertEquals(Constants.getLangProp("restart_service"), TestSupport.lastShown());

        ((JTextField) TestSupport.get(dialog, "portInputField")).setText("20a0");
        // The refused port "20a0" leaves facade.port at "2020", so a refused save writes nothing.
        TestSupport.call(dialog, "saveSettings");
        assertEquals(Constants.getLangProp("malformated_port"), TestSupport.lastShown());
        assertEquals("2020", saved().getProperty("facade.port"));
    }

    @Test
    public void savedProxySettingsApplyAtStart() throws Exception
    {
        Properties properties = new Properties();
        properties.setProperty("http.proxyHost", "proxy.example");
        properties.setProperty("http.proxyPort", "3128");
        // The file is overwritten with only the two proxy keys; http.nonProxyHosts is absent and
        // so is left alone by the loader.
        OutputStream out = new FileOutputStream(propertiesFile);
        properties.store(out, null);
        out.close();
        // Cleared so that the assertions can pass only through the loader, not through values set
        // earlier in the run.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        HttpConnectionHandler.loadSettingsFromPropertiesFile();
        assertEquals("proxy.example", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
    }
}
