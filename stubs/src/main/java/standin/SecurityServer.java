/*
 * Stand-in security server, in place of the maker's WSS and WAS (not to be had here). On a
 * localhost port it serves a WSS at /wss and a WAS at /was, both taking key-value GET requests.
 *
 * Usage: SecurityServer PORT PROTECTED_SERVICE_URL USER:PASSWORD [USER:PASSWORD ...]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SecurityServer implements HttpHandler
{
    private static final String PASSWORD_METHOD = "urn:opengeospatial:authNMethod:OWS:1.0:password";
    private static final String WAS_METHOD      = "urn:opengeospatial:authNMethod:OWS:1.0:wauthns";

    private Hashtable    passwords = new Hashtable(); // user -> password
    private Hashtable    sessions  = new Hashtable(); // session id -> user
    private Hashtable    tickets   = new Hashtable(); // SAML ticket -> user
    private SecureRandom random    = new SecureRandom();
    private String       protectedServiceURL;
    private String       wasURL;

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args, 2);
        System.out.println("WSS: http://localhost:" + server.getAddress().getPort() + "/wss");
    }

    /**
     * Starts the server; port 0 takes a free one.
     *
     * @param users USER:PASSWORD entries, from index first on
     */
    public static HttpServer start(int port, String protectedServiceURL, String[] users, int first)
        throws IOException
    {
        SecurityServer handler = new SecurityServer();
        handler.protectedServiceURL = protectedServiceURL;
        for (int i = first; i < users.length; i++)
        {
            int colon = users[i].indexOf(':');
            handler.passwords.put(users[i].substring(0, colon), users[i].substring(colon + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        handler.wasURL = "http://localhost:" + server.getAddress().getPort() + "/was";
        server.createContext("/wss", handler);
        server.createContext("/was", handler);
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        Hashtable parameters = parse(exchange.getRequestURI().getRawQuery());
        String request = (String) parameters.get("REQUEST");
        boolean wss = exchange.getRequestURI().getPath().startsWith("/wss");
        String user = authenticate(parameters, wss);
        String contentType = "text/xml";
        byte[] answer;
        if (wss && "GetCapabilities".equals(request))
        {
            answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WSS_Capabilities version=\"1.1\">"
                    + "<Title>Stand-in WSS</Title><Abstract>Stand-in WSS protecting " + protectedServiceURL
                    + "</Abstract><AuthenticationMethod type=\"password\" method=\"" + PASSWORD_METHOD + "\"/>"
                    + "<AuthenticationMethod type=\"WAS\" method=\"" + WAS_METHOD + "\" authenticationServiceURL=\""
                    + wasURL + "\"/></WSS_Capabilities>").getBytes("UTF-8");
        }
        else if ("GetSession".equals(request) && user != null)
        {
            String id = newID();
            sessions.put(id, user);
            answer = ("<SessionInfo><SessionID>" + id + "</SessionID></SessionInfo>").getBytes("UTF-8");
        }
        else if ("CloseSession".equals(request) && sessions.remove(parameters.get("SESSIONID")) != null)
        {
            answer = "<CloseSessionResponse/>".getBytes("UTF-8");
        }
        else if (!wss && "GetSAMLResponse".equals(request) && sessions.containsKey(parameters.get("SESSIONID")))
        {
            String ticket = newID();
            tickets.put(ticket, sessions.get(parameters.get("SESSIONID")));
            answer = ("<SAMLResponse><Ticket>" + ticket + "</Ticket></SAMLResponse>").getBytes("UTF-8");
        }
        else if (wss && "DoService".equals(request) && user != null)
        {
            URLConnection connection = new URL(protectedServiceURL + "?" + parameters.get("SERVICEREQUEST"))
                    .openConnection();
            contentType = connection.getContentType();
            String facadeURL = (String) parameters.get("FACADEURL");
            // ISO-8859-1 keeps every byte, so only the URL changes, also in binary answers
            answer = read(connection.getInputStream()).replace(protectedServiceURL,
                    facadeURL == null ? protectedServiceURL : facadeURL).getBytes("ISO-8859-1");
        }
        else
        {
            answer = ("<ExceptionReport><Exception>" + request + " refused: unknown request, session or credentials"
                    + "</Exception></ExceptionReport>").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** @return the user that METHOD and CREDENTIALS authenticate, or null */
    private String authenticate(Hashtable parameters, boolean wss)
    {
        String credentials = (String) parameters.get("CREDENTIALS");
        if (credentials == null)
        {
            return null;
        }
        if (PASSWORD_METHOD.equals(parameters.get("METHOD")) && credentials.indexOf(',') != -1)
        {
            String user = credentials.substring(0, credentials.indexOf(','));
            String password = credentials.substring(credentials.indexOf(',') + 1);
            return password.equals(passwords.get(user)) ? user : null;
        }
        // tickets are for the WSS; the WAS takes passwords only
        return (wss && WAS_METHOD.equals(parameters.get("METHOD"))) ? (String) tickets.get(credentials) : null;
    }

    private String newID()
    {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** @return the decoded query parameters, their names in upper case */
    private static Hashtable parse(String query) throws IOException
    {
        Hashtable parameters = new Hashtable();
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            int equals = pairs[i].indexOf('=');
            if (equals != -1)
            {
                parameters.put(pairs[i].substring(0, equals).toUpperCase(),
                        URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
        {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("ISO-8859-1");
    }
}
