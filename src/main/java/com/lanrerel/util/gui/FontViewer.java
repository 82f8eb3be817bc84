/*
 * Shows a sample text in a font built from three controls: the family list, the size spinner and
 * the style box. Each control's listener calls updateSample, which reads all three and sets the
 * text area's font, so any change redraws the sample with the current combination.
 */
package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the installed font families and shows a sample text in the selected one, at the chosen
 * size and style. The sample text can be edited.
 */
public class FontViewer extends JFrame {

    static final String[] STYLES = {"plain", "bold", "italic", "bold italic"};

    JList<String> families = new JList<String>(
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    /**
     * Starts at 24 and allows 4 to 200 in steps of 1; the int arguments make getValue return an
     * Integer, as the cast in updateSample needs.
     */
    JSpinner size = new JSpinner(new SpinnerNumberModel(24, 4, 200, 1));
    JComboBox<String> style = new JComboBox<String>(STYLES);
    JTextArea sample = new JTextArea(
        "The quick brown fox jumps over the lazy dog.\n0123456789 !?&%$", 6, 30);

    public FontViewer() {
        super("Fonts");
        // The listeners are added before the first family is selected at the end of the
        // constructor, so that selection already calls updateSample and the sample opens in a real
        // font.
        families.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                updateSample();
            }
        });
        size.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ev) {
                updateSample();
            }
        });
        style.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                updateSample();
            }
        });
        families.setVisibleRowCount(20);
        sample.setLineWrap(true);
        sample.setWrapStyleWord(true);
        JPanel controls = new JPanel();
        controls.add(new JLabel("size"));
        controls.add(size);
        controls.add(new JLabel("style"));
        controls.add(style);
        JPanel right = new JPanel(new BorderLayout());
        right.add(controls, BorderLayout.NORTH);
        right.add(new JScrollPane(sample), BorderLayout.CENTER);
        getContentPane().add(new JScrollPane(families), BorderLayout.WEST);
        getContentPane().add(right, BorderLayout.CENTER);
        // With no fonts nothing is selected and the sample keeps the text area's default font.
        if (families.getModel().getSize() > 0) families.setSelectedIndex(0);
        pack();
        setLocationRelativeTo(null);
    }

    void updateSample() {
        String family = families.getSelectedValue();
        // No family is selected while the list is empty or its selection is cleared; the font is
        // then left as it is.
        if (family == null) return;
        // the style's index is its Font constant: PLAIN 0, BOLD 1, ITALIC 2, both 3
        sample.setFont(new Font(family, style.getSelectedIndex(), (Integer) size.getValue()));
    }

}
