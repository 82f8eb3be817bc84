/*
 * Reads two text files into lists of lines and diffs them with a longest-common-subsequence table.
 * The button passes the two file fields to compare(File, File), which shows the differing lines in
 * the read-only area, or a note when there are none; an IOException, including the one for an
 * empty field, goes to an exception dialog.
 */
package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Compares two text files line by line and shows the lines in which they differ: "&lt; n: line"
 * for a line only in the first file, "&gt; n: line" for one only in the second (n is the line
 * number in that file).
 */
public class JCompare extends JFrame {

    JFileField firstField = new JFileField(null, 30);
    JFileField secondField = new JFileField(null, 30);
    JTextArea result = new JTextArea(20, 60);

    public JCompare() {
        super("Compare");
        JPanel fields = new JPanel(new GridLayout(2, 1));
        fields.add(firstField);
        fields.add(secondField);
        JButton button = new JButton("compare");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                try {
                    compare(firstField.getFile(), secondField.getFile());
                }
                catch (IOException ex) {
                    Menus.showExceptionDialog(JCompare.this, ex);
                }
            }
        });
        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.add(fields, BorderLayout.CENTER);
        top.add(button, BorderLayout.EAST);
        result.setEditable(false);
        result.setFont(new Font("Monospaced", Font.PLAIN, 12));
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(result), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Compares the files and shows the differing lines.
     *
     * @return the differing lines
     */
    public List<String> compare(File first, File second) throws IOException {
        // An empty field gives a null file, so this turns it into an IOException that the button's
        // handler shows.
        if (first == null || second == null) throw new IOException("choose two files");
        List<String> diff = compare(readLines(first), readLines(second));
        StringBuilder text = new StringBuilder();
        for (String line : diff) text.append(line).append('\n');
        result.setText(diff.isEmpty() ? "the files have the same lines" : text.toString());
        // Puts the view at the first line rather than at the end of a long result.
        result.setCaretPosition(0);
        return diff;
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            // readLine drops the line terminators, so files that differ only in \n versus \r\n
            // endings compare as equal.
            for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
        }
        return lines;
    }

    /**
     * The lines not in a longest common subsequence of both, in file order.
     */
    static List<String> compare(List<String> a, List<String> b) {
        // common[i][j] is the length of the longest common subsequence of a from i and b from j;
        // the extra last row and column stay 0 for an empty rest, so the table is filled from the
        // ends backwards.
        int[][] common = new int[a.size() + 1][b.size() + 1];
        for (int i = a.size() - 1; i >= 0; i--)
            for (int j = b.size() - 1; j >= 0; j--)
                common[i][j] = a.get(i).equals(b.get(j)) ? common[i + 1][j + 1] + 1
                    : Math.max(common[i + 1][j], common[i][j + 1]);
        List<String> diff = new ArrayList<String>();
        int i = 0, j = 0;
        while (i < a.size() || j < b.size()) {
            if (i < a.size() && j < b.size() && a.get(i).equals(b.get(j))) {
                i++;
                j++;
            }
            else if (j == b.size() || (i < a.size() && common[i + 1][j] >= common[i][j + 1])) {
                // Reached when b is used up or when dropping a's line keeps at least as much
                // common length as dropping b's, so on a tie removals come before additions.
                // Example: a = [x, y], b = [y] gives common[1][0] = 1 and common[0][1] = 0, so x
                // is reported as "< 1: x" and then y matches.
                diff.add("< " + (i + 1) + ": " + a.get(i));
                i++;
            }
            else {
                diff.add("> " + (j + 1) + ": " + b.get(j));
                j++;
            }
        }
        return diff;
    }

}
