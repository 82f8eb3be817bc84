/*
 * Shows a modal print preview for one catalog item, with a cover-type chooser above the preview
 * and Print and Cancel buttons below it. The constructor stores the item before calling
 * initComponents, because the preview panel is created there from that item. init then selects the
 * first cover type and registers the panel as the printable of a printer job with a fixed
 * landscape page format. Choosing another cover type in the combo passes it to the panel through
 * setCoverType, and Print sends the panel to the job.
 */
package sk.quadedex.catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sk.quadedex.catalog.object.CTCoverType;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.print.CTPrintPreviewPanel;
import sk.quadedex.common.utils.Utils;

public class CTPrintPreview extends JDialog {

    /**
     * One printer job is obtained when the dialog is created and reused for every Print click.
     */
    private PrinterJob printerJob = PrinterJob.getPrinterJob();

    public CTPrintPreview(JFrame parent, CTItem item) {
        super(parent, true);
        _item = item;
        initComponents();
        init();
    }

    /**
     * Hands the cover type to the preview panel created in initComponents().
     */
    public void setCoverType(CTCoverType coverType) {
        // Requires initComponents to have run, since _pnlMain is null before that.
        _pnlMain.setCoverType(coverType);
    }

    /**
     * Opens the dialog on the event dispatch thread with a test item and a new hidden JFrame as
     * parent, so the preview can be tried without the rest of the application.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                CTItem item = new CTItem("TEST001", "Test data");
                CTPrintPreview dialog = new CTPrintPreview(new JFrame(), item);
                dialog.setVisible(true);
            }
        });
    }

    private void init() {
        setLocation(Utils.centerWindow(getSize()));
        // Selects the first cover type so the combo and the panel start from the same value.
        _cmbCoverType.setSelectedIndex(0);
        Paper paper =new Paper();
        // The paper is sized to the panel's paper constants, and the imageable area covers the
        // whole sheet from (0,0), so the page format reserves no margin.
        paper.setSize(CTPrintPreviewPanel.PAPER_WIDTH,CTPrintPreviewPanel.PAPER_HEIGHT);
        paper.setImageableArea(0, 0, CTPrintPreviewPanel.PAPER_WIDTH, CTPrintPreviewPanel.PAPER_HEIGHT);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        // In landscape orientation the page format reports the paper's width and height swapped.
        pf.setOrientation(PageFormat.LANDSCAPE);
        // The preview panel itself is the Printable, so the printed page is drawn by the same
        // object the dialog shows.
        printerJob.setPrintable (_pnlMain, pf);
    }

    private CTItem _item = null;

    private void initComponents() {
        _pnlCoverType = new JPanel();
        _txtCoverType = new JLabel();
        _cmbCoverType = new JComboBox<>(CTCoverType.values());
        // Reads _item, which the constructor assigned before calling initComponents; swapping
        // those two steps would give the panel a null item.
        _pnlMain = new CTPrintPreviewPanel(_item);
        _pnlButtons = new JPanel();
        _btnPrint = new JButton();
        _btnCancel = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ResourceBundle.getBundle("sk/quadedex/catalog/CTPrintPreview").getString("TITLE")); // NOI18N
        _pnlCoverType.setLayout(new GridBagLayout());

        _txtCoverType.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTPrintPreview").getString("_txtCoverType")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 2);
        _pnlCoverType.add(_txtCoverType, gridBagConstraints);

        _cmbCoverType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _cmbCoverTypeActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 5);
        _pnlCoverType.add(_cmbCoverType, gridBagConstraints);

        getContentPane().add(_pnlCoverType, BorderLayout.NORTH);

        // The preview's preferred size of 800x550 sets most of the dialog's packed size.
        _pnlMain.setPreferredSize(new Dimension(800, 550));
        _pnlMain.setRequestFocusEnabled(false);
        getContentPane().add(_pnlMain, BorderLayout.CENTER);

        _btnPrint.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/fileprint.png"))); // NOI18N
        _btnPrint.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTPrintPreview").getString("btnPrint")); // NOI18N
        _btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnPrintActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnPrint);

        _btnCancel.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_cancel.png"))); // NOI18N
        _btnCancel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTPrintPreview").getString("btnCancel")); // NOI18N
        _btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnCancelActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnCancel);

        getContentPane().add(_pnlButtons, BorderLayout.SOUTH);

        pack();
    }

    private void _cmbCoverTypeActionPerformed(ActionEvent evt)             {
        setCoverType((CTCoverType)_cmbCoverType.getSelectedItem());
    }

    private void _btnCancelActionPerformed(ActionEvent evt)             {
        setVisible(false);
        dispose();
    }

    private void _btnPrintActionPerformed(ActionEvent evt)             {
        try {
            // print() prints without showing a print dialog, using the job's current printer and
            // the page format set in init.
            printerJob.print();
        } catch(PrinterException ee) {
            // Any PrinterException ends in a generic message box, and the dialog stays open so
            // printing can be tried again.
            JOptionPane.showMessageDialog(null, "Print failed.");
        }
    }
    // Variables declaration
    private JButton _btnCancel;
    private JButton _btnPrint;
    private JComboBox _cmbCoverType;
    private JPanel _pnlButtons;
    private JPanel _pnlCoverType;
    private CTPrintPreviewPanel _pnlMain;
    private JLabel _txtCoverType;

}
