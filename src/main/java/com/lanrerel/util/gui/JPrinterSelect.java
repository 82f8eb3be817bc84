package com.lanrerel.util.gui;

import java.awt.Component;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;

/**
 * A dialog that lets the user choose one of the printers (print services) Java finds.
 */
public class JPrinterSelect {

    private JPrinterSelect() {
    }

    /**
     * @param useDefault whether the default printer, if there is one, is taken without asking
     * @return the printer chosen, or null if there is none or the user cancelled
     */
    public static PrintService showDialog(Component parent, boolean useDefault) {
        PrintService preset = PrintServiceLookup.lookupDefaultPrintService();
        if (useDefault && preset != null) return preset;
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        if (services.length == 0) {
            JOptionPane.showMessageDialog(parent, "No printer found.", "Printer",
                JOptionPane.WARNING_MESSAGE);
            return null;
        }
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++)
            names[i] = services[i].getName();
        Object name = JOptionPane.showInputDialog(parent, "select printer", "Printer",
            JOptionPane.QUESTION_MESSAGE, null, names,
            preset == null ? names[0] : preset.getName());
        for (int i = 0; i < services.length; i++)
            if (names[i].equals(name)) return services[i];
        return null;
    }

}
