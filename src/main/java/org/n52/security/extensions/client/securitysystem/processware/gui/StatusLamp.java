package org.n52.security.extensions.client.securitysystem.processware.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A round lamp: green for a valid connection (status 1), red for a not valid one (-1), grey for
 * any other status.
 */
public class StatusLamp extends JComponent
{
    private int radius;
    private int status;

    public StatusLamp(int radius, int status)
    {
        this.radius = radius;
        this.status = status;
        Dimension size = new Dimension(2 * radius + 1, 2 * radius + 1);
        setPreferredSize(size);
        setMinimumSize(size);
    }

    public void setStatus(int status)
    {
        this.status = status;
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor(status == 1 ? Color.GREEN : (status == -1 ? Color.RED : Color.GRAY));
        g.fillOval(0, 0, 2 * radius, 2 * radius);
        g.setColor(Color.DARK_GRAY);
        g.drawOval(0, 0, 2 * radius, 2 * radius);
    }
}
