/*
 * A button whose text and mnemonic come from the Menus.language entries and which disposes the
 * window given to its constructor when pressed.
 */
package com.lanrerel.util.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button that closes (disposes) its window.
 */
public class CloseButton extends JButton {

    public CloseButton(final Window window) {
        super(Menus.language.getString("menu_file_close"));
        // The entry must be an Integer key code for this cast.
        setMnemonic((Integer) Menus.language.getObject("menu_file_close key"));
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                window.dispose();
            }
        });
    }

}
