/*
 * A thread that acts as an HTTP/1.0 front for WSS servers on localhost, serving one connection at
 * a time. For each request it takes the first path segment as the name of a facade server
 * configuration, reads that configuration from the server file, and hands the query to
 * FacadeServiceConnection.doService. It then streams the WSS's answer back with the content type
 * the WSS gave. A missing REQUEST parameter, an unknown name or a failed WSS call each get an
 * error status instead. loadSettingsFromPropertiesFile is static and separate from run; it copies
 * the saved proxy keys into the system properties.
 */
package org.n52.security.extensions.client.securitysystem.processware.connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.n52.security.extensions.client.securitysystem.processware.gui.Constants;
import org.n52.security.extensions.client.securitysystem.tools.FacadePersistencyManager;

/**
 * The local facade: listens on localhost at the facade port and forwards each request
 * <code>GET /&lt;server name&gt;?&lt;query&gt;</code> to the WSS of that facade server configuration.
 */
public class HttpConnectionHandler extends Thread
{
    private static final Logger LOGGER = Logger.getLogger(HttpConnectionHandler.class);

    /**
     * Only these keys are copied to the system properties; other entries of the file, such as
     * facade.port, are left to run.
     */
    private static final String[] PROXY_SETTINGS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};

    public HttpConnectionHandler()
    {
        super("HttpConnectionHandler");
    }

    /**
     * Applies the proxy settings saved in Constants.PROPERTIES_FILE to the system properties.
     */
    public static void loadSettingsFromPropertiesFile()
    {
        Properties properties = loadProperties();
        // A key missing from the file leaves any system property of that name as it was, so
        // nothing is cleared here.
        for (int i = 0; i < PROXY_SETTINGS.length; i++)
        {
            if (properties.getProperty(PROXY_SETTINGS[i]) != null)
            {
                System.setProperty(PROXY_SETTINGS[i], properties.getProperty(PROXY_SETTINGS[i]));
            }
        }
    }

    private static Properties loadProperties()
    {
        Properties properties = new Properties();
        File propertyFile = new File(Constants.PROPERTIES_FILE);
        // A missing file gives empty Properties, and a read error is only logged, so callers
        // always get a table back.
        if (propertyFile.exists())
        {
            try
            {
                InputStream in = new FileInputStream(propertyFile);
                properties.load(in);
                in.close();
            }
            catch (IOException e)
            {
                LOGGER.error(e, e);
            }
        }
        return properties;
    }

    /**
     * A facade.port value that is not a number makes parseInt throw a NumberFormatException out of
     * run before any socket opens, and the thread ends.
     */
    public void run()
    {
        // the same default as PreferencesDialog
        int port = Integer.parseInt(loadProperties().getProperty("facade.port", "1010"));
        try
        {
            // Binding to localhost means only local clients can reach the facade; the second
            // argument is the backlog of 50 waiting connections. If the port is taken, the
            // IOException goes to the outer catch and the thread ends after logging.
            ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
            LOGGER.info("facade listening on port " + port);
            while (true)
            {
                // Requests are handled one after another on this thread, so a slow WSS answer
                // delays every later client.
                Socket socket = serverSocket.accept();
                try
                {
                    handle(socket, port);
                }
                // one bad request, such as a malformed escape in the name, must not end the facade
                catch (Exception e)
                {
                    LOGGER.error(e, e);
                }
                finally
                {
                    // Closing the socket is what ends a 200 answer, because that answer carries no
                    // Content-Length.
                    socket.close();
                }
            }
        }
        catch (IOException e)
        {
            LOGGER.error(e, e);
        }
    }

    private void handle(Socket socket, int port) throws IOException
    {
        // ISO-8859-1 maps each byte to one char, so the raw request line survives unchanged;
        // percent escapes are decoded later as UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String requestLine = reader.readLine();
        // the headers are read, not used
        for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine())
        {
        }
        // A client that connects and closes without sending anything gets no answer at all.
        if (requestLine == null)
        {
            return;
        }
        OutputStream out = socket.getOutputStream();
        // For "GET /pwd?SERVICE=WMS&REQUEST=GetMap HTTP/1.1", parts[1] is
        // "/pwd?SERVICE=WMS&REQUEST=GetMap"; the method word is not checked.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || !parts[1].startsWith("/"))
        {
            answer(out, "400 Bad Request", "text/plain", "Bad request: " + requestLine);
            return;
        }
        // For "/pwd?SERVICE=WMS", queryStart is 4, path is "/pwd" and query is "SERVICE=WMS". For
        // "/pwd" with no '?', queryStart is 4, the length, and min(5, 4) makes query "".
        int queryStart = parts[1].indexOf('?') == -1 ? parts[1].length() : parts[1].indexOf('?');
        String path = parts[1].substring(0, queryStart);
        String query = parts[1].substring(Math.min(queryStart + 1, parts[1].length()));
        // This check comes before the name lookup, so a query without REQUEST gets 400 even for an
        // unknown name.
        if (!hasParameter(query, Constants.WSSVAR_REQUEST))
        {
            answer(out, "400 Bad Request", "text/xml", new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                    .append("<ows:ExceptionReport xmlns:ows=\"http://www.opengis.net/ows\" version=\"1.0.0\">")
                    .append("<ows:Exception exceptionCode=\"").append(Constants.EXCEPTIONCODE_PARAM_MISSING)
                    .append("\" locator=\"").append(Constants.WSSVAR_REQUEST)
                    .append("\"/></ows:ExceptionReport>").toString());
            return;
        }
        // Everything after the first slash, later slashes included, forms the name: "/a%20b"
        // becomes "a b". A malformed escape throws IllegalArgumentException, which run catches and
        // logs.
        String name = URLDecoder.decode(path.substring(1), "UTF-8");
        // The file is read again on every request, so saved configurations take effect without a
        // restart. An empty or unreadable file gives an empty table and therefore a 404.
        FacadeConfiguration config = (FacadeConfiguration) FacadePersistencyManager.loadFacades(
                new File(Constants.SERVER_CONFIG_FILE)).get(name);
        if (config == null)
        {
            answer(out, "404 Not Found", "text/plain", "No facade server configuration named '" + name + "'.");
            return;
        }
        InputStream in;
        String contentType;
        try
        {
            URLConnection connection = FacadeServiceConnection.doService(config, query, "http://localhost:" + port + path);
            in = connection.getInputStream();
            contentType = connection.getContentType();
        }
        catch (IOException e)
        {
            LOGGER.error(e, e);
            answer(out, "502 Bad Gateway", "text/plain", "The WSS of '" + name + "' did not answer: " + e.getMessage());
            return;
        }
        // The WSS's content type is copied through unchanged.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("ISO-8859-1"));
        byte[] buffer = new byte[4096];
        // The body is copied in 4096-byte chunks until the WSS stream ends.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
        {
            out.write(buffer, 0, n);
        }
        in.close();
        out.flush();
    }

    /** OWS parameter names are case-insensitive */
    private static boolean hasParameter(String query, String parameter)
    {
        // "service=wms&request=GetMap" matches REQUEST, and so does "REQUEST=" with an empty
        // value; a bare "REQUEST" with no '=' does not.
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            if (pairs[i].toUpperCase().startsWith(parameter.toUpperCase() + "="))
            {
                return true;
            }
        }
        return false;
    }

    private static void answer(OutputStream out, String status, String contentType, String text) throws IOException
    {
        // Content-Length counts UTF-8 bytes rather than chars, so non-ASCII text in a name or
        // message still gives the right length.
        byte[] body = text.getBytes("UTF-8");
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + contentType + "; charset=UTF-8\r\nContent-Length: "
                + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }
}
