/*
 * Stores the name-to-configuration table as one XML file and reads it back. loadFacades builds a
 * fresh Hashtable from every facadeServer element, and saveFacades rebuilds the whole file from a
 * table. deleteFacade changes the caller's table and then rewrites the file from it. Errors are
 * only logged, so callers are never told that a load or save failed.
 */
package org.n52.security.extensions.client.securitysystem.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.n52.security.extensions.client.securitysystem.processware.connection.FacadeConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the facade server configurations in an XML file:
 * <code>&lt;facadeServers&gt;&lt;facadeServer name=".." .../&gt;...&lt;/facadeServers&gt;</code>.
 */
public class FacadePersistencyManager
{
    private static final Logger LOGGER = Logger.getLogger(FacadePersistencyManager.class);

    /**
     * @return server name to FacadeConfiguration; empty for an empty or unreadable file
     */
    public static Hashtable loadFacades(File file)
    {
        Hashtable facades = new Hashtable();
        // File.length() is 0 for a missing file as well, so a missing file and an empty one both
        // return an empty table without parsing.
        if (file.length() == 0)
        {
            return facades;
        }
        try
        {
            // getElementsByTagName finds matching elements at any depth; the root element's name
            // is not checked.
            NodeList servers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("facadeServer");
            for (int i = 0; i < servers.getLength(); i++)
            {
                Element server = (Element) servers.item(i);
                // Two elements with the same name leave only the later one in the table. An absent
                // attribute reads as "", except wasURL, which becomes null so that doService takes
                // the password path. An absent or non-numeric time makes Long.parseLong throw; the
                // catch then keeps the entries already put and skips the rest.
                facades.put(server.getAttribute("name"), new FacadeConfiguration(server.getAttribute("name"),
                        server.getAttribute("wssURL"), server.getAttribute("user"), server.getAttribute("password"),
                        server.getAttribute("authNMethod"), server.getAttribute("authNType"),
                        server.hasAttribute("wasURL") ? server.getAttribute("wasURL") : null,
                        Long.parseLong(server.getAttribute("time"))));
            }
        }
        catch (Exception e)
        {
            LOGGER.error(e, e);
        }
        return facades;
    }

    /**
     * Writes every configuration of the table to the file, replacing what it held.
     */
    public static void saveFacades(Hashtable facades, File file)
    {
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("facadeServers");
            document.appendChild(root);
            // Hashtable.elements has no fixed order, so the element order in the file can change
            // from one save to the next.
            for (Enumeration e = facades.elements(); e.hasMoreElements();)
            {
                FacadeConfiguration config = (FacadeConfiguration) e.nextElement();
                Element server = document.createElement("facadeServer");
                server.setAttribute("name", config.getName());
                server.setAttribute("wssURL", config.getWssURL());
                server.setAttribute("user", config.getUser());
                server.setAttribute("password", config.getPass());
                server.setAttribute("authNMethod", config.getAuthNMethod());
                server.setAttribute("authNType", config.getAuthNType());
                // wasURL is written only when set, which matches the hasAttribute check in
                // loadFacades, so null survives a save and a reload.
                if (config.getWasURL() != null)
                {
                    server.setAttribute("wasURL", config.getWasURL());
                }
                // Written as a decimal string, so -1 is stored as "-1".
                server.setAttribute("time", String.valueOf(config.getTime()));
                root.appendChild(server);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            OutputStream out = new FileOutputStream(file);
            transformer.transform(new DOMSource(document), new StreamResult(out));
            out.close();
        }
        catch (Exception e)
        {
            LOGGER.error(e, e);
        }
    }

    /**
     * Removes the configuration from the table and the file.
     */
    public static void deleteFacade(String name, Hashtable facades, File file)
    {
        // The table is changed even if the save fails. A name that is not in the table changes
        // nothing, but the file is still rewritten.
        facades.remove(name);
        saveFacades(facades, file);
    }
}
