/*
 * Stand-in for a part of the security framework's client (the framework itself is not to be had
 * here). Sends key-value GET requests to a WSS or a WAS and reads their answers.
 */
package org.n52.security.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.n52.security.common.authentication.PasswordCredential;
import org.n52.security.common.protocol.artifact.SessionInfo;

public abstract class ServiceAdapter
{
    /** the password method URN, percent-encoded for a request URL */
    protected static final String PASSWORD_METHOD = "urn%3Aopengeospatial%3AauthNMethod%3AOWS%3A1.0%3Apassword";

    private String serviceURL;
    private String service;
    private int    state;

    protected ServiceAdapter(String serviceURL, String service)
    {
        this.serviceURL = serviceURL;
        this.service = service;
    }

    /**
     * @return 1 after a good answer, -1 after a failed request, 0 before the first request
     */
    public int getState()
    {
        return state;
    }

    public SessionInfo getSession(String version, PasswordCredential credential) throws IOException
    {
        return getSession(version, PASSWORD_METHOD, new StringBuffer(encode(credential.getUsername())).append(',')
                .append(encode(credential.getPassword())).toString());
    }

    protected SessionInfo getSession(String version, String method, String credentials) throws IOException
    {
        String answer = send(version, "GetSession", "&METHOD=" + method + "&CREDENTIALS=" + credentials);
        return new SessionInfo(value(answer, "SessionID"));
    }

    public void closeSession(String version, String sessionID) throws IOException
    {
        send(version, "CloseSession", "&SESSIONID=" + encode(sessionID));
    }

    /**
     * Sends the request and returns the answer; an exception report is thrown as an IOException.
     *
     * @param parameters further parameters, each starting with '&', their values encoded
     */
    protected String send(String version, String request, String parameters) throws IOException
    {
        state = -1;
        URL url = new URL(new StringBuffer(serviceURL).append("?SERVICE=").append(service).append("&REQUEST=")
                .append(request).append("&VERSION=").append(version).append(parameters).toString());
        InputStream in = url.openStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
        {
            answer.write(buffer, 0, n);
        }
        in.close();
        String text = answer.toString("UTF-8");
        if (text.indexOf("ExceptionReport") != -1)
        {
            throw new IOException(text);
        }
        state = 1;
        return text;
    }

    /** the text of the first element with this name in the answer, or null */
    protected static String value(String answer, String element)
    {
        int start = answer.indexOf("<" + element + ">");
        int end = answer.indexOf("</" + element + ">");
        return (start == -1 || end == -1) ? null : answer.substring(start + element.length() + 2, end);
    }

    protected static String encode(String value) throws IOException
    {
        return URLEncoder.encode(value, "UTF-8");
    }
}
