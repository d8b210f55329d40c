/*
 * Stand-in for the security framework's WSS capabilities (the framework itself is not to be had
 * here). Reads title, abstract and authentication methods from a WSS capabilities document.
 */
package org.n52.security.client.enforcement.capabilities;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SecurityServiceCapabilities
{
    private String title;
    private String abstractDescription;
    private Vector supportedAuthNMethods = new Vector();

    public SecurityServiceCapabilities(InputStream capabilities) throws Exception
    {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(capabilities);
        title = text(document, "Title");
        abstractDescription = text(document, "Abstract");
        NodeList methods = document.getElementsByTagName("AuthenticationMethod");
        for (int i = 0; i < methods.getLength(); i++)
        {
            Element method = (Element) methods.item(i);
            if (method.hasAttribute("authenticationServiceURL"))
            {
                supportedAuthNMethods.add(new WASAuthenticationMethod(method.getAttribute("method"), method
                        .getAttribute("type"), new AccreditedAuthNService(method.getAttribute("authenticationServiceURL"))));
            }
            else
            {
                supportedAuthNMethods.add(new SupportedAuthenticationMethod(method.getAttribute("method"), method
                        .getAttribute("type")));
            }
        }
    }

    private static String text(Document document, String element)
    {
        NodeList nodes = document.getElementsByTagName(element);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    public String getTitle()
    {
        return title;
    }

    public String getAbstractDescription()
    {
        return abstractDescription;
    }

    /** @return the SupportedAuthenticationMethods, in the order of the document */
    public Vector getSupportedAuthNMethods()
    {
        return supportedAuthNMethods;
    }
}
