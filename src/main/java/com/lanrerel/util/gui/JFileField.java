package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field for a file name with a button that opens a file chooser.
 */
public class JFileField extends JPanel {

    JTextField field;
    JButton button = new JButton("...");

    public JFileField() {
        this(null, 20);
    }

    /**
     * @param file the file shown first, or null
     * @param columns the width of the text field
     */
    public JFileField(File file, int columns) {
        super(new BorderLayout());
        field = new JTextField(columns);
        setFile(file);
        button.setToolTipText("choose file");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JFileChooser chooser = new JFileChooser();
                if (getFile() != null) chooser.setSelectedFile(getFile().getAbsoluteFile());
                if (chooser.showDialog(JFileField.this, "OK") == JFileChooser.APPROVE_OPTION)
                    setFile(chooser.getSelectedFile());
            }
        });
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /**
     * @return the file named in the field, or null if the field is empty
     */
    public File getFile() {
        String name = field.getText().trim();
        return name.length() == 0 ? null : new File(name);
    }

    public void setFile(File file) {
        field.setText(file == null ? "" : file.getPath());
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        button.setEnabled(enabled);
    }

}
