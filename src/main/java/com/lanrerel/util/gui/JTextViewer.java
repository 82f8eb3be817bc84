/*
 * A non-modal dialog that shows the text in a read-only monospaced area with a close button below;
 * both the button and the window's close box dispose it.
 */
package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window that shows a text (e.g. a receipt) in a fixed-width font, read-only.
 */
public class JTextViewer extends JDialog {

    public JTextViewer(Frame owner, String text) {
        this("Text", owner, text);
    }

    public JTextViewer(String title, Frame owner, String text) {
        super(owner, title, false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        area.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(area);
        Dimension size = scroll.getPreferredSize();
        // Keeps the preferred size plus 20 pixels within 300 to 800 wide and 200 to 600 high; a
        // 1000 by 150 text gives 800 by 200.
        scroll.setPreferredSize(new Dimension(Math.max(300, Math.min(size.width + 20, 800)),
            Math.max(200, Math.min(size.height + 20, 600))));
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(new CloseButton(this), BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

}
