/*
 * Draws a DVD cover layout for one item, on screen and on the printer, through a single drawing
 * routine. paint shifts the graphics by the display margin and calls print with no page format, so
 * the preview and the printed page share the same drawing. print outlines the cover and draws the
 * rotated spine label from the item's label and description. It then fills the front panel and
 * after it the back panel with record rows, handing the record index from the first panel to the
 * second. setCoverType writes the cover dimensions into static fields that every instance reads.
 */
package sk.quadedex.catalog.print;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sk.quadedex.catalog.CTPrintPreview;
import sk.quadedex.catalog.object.CTCoverType;
import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.object.CTRecord;
import sk.quadedex.catalog.table.CTRecordTO;

/**
 * Basic print preview panel.
 * 
 * 
 */
public class CTPrintPreviewPanel extends JPanel implements Printable {
    private static final long serialVersionUID = 8345754468452184744L;

    private static final java.awt.Font ID_FONT = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11);

    private static final java.awt.Font NAME_FONT = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11);

    private static final java.awt.Font MOVIE_FONT = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 8);

    private static final java.awt.Font GROUP_FONT = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8);

    /**
     * Used as a small unit offset: printPanel indents rows by twice this value and printSideLabel
     * indents spine text by once.
     */
    public static final double MM = 2.8368;

    public static final int PRINT_MARGIN = 22;

    /**
     * paint shifts back by this amount before print adds PRINT_MARGIN, so on screen the cover
     * starts 22 - 8 = 14 units from the panel corner.
     */
    public static final int DISPLAY_MARGIN = 8;

    public static final int LABEL_HEIGHT = 28;

    public static final int LABEL_MOVIE_HEIGHT = 22;

    public static final int PAPER_WIDTH = 595;

    public static final int PAPER_HEIGHT = 842;

    /**
     * These dimensions are static and mutable, so setCoverType on any instance changes them for
     * all instances. They stay 0 until setCoverType first runs.
     */
    public static int COVER_HEIGHT = 0;

    public static int COVER_WIDTH = 0;

    public static int COVER_SIDE_WIDTH = 0;

    public static int COVER_SIDE_TEXT = 0;

    public static int PANEL_WIDTH = 0;

    /**
     * print dereferences this without a null check, so the constructor argument must be non-null
     * before the panel paints.
     */
    private CTItem _item = null;

    private CTCoverType _coverType = CTCoverType.DVD_COVER_STANDARD;

    /**
     * Creates new PrintPreviewPanel
     * 
     * @param item
     */
    public CTPrintPreviewPanel(CTItem item) {
        super();
        initComponents();
        setCoverType(CTCoverType.DVD_COVER_STANDARD);
        
        _item = item;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // The page format is passed as null, which print never reads, and page 0 is requested so
        // the drawing runs. The translation is undone afterwards so the Graphics is left as
        // received.
        g.translate(-DISPLAY_MARGIN, -DISPLAY_MARGIN);
        print(g, null, 0);
        g.translate(DISPLAY_MARGIN, DISPLAY_MARGIN);
    }

    public void setCoverType(CTCoverType coverType) {
        _coverType = coverType;
        
        // Only these two cover types assign dimensions; any other type keeps the previous values.
        // The slim cover has a narrower spine (19 against 36) and raises the spine text by 5.
        if (_coverType.equals(CTCoverType.DVD_COVER_STANDARD)) {
            COVER_WIDTH = 766;
            COVER_HEIGHT = 505;
            COVER_SIDE_WIDTH = 36;
            COVER_SIDE_TEXT = 0;
            PANEL_WIDTH = 372;
        } else if (_coverType.equals(CTCoverType.DVD_COVER_SLIM)) {
            COVER_WIDTH = 747;
            COVER_HEIGHT = 505;
            COVER_SIDE_WIDTH = 19;
            COVER_SIDE_TEXT = 5;
            PANEL_WIDTH = 372;
        }
        
        repaint();
    }

    /**
     * Method from Printable interface.
     */
    public int print(Graphics oldGraphics, PageFormat pageFormat, int pageIndex) {
        Graphics2D graphics = (Graphics2D) oldGraphics;

        // Only one page exists, so any other index returns NO_SUCH_PAGE and printing stops after
        // page 0.
        if (pageIndex != 0) {
            return Printable.NO_SUCH_PAGE;
        }

        graphics.translate(PRINT_MARGIN, PRINT_MARGIN);

        graphics.drawRect(0, 0, COVER_WIDTH, COVER_HEIGHT);

        // After rotating by -90 degrees, the translate puts the label origin at device point
        // (PANEL_WIDTH, COVER_HEIGHT), which is the bottom of the spine's left edge. Text then
        // runs bottom to top, and rotated y grows to the right across the spine. The next two
        // lines undo both steps in reverse order.
        graphics.rotate(Math.toRadians(-90));
        graphics.translate(-COVER_HEIGHT, PANEL_WIDTH);
        printSideLabel(graphics, _item.getLabel(), _item.getDescription());
        graphics.translate(COVER_HEIGHT, -PANEL_WIDTH);
        graphics.rotate(Math.toRadians(90));

        int index = 0;
        // The right-hand panel, past the spine, gets the first records. Its returned index starts
        // the left panel at x = 0. With fewer than 23 shown records the first call reaches the end
        // of the list, and the second call draws nothing.
        graphics.translate(PANEL_WIDTH + COVER_SIDE_WIDTH, 0);
        index = printPanel(graphics, index);
        graphics.translate(- PANEL_WIDTH - COVER_SIDE_WIDTH, 0);
        index = printPanel(graphics, index);

        graphics.translate(-PRINT_MARGIN, -PRINT_MARGIN);

        return Printable.PAGE_EXISTS;
    }

    private int printPanel(Graphics2D graphics, int fromIndex) {
        int index = fromIndex;

        if (_item.getRecords().size() > fromIndex) {
            int line = 0;

            graphics.translate(MM * 2, MM * 2);

            for (index = fromIndex; index < _item.getRecords().size(); index++) {
                CTRecordTO record = _item.getRecords().get(index);
                // Hidden records are skipped without using a row.
                if (record.getShowRecord()) {
                    String movieName = record.getMovie(true);
                    // Rows 0 to 21 show names. The 23rd shown record is drawn as "..." and the
                    // loop breaks before incrementing, so the returned index points at that
                    // record. The next panel starts again with that record.
                    if (line >= 22) {
                        movieName = "...";
                    }
    
                    JLabel movieLabel = new JLabel(movieName);
                    movieLabel.setFont(MOVIE_FONT);
                    
                    // The width is the preferred width when it is narrower than PANEL_WIDTH,
                    // otherwise PANEL_WIDTH - 20, which clips long names. For example, a preferred
                    // width of 400 gives 352.
                    movieLabel.setSize(PANEL_WIDTH > movieLabel.getPreferredSize().width?movieLabel.getPreferredSize().width:PANEL_WIDTH - 20, LABEL_MOVIE_HEIGHT);
                    // Each row is 22 units tall, so row 3 sits 66 below the panel top. The
                    // translate is undone after drawing so offsets do not accumulate.
                    graphics.translate(0, line * LABEL_MOVIE_HEIGHT);
                    movieLabel.printAll(graphics);
                    graphics.translate(0, -line * LABEL_MOVIE_HEIGHT);
    
                    if (line >= 22) {
                        break;
                    }
    
                    JLabel groupLabel = new JLabel(CTGroup.getDescription(record.getGroup()));
                    groupLabel.setFont(GROUP_FONT);
                    groupLabel.setSize(groupLabel.getPreferredSize().width, LABEL_MOVIE_HEIGHT);
                    // The group text sits 11 below the name, inside the same 22-unit row.
                    graphics.translate(0, line * LABEL_MOVIE_HEIGHT + 11);
                    groupLabel.printAll(graphics);
                    graphics.translate(0, -(line * LABEL_MOVIE_HEIGHT) - 11);
    
                    line++;
                }
                
            }
        }

        graphics.translate(-MM * 2, -MM * 2);

        return index;
    }

    /**
     * Works in the rotated system set up by print, so x runs along the spine. The first translate
     * indents by MM and lifts the text by COVER_SIDE_TEXT, which is 5 for the slim cover.
     */
    private void printSideLabel(Graphics2D graphics, String id, String name) {
        graphics.translate(MM, -COVER_SIDE_TEXT);

        JLabel label = new JLabel(id);
        label.setFont(ID_FONT);
        // The name starts 5 units past the bold id.
        int idRight = label.getPreferredSize().width + 5;
        label.setSize(label.getPreferredSize().width, LABEL_HEIGHT);
        label.printAll(graphics);

        label.setText(name);
        label.setFont(NAME_FONT);
        // The name fills the rest of the spine length. For example, with COVER_HEIGHT 505 and an
        // id 45 wide, idRight is 50 and the width is (int)(505 - 50 - 2.8368) = 452.
        label.setSize((int) (COVER_HEIGHT - idRight - MM), LABEL_HEIGHT);

        graphics.translate(idRight, 0);
        label.printAll(graphics);
        graphics.translate(-idRight, 0);

        graphics.translate(-MM, COVER_SIDE_TEXT);

        // These two lines run the full cover height and bound the spine strip at 0 and
        // COVER_SIDE_WIDTH.
        graphics.drawLine(0, 0, COVER_HEIGHT, 0);
        graphics.drawLine(0, COVER_SIDE_WIDTH, COVER_HEIGHT, COVER_SIDE_WIDTH);
    }

    /**
     * Builds one item with seven sample records and opens a preview dialog. The seventh record has
     * a very long filename, which exercises name clipping.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                CTItem item = new CTItem("DATA007", "Walt Disney - Mulan, Peter Pan, Shrek, The Lion King");
                java.util.List<CTRecordTO> records = new LinkedList<CTRecordTO>();
                CTRecord record1 = new CTRecord();
                record1.setItem("DATA007");
                record1.setFilename("Mulan.avi");
                record1.setPath("Walt Disney");
                record1.setGroup(CTGroup.MOVIE_ĆHILDREN);
                records.add(new CTRecordTO(record1));
                CTRecord record2 = new CTRecord();
                record2.setItem("DATA007");
                record2.setFilename("Peter Pan.avi");
                record2.setPath("Walt Disney");
                record2.setGroup(CTGroup.MOVIE_ĆHILDREN);
                records.add(new CTRecordTO(record2));
                CTRecord record3 = new CTRecord();
                record3.setItem("DATA007");
                record3.setFilename("Shrek.avi");
                record3.setPath("Walt Disney");
                record3.setGroup(CTGroup.MOVIE_ĆHILDREN);
                records.add(new CTRecordTO(record3));
                CTRecord record4 = new CTRecord();
                record4.setItem("DATA007");
                record4.setFilename("The Lion King 1.5 - AKA Hakuna Matata.avi");
                record4.setPath("Walt Disney");
                record4.setGroup(CTGroup.MOVIE_ĆHILDREN);
                records.add(new CTRecordTO(record4));
                CTRecord record5 = new CTRecord();
                record5.setItem("DATA007");
                record5.setFilename("The Lion King 2 - Simba'S Pride.avi");
                record5.setPath("Walt Disney");
                record5.setGroup(CTGroup.MOVIE_ĆHILDREN);
                records.add(new CTRecordTO(record5));
                CTRecord record6 = new CTRecord();
                record6.setItem("DATA007");
                record6.setFilename("The Lion King.avi");
                record6.setPath("Walt Disney");
                record6.setGroup(CTGroup.MOVIE_ĆHILDREN);
                records.add(new CTRecordTO(record6));
                CTRecord record7 = new CTRecord();
                record7.setItem("DATA007");
                record7.setFilename("The Lion King and etc asassasasas sdsds dfdfd fd fdfdfd fdfd dfdfdfdf wewewewe sd sdsdsdssdsds cxccxc.avi");
                record7.setPath("Walt Disney");
                record7.setGroup(CTGroup.MOVIE_ĆHILDREN);
                records.add(new CTRecordTO(record7));
                item.setRecords(records);
    
                CTPrintPreview printPreview = new CTPrintPreview(new JFrame(), item);
                printPreview.setVisible(true);
    
                System.exit(0);
            }
        });
    }

    private void initComponents() {

        setLayout(new BorderLayout());

    }

}
