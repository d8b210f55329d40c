/*
 * Lets GUI tests drive the real windows. A daemon thread answers each modal dialog as a user
 * pressing OK and records what it showed in SHOWN, which lastShown reads. window polls until a
 * window of a class shows, and get and call reach private fields and no-argument methods anywhere
 * up the class hierarchy. Because call blocks until the invoked method returns,
 * answerDialogsWithOK must run first for any method that opens a dialog. startProtectedService and
 * fetch give a local HTTP service and read its answers.
 */
package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * What the tests share: a hand that answers every dialog as a user pressing OK, reflective access
 * to the window's parts, and a protected service on localhost.
 */
public class TestSupport
{
    /** the messages of the option panes and the titles of the other dialogs, in the order shown */
    public static final Vector SHOWN = new Vector();

    public static void answerDialogsWithOK()
    {
        Thread hand = new Thread()
        {
            public void run()
            {
                // Polling works even while a dialog is open, because a modal dialog shown on the
                // event dispatch thread runs a nested event loop, so this Runnable still runs
                // while the opener is blocked.
                while (true)
                {
                    try
                    {
                        EventQueue.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                Window[] windows = Window.getWindows();
                                for (int i = 0; i < windows.length; i++)
                                {
                                    // Only showing modal dialogs are taken, since only they block
                                    // their caller; frames and modeless dialogs are left alone.
                                    if (windows[i] instanceof JDialog && windows[i].isShowing()
                                            && ((JDialog) windows[i]).isModal())
                                    {
                                        JOptionPane pane = optionPane((JDialog) windows[i]);
                                        SHOWN.add(pane == null ? ((JDialog) windows[i]).getTitle()
                                                : String.valueOf(pane.getMessage()));
                                        if (pane == null)
                                        {
                                            // A dialog without an option pane has no OK to press,
                                            // so hiding it ends its modal loop as closing it
                                            // would.
                                            windows[i].setVisible(false);
                                        }
                                        else
                                        {
                                            // Setting the value is what pressing OK does; for a
                                            // pane made by JOptionPane's show methods this closes
                                            // the dialog, and a confirm dialog returns OK_OPTION.
                                            pane.setValue(new Integer(JOptionPane.OK_OPTION));
                                        }
                                    }
                                }
                            }
                        });
                        Thread.sleep(100);
                    }
                    catch (Exception e)
                    {
                        // An interrupt or any failure of the scan ends the hand, and later dialogs
                        // stay unanswered.
                        return;
                    }
                }
            }
        };
        // As a daemon the endless loop does not keep the JVM alive after the tests end.
        hand.setDaemon(true);
        hand.start();
    }

    /**
     * Depth-first search returning the first JOptionPane or null; the recursion is needed because
     * a JDialog's own child is its root pane, with the option pane deeper in the content pane.
     */
    private static JOptionPane optionPane(Container container)
    {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            JOptionPane pane = components[i] instanceof JOptionPane ? (JOptionPane) components[i]
                    : components[i] instanceof Container ? optionPane((Container) components[i]) : null;
            if (pane != null)
            {
                return pane;
            }
        }
        return null;
    }

    public static String lastShown()
    {
        return (String) SHOWN.lastElement();
    }

    /** waits for the program's window of this class to show */
    public static Window window(Class type) throws InterruptedException
    {
        // 200 tries with 50 ms sleeps wait about 10 seconds before failing the test.
        for (int tries = 0; tries < 200; tries++)
        {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
            {
                if (type.isInstance(windows[i]) && windows[i].isShowing())
                {
                    return windows[i];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type + " did not show");
    }

    public static Object get(Object target, String name) throws Exception
    {
        // Walks from the runtime class up to Object, so private fields of superclasses are found;
        // a shadowed field resolves to the subclass's one.
        for (Class type = target.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Calls a method without parameters on the event dispatch thread, as a click does, so that a
     * dialog it opens is shown in full before it is answered.
     */
    public static void call(final Object target, String name) throws Exception
    {
        Method found = null;
        for (Class type = target.getClass(); found == null; type = type.getSuperclass())
        {
            try
            {
                found = type.getDeclaredMethod(name, new Class[0]);
            }
            catch (NoSuchMethodException e)
            {
                // look in the superclass
            }
        }
        final Method method = found;
        method.setAccessible(true);
        // invokeAndWait returns only after the method does, and a modal dialog it opens returns
        // only when answered, so the hand must be running; calling this on the event dispatch
        // thread itself makes invokeAndWait throw an Error.
        EventQueue.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    method.invoke(target, new Object[0]);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static File tempDir() throws IOException
    {
        return Files.createTempDirectory("facade").toFile();
    }

    /** @return the status code, a blank, and the body */
    public static String fetch(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        // getInputStream throws for error codes, so for 400 and above the body is read from the
        // error stream instead.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read())
        {
            body.write(b);
        }
        return code + " " + body.toString("UTF-8");
    }

    /** a service at /wms whose answer holds its own URL and the query it was asked */
    public static String startProtectedService() throws IOException
    {
        // Port 0 lets the system pick a free port, so the URL is built only after binding, when
        // the real port is known.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final String url = "http://localhost:" + server.getAddress().getPort() + "/wms";
        server.createContext("/wms", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                // getQuery gives the decoded query, or null, written as the text null. For
                // /wms?REQUEST=GetCapabilities the answer's Query element holds
                // REQUEST=GetCapabilities. SecurityServer's DoService replaces this URL with
                // FACADEURL, so the href shows which URL the answer came through.
                byte[] answer = ("<Capabilities><OnlineResource href=\"" + url + "\"/><Query>"
                        + exchange.getRequestURI().getQuery() + "</Query></Capabilities>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        return url;
    }
}
