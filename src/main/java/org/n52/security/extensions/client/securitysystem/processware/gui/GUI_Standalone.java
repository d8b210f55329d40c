/*
 * Starts the standalone window. When the browser plug-in's proxy bypass list and HTTP proxy are
 * present, main copies them into the standard Java proxy system properties. It then points the
 * configuration folder at the user's home and builds the window on the event thread. The
 * constructor starts a local HttpConnectionHandler before checking the connection.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.awt.EventQueue;
import java.util.StringTokenizer;

import org.n52.security.extensions.client.securitysystem.processware.connection.HttpConnectionHandler;

public class GUI_Standalone
    extends GUI
{

    /**
     * Create the application.
     */
    public GUI_Standalone()
    {

        // Started before checkConnection, so the check runs with the handler already running.
        HttpConnectionHandler httpConnector = new HttpConnectionHandler();
        httpConnector.start();

        checkConnection();
    }

    /**
     * Launch the application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        
        System.out.println("starting GUI_Standalone...");
        
        // Must precede any use of Constants, whose file paths are fixed from this value on first
        // load.
        CONFIG_FILE_DIR = new StringBuffer(String.valueOf(System.getProperties().getProperty("user.home")))
                                                                    .append("/config/")
                                                                    .toString();
        
        if (System.getProperty("javaplugin.proxy.config.bypass") != null)
        {
            // The plug-in separates bypass hosts with commas, while http.nonProxyHosts expects
            // '|': "a,b" becomes "a|b".
            String [] bypass = System.getProperty("javaplugin.proxy.config.bypass").split(",");
            
            StringBuffer nonProxyHosts = new StringBuffer();

            for(int i = 0; i < bypass.length; i++)
            {
                nonProxyHosts.append(bypass[i]);
                if (i != bypass.length - 1)
                {
                    nonProxyHosts.append("|");
                }
                // The property is rewritten on each pass with the list joined so far, so after the
                // last pass it holds the full list.
                if (nonProxyHosts.length() > 0)
                {
                    System.setProperty("http.nonProxyHosts", nonProxyHosts.toString());
                }
            }
        }
        
        // take the http proxy from the plugin's proxy list ("http=host:port,...")
        if (System.getProperty("javaplugin.proxy.config.list") != null)
        {
            StringTokenizer lProxyListTokenizer = new StringTokenizer(System.getProperty("javaplugin.proxy.config.list"), ",");
            boolean lHttpTokenFound = false;
            String lHttpToken = null;
            while(lProxyListTokenizer.hasMoreTokens() && ! lHttpTokenFound)
            {
                lHttpToken = lProxyListTokenizer.nextToken();
                lHttpTokenFound = lHttpToken.startsWith("http=");
            }
            
            if (lHttpTokenFound)
            {
                // Example: "http=proxy:3128" gives host proxy and port 3128; "http=proxy" gives
                // port 80; "http=" splits to one empty piece, so the host is empty and the port is
                // 80.
                String [] lHostAndPort = lHttpToken.substring("http=".length()).split(":");

                String lHost = lHostAndPort.length > 0 ? lHostAndPort[0] : "";
                String lPort = lHostAndPort.length > 1 ? lHostAndPort[1] : "80";
                
                System.setProperty("http.proxyHost",lHost);
                System.setProperty("http.proxyPort",lPort);
            }
        }

        EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    new GUI_Standalone().setVisible(true);
                }
            });
    }
}
