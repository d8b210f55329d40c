/*
 * Holds the fixed request parameter names and values, the configuration file names and paths, and
 * a lookup for texts from the language.properties resource on the class path. The two
 * configuration paths are built from GUI.CONFIG_FILE_DIR when this class is initialised, so that
 * field must be set before anything touches Constants; both main methods shown set it as their
 * first real step.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Constants
{
    private static Logger             LOGGER = Logger.getLogger(Constants.class);
    public static final String        WSSVAR_SREQUEST    = "SERVICEREQUEST";
    public static final String        WSSVAR_REQUEST     = "REQUEST";
    public static final String        WSSVAR_AUTHMETHOD  = "METHOD";
    public static final String        WSSVAR_FACADE      = "FACADEURL";
    public static final String        WSSVAR_CREDS       = "CREDENTIALS";
    public static final String        WSSVAR_SERVICE     = "SERVICE";
    public static final String        WSSVAR_VERSION     = "VERSION";
    public static final String        WSSVAL_GETCAPS     = "GetCapabilities";
    public static final String        WSSVAL_DOSERVICE   = "DoService";
    /**
     * The two authentication method URNs are kept percent-encoded, with %3A in place of each
     * colon, unlike the plain parameter values above.
     */
    public static final String        WSSVAL_WAS_AUTHMETHOD                     = "urn%3Aopengeospatial%3AauthNMethod%3AOWS%3A1.0%3Awauthns";
    public static final String        WSSVAL_PWD_AUTHMETHOD                     = "urn%3Aopengeospatial%3AauthNMethod%3AOWS%3A1.0%3Apassword";
    public static final String        WSSVAL_VERSION                     = "1.1";
    public static final String        WSSVAL_CREDSEPARATOR                     = ",";
    public static final String        FILENAME_SERVERS   = "facadeServerConfig.xml";
    public static final String        FILENAME_PROPERTIES  = "webSecurityClient.properties";
    // configuration file paths inside the configuration directory
    public static final String        SERVER_CONFIG_FILE   = new StringBuffer(String.valueOf(GUI.CONFIG_FILE_DIR))
                                                    .append(FILENAME_SERVERS)
                                                    .toString();
    /**
     * Evaluated once when the class loads; a later change to GUI.CONFIG_FILE_DIR moves neither
     * path.
     */
    public static final String        PROPERTIES_FILE   = new StringBuffer(String.valueOf(GUI.CONFIG_FILE_DIR))
                                                    .append(FILENAME_PROPERTIES)
                                                    .toString();
    public static final String        EXCEPTIONCODE_PARAM_MISSING = "MissingParameterValue";
    /**
     * Stays null until the first getLangProp call fills it.
     */
    private static Properties         languageProperties;

    /**
     * get language property.
     *
     * @param key the key of the language property
     *
     * @return the value from /language.properties, or null if the key is not present
     */
    public static synchronized String getLangProp(String key)
    {
        // Loaded lazily on first use; synchronised, so no caller sees a half loaded table.
        if (languageProperties == null)
        {
            // After a failed load the partly filled table stays in place, so the load is not
            // retried and missing keys then return null.
            languageProperties = new Properties();

            try
            {
                InputStream in = Constants.class.getResourceAsStream("/language.properties");
                languageProperties.load(in);
                in.close();
            }
            catch (IOException e)
            {
                LOGGER.error(e,e);
            }
        }

        return languageProperties.getProperty(key);
    }
}
