/*
 * Writes three configurations into the config directory of a temporary home: password, WAS ticket
 * and wrong password. It adds a properties file with a free facade port, starts GUI_Standalone,
 * and waits until its facade accepts connections. The tests then fetch through the facade and
 * check forwarding, the rewritten OnlineResource, the passed query, and the refusals.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.n52.security.extensions.client.securitysystem.processware.connection.FacadeConfiguration;
import org.n52.security.extensions.client.securitysystem.tools.FacadePersistencyManager;

import standin.SecurityServer;

/**
 * GUI_Standalone as a user starts it, with its facade in front of the stand-in security server.
 */
public class StandaloneTest
{
    /**
     * The password method of the "pwd" and "bad" configurations.
     */
    private static final String PASSWORD = "urn:opengeospatial:authNMethod:OWS:1.0:password";
    private static String facade;

    @BeforeClass
    public static void startServerAndProgram() throws Exception
    {
        TestSupport.answerDialogsWithOK();
        int port = SecurityServer.start(0, TestSupport.startProtectedService(), new String[] {"alice:secret"}, 0)
                .getAddress().getPort();
        String wss = "http://localhost:" + port + "/wss";
        File home = TestSupport.tempDir();
        File config = new File(home, "config");
        config.mkdirs();
        Hashtable facades = new Hashtable();
        facades.put("pwd", new FacadeConfiguration("pwd", wss, "alice", "secret", PASSWORD, "password", -1L));
        // Because a wasURL is given, doService first gets a ticket from the /was endpoint on the
        // same server port.
        facades.put("was", new FacadeConfiguration("was", wss, "alice", "secret",
                "urn:opengeospatial:authNMethod:OWS:1.0:wauthns", "WAS", "http://localhost:" + port + "/was", -1L));
        // Same account but the wrong password, so the WSS refuses it.
        facades.put("bad", new FacadeConfiguration("bad", wss, "alice", "wrong", PASSWORD, "password", -1L));
        FacadePersistencyManager.saveFacades(facades, new File(config, Constants.FILENAME_SERVERS));

        // Binding and closing a socket finds a port that is free for the facade to take.
        ServerSocket free = new ServerSocket(0);
        free.close();
        Properties properties = new Properties();
        properties.setProperty("facade.port", String.valueOf(free.getLocalPort()));
        OutputStream out = new FileOutputStream(new File(config, Constants.FILENAME_PROPERTIES));
        properties.store(out, null);
        out.close();

        // Set before main, with the config directory already filled under it.
        System.setProperty("user.home", home.getPath());
        GUI_Standalone.main(new String[0]);
        TestSupport.window(GUI_Standalone.class);
        facade = "http://localhost:" + free.getLocalPort() + "/";
        // Waits at most 100 × 50 ms = 5 s; the tests run anyway if the facade is still not up.
        for (int tries = 0; tries < 100 && !listening(free.getLocalPort()); tries++)
        {
            Thread.sleep(50);
        }
    }

    private static boolean listening(int port)
    {
        try
        {
            // Connecting and closing at once sends no request line, which the facade drops without
            // an answer.
            new Socket("localhost", port).close();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    @Test
    public void forwardsWithThePasswordAndWithAWASTicket() throws Exception
    {
        String[] names = {"pwd", "was"};
        for (int i = 0; i < names.length; i++)
        {
            String answer = TestSupport.fetch(facade + names[i] + "?SERVICE=WMS&REQUEST=GetCapabilities");
            // The OnlineResource must be the facade URL for that name, the value doService sends
            // as the facade parameter, and the query must reach the service unchanged.
            assertTrue(answer, answer.startsWith("200 <Capabilities><OnlineResource href=\"" + facade + names[i] + "\"/>"));
            assertTrue(answer, answer.indexOf("<Query>SERVICE=WMS&REQUEST=GetCapabilities</Query>") != -1);
        }
    }

    @Test
    public void refusesAQueryWithoutRequestAnUnknownNameAndAWrongPassword() throws Exception
    {
        // Without REQUEST the facade answers 400 with MissingParameterValue. An unknown name gets
        // 404, and a wrong password yields an ExceptionReport in the body.
        String answer = TestSupport.fetch(facade + "pwd?SERVICE=WMS");
        assertTrue(answer, answer.startsWith("400 ") && answer.indexOf("exceptionCode=\"MissingParameterValue\"") != -1);
        assertEquals(404, Integer.parseInt(TestSupport.fetch(facade + "nobody?REQUEST=GetMap").substring(0, 3)));
        assertTrue(TestSupport.fetch(facade + "bad?SERVICE=WMS&REQUEST=GetMap").indexOf("ExceptionReport") != -1);
    }
}
