package org.n52.security.extensions.client.securitysystem.processware.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.n52.security.client.authentication.WAS1_1Adapter;
import org.n52.security.client.enforcement.capabilities.SecurityServiceCapabilities;
import org.n52.security.common.authentication.PasswordCredential;
import org.n52.security.common.authentication.SessionIDCredential;
import org.n52.security.common.protocol.artifact.SessionInfo;
import org.n52.security.extensions.client.securitysystem.processware.gui.Constants;

/**
 * The requests that the facade and the window send to a WSS.
 */
public class FacadeServiceConnection
{
    private static final Logger LOGGER = Logger.getLogger(FacadeServiceConnection.class);

    /**
     * @return the capabilities of the WSS, or null when they can't be had
     */
    public static SecurityServiceCapabilities getWSSCapabilities(String wssURL)
    {
        try
        {
            InputStream in = new URL(request(wssURL, Constants.WSSVAL_GETCAPS).toString()).openStream();
            try
            {
                return new SecurityServiceCapabilities(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            LOGGER.error(e, e);
            return null;
        }
    }

    /**
     * Sends the client's request to the WSS of the configuration as a DoService request,
     * authenticated with the stored password or with a ticket from the stored WAS.
     *
     * @param serviceRequest the client's query
     * @param facadeURL the URL under which the client asked
     * @return the connection that holds the WSS's answer
     */
    public static URLConnection doService(FacadeConfiguration config, String serviceRequest, String facadeURL)
        throws IOException
    {
        String method;
        String credentials;
        if (config.getWasURL() == null)
        {
            method = Constants.WSSVAL_PWD_AUTHMETHOD;
            credentials = encode(config.getUser()) + Constants.WSSVAL_CREDSEPARATOR + encode(config.getPass());
        }
        else
        {
            WAS1_1Adapter was = new WAS1_1Adapter(config.getWasURL(), config.getWssURL());
            SessionInfo session = was.getSession(Constants.WSSVAL_VERSION,
                    new PasswordCredential(config.getUser(), config.getPass()));
            String ticket = was.getSAMLResponse(Constants.WSSVAL_VERSION, new SessionIDCredential(session.getID()))
                    .getTicket();
            was.closeSession(Constants.WSSVAL_VERSION, session.getID());
            method = Constants.WSSVAL_WAS_AUTHMETHOD;
            credentials = encode(ticket);
        }
        StringBuffer url = request(config.getWssURL(), Constants.WSSVAL_DOSERVICE).append('&')
                .append(Constants.WSSVAR_AUTHMETHOD).append('=').append(method).append('&')
                .append(Constants.WSSVAR_CREDS).append('=').append(credentials);
        url.append('&').append(Constants.WSSVAR_SREQUEST).append('=').append(encode(serviceRequest)).append('&')
                .append(Constants.WSSVAR_FACADE).append('=').append(encode(facadeURL));
        URLConnection connection = new URL(url.toString()).openConnection();
        connection.connect();
        return connection;
    }

    private static StringBuffer request(String wssURL, String request)
    {
        return new StringBuffer(wssURL).append('?').append(Constants.WSSVAR_SERVICE).append("=WSS&")
                .append(Constants.WSSVAR_REQUEST).append('=').append(request).append('&')
                .append(Constants.WSSVAR_VERSION).append('=').append(Constants.WSSVAL_VERSION);
    }

    private static String encode(String value) throws IOException
    {
        return URLEncoder.encode(value, "UTF-8");
    }
}
