package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * A GridBagLayout bound to the container it is made for, which it lays out and adds the
 * components to.
 */
public class MyGridBagLayout extends GridBagLayout
{
    private Container container;

    public MyGridBagLayout(Container container)
    {
        this.container = container;
        container.setLayout(this);
    }

    public void addComponent(Component component, int gridx, int gridy, int gridwidth, int gridheight,
                             double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady)
    {
        container.add(component, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
                fill, insets, ipadx, ipady));
    }

    /** with the defaults of GridBagConstraints for the other constraints */
    public void addComponent(Component component, int gridx, int gridy, int gridwidth, int gridheight,
                             double weightx, double weighty)
    {
        addComponent(component, gridx, gridy, gridwidth, gridheight, weightx, weighty, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
    }
}
