package sk.quadedex.catalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;

import jxl.Workbook;
import jxl.write.Alignment;
import jxl.write.Border;
import jxl.write.BorderLineStyle;
import jxl.write.Colour;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.table.CTExportTM;
import sk.quadedex.catalog.table.CTRecordTO;

/**
 * Holds catalog items as direct children of a single Swing tree root, with one CTItem as each
 * child node's user object. The root's user object is the display name: the file name, or "New"
 * before a file is set. Every method here casts child user objects to CTItem, so nothing else may
 * be added under the root.
 */
public class CTCatalog {

    /**
     * Default constructor.
     */
    public CTCatalog() {
        // There is no file yet, so saveCatalog throws until setFile is called.
        _root = new DefaultMutableTreeNode("New");
    }

    /**
     * Constructor with file parameter.
     *
     * @param file catalog file
     * @throws IOException input/output exception
     * @throws ClassNotFoundException class not found exception
     */
    public CTCatalog(File file) throws IOException, ClassNotFoundException {
        // The root is named after the file and the catalog is loaded at once; a read failure
        // propagates out of the constructor.
        _file = file;
        _root = new DefaultMutableTreeNode(_file.getName());
        readCatalog();
    }

    /**
     * Copy constructor
     *
     * @param src source object.
     */
    public CTCatalog(CTCatalog src) {
        // Both objects reference the same root node and file, so items added or removed through
        // one are seen through the other.
        _root = src._root;
        _file = src._file;
    }

    /**
     * Add new item to catalog.
     *
     * @param item item to add.
     */
    public void addItem(CTItem item) {
        _root.add(new DefaultMutableTreeNode(item));
    }

    /**
     * Delete item from catalog.
     *
     * @param item item to delete
     */
    public void deleteItem(CTItem item) {
        // Only the first child whose item equals the argument is removed; if none matches, the
        // catalog is unchanged.
        int count = _root.getChildCount();
        CTItem actualItem;

        for(int index = 0; index < count; index++) {
            actualItem = (CTItem) ((DefaultMutableTreeNode)_root.getChildAt(index)).getUserObject();

            if(actualItem.equals(item)) {
                // The break is required: removing shifts later children down, so continuing with
                // the old count would skip a node and run past the end.
                _root.remove(index);
                break;
            }
        }
    }

    /**
     * Return catalog file
     *
     * @return the _file
     */
    public File getFile() {
        return _file;
    }

    /**
     * Return list of items in the catalog.
     *
     * @return list of catalog items.
     */
    public List<CTItem> getItems() {
        // A new list is built on each call, in tree order; removing from it does not change the
        // catalog.
        List<CTItem> items = new LinkedList<>();
        int count = _root.getChildCount();

        for(int index = 0; index < count; index++) {
            items.add((CTItem) ((DefaultMutableTreeNode)_root.getChildAt(index)).getUserObject());
        }

        return items;
    }

    /**
     * Return root node.
     *
     * @return root node.
     */
    public DefaultMutableTreeNode getRoot() {
        return _root;
    }

    /**
     * Save catalog to file.
     *
     * @throws IOException input/output exception
     */
    public void saveCatalog() throws IOException {
        // File layout is an int item count, then each item's writeExternal output in child order.
        // readCatalog relies on exactly this order.
        if(_file != null) {
            FileOutputStream fos = new FileOutputStream(_file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            int count = _root.getChildCount();

            // The count goes first so the reader knows how many items follow.
            oos.writeInt(count);

            for(int index = 0; index < count; index++) {
                CTItem item = (CTItem) ((DefaultMutableTreeNode)_root.getChildAt(index)).getUserObject();

                item.writeExternal(oos);
            }

            oos.close();
            fos.close();
        } else {
            // Without a file nothing is written and the caller gets an IOException.
            throw new IOException("Subor nie je definovany");
        }
    }

    /**
     * Return list of records by group
     *
     * @param onlyVisible flag for visible records only
     * @param group record group
     * @return list of found records
     */
    public List<CTRecordTO> searchGroup(boolean onlyVisible, CTGroup group) {
        List<CTRecordTO> foundRecords = new LinkedList<>();
        int count = _root.getChildCount();
        CTItem actualItem;

        for(int index = 0; index < count; index++) {
            actualItem = (CTItem) ((DefaultMutableTreeNode)_root.getChildAt(index)).getUserObject();

            for(CTRecordTO record : actualItem.getRecords()) {
                // With onlyVisible false every record is checked; with true only records whose
                // show flag is set.
                if((!onlyVisible) || (onlyVisible && record.getShowRecord())) {
                    // Records without a group never match, even when the group argument is null.
                    if(record.getGroup() != null) {
                        if(record.getGroup().equals(group)) {
                            foundRecords.add(record);
                        }
                    }
                }
            }
        }

        return foundRecords;
    }

    /**
     * Return list of records filtered by text.
     *
     * @param onlyVisible - filter only visible records
     * @param filter - filter text
     * @param caseInsensitive - case insensitive
     * @param path - search in path
     * @param filename - search in filename
     * @param description - search in description
     * @return List of records that met filter criteria.
     */
    public List<CTRecordTO> searchText(boolean onlyVisible, String filter, boolean caseInsensitive, boolean path, boolean filename, boolean description) {
        // Fields are tried in the order path, filename, description. The first hit adds the record
        // and skips the rest, so a record appears at most once. Case-insensitive matching
        // upper-cases both sides. An empty filter matches every searched field, since indexOf("")
        // returns 0.
        List<CTRecordTO> foundRecords = new LinkedList<>();
        int count = _root.getChildCount();
        boolean isFound;
        CTItem actualItem;

        for(int index = 0; index < count; index++) {
            actualItem = (CTItem) ((DefaultMutableTreeNode)_root.getChildAt(index)).getUserObject();

            for(CTRecordTO record : actualItem.getRecords()) {
                isFound = false;

                if((!onlyVisible) || (onlyVisible && record.getShowRecord())) {
                    if(!isFound && path) {
                        if((caseInsensitive && record.getPath().toUpperCase().indexOf(filter.toUpperCase()) != -1) || (!caseInsensitive && record.getPath().indexOf(filter) != -1)) {
                            isFound = true;
                            foundRecords.add(record);
                        }
                    }

                    if(!isFound && filename) {
                        // A record with no filename or description is skipped for that field only.
                        if(record.getFilename() != null) {
                            if((caseInsensitive && record.getFilename().toUpperCase().indexOf(filter.toUpperCase()) != -1) || (!caseInsensitive && record.getFilename().indexOf(filter) != -1)) {
                                isFound = true;
                                foundRecords.add(record);
                            }
                        }
                    }

                    if(!isFound && description) {
                        if(record.getDescription() != null) {
                            if((caseInsensitive && record.getDescription().toUpperCase().indexOf(filter.toUpperCase()) != -1) || (!caseInsensitive && record.getDescription().indexOf(filter) != -1)) {
                                isFound = true;
                                foundRecords.add(record);
                            }
                        }
                    }

                }
            }
        }

        return foundRecords;
    }

    /**
     * Export records to MS Excel file
     *
     * @param file target MS Excel file
     * @param records list of records to export
     * @param selectedRows indexes into the records list, or null to export in list order
     * @throws Exception when the export fails, e.g. on a missing bundle key or an unwritable file
     */
    public static void exportToExcel(File file, List<CTRecordTO> records, int[] selectedRows) throws Exception {

        try {
            ResourceBundle res = ResourceBundle.getBundle(CTExportTM.class.getCanonicalName());
            WritableWorkbook workbook;


            workbook = Workbook.createWorkbook(file);

            WritableSheet sheet = workbook.createSheet("Catalog", 0);
            DateFormat customDateFormat = new DateFormat("dd.MM.yyyy hh:mm:ss");
            WritableCellFormat dateFormat = new WritableCellFormat(customDateFormat);
            WritableCellFormat headerLeftFormat = new WritableCellFormat();
            WritableCellFormat cellFormat = new WritableCellFormat();
            CTRecordTO record;

//FORMATTING
            headerLeftFormat.setBackground(Colour.GREY_25_PERCENT);
            headerLeftFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            headerLeftFormat.setAlignment(Alignment.LEFT);

            WritableCellFormat headerRightFormat = new WritableCellFormat();
            headerRightFormat.setBackground(Colour.GREY_25_PERCENT);
            headerRightFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            headerRightFormat.setAlignment(Alignment.RIGHT);

            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            dateFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

//COLUMN SIZES
            sheet.setColumnView(0, 15);
            sheet.setColumnView(1, 30);
            sheet.setColumnView(2, 13);
            sheet.setColumnView(3, 12);
            sheet.setColumnView(4, 18);

//HEADER
            sheet.addCell(new Label(0, 0, res.getString("COL_ITEM"), headerLeftFormat));
            sheet.addCell(new Label(1, 0, res.getString("COL_NAME"), headerLeftFormat));
            sheet.addCell(new Label(2, 0, res.getString("COL_GROUP"), headerLeftFormat));
            sheet.addCell(new Label(3, 0, res.getString("COL_LENGTH"), headerRightFormat));
            sheet.addCell(new Label(4, 0, res.getString("COL_CREATION_DATE"), headerRightFormat));

//DATA
            for(int index = 0; index < (selectedRows != null ? selectedRows.length : records.size()); index++) {
                // With selectedRows, only those records are written, output row index showing
                // records.get(selectedRows[index]). For example, selectedRows {4, 0} writes record 4
                // first, then record 0.
                if(selectedRows != null) {
                    record = records.get(selectedRows[index]);
                } else {
                    record = records.get(index);
                }

                sheet.addCell(new Label(0, index + 1, record.getItem(), cellFormat));

                // The name column shows the filename, or the path when the record has no filename.
                if(record.getFilename() == null) {
                    sheet.addCell(new Label(1, index + 1, record.getPath(), cellFormat));
                } else {
                    sheet.addCell(new Label(1, index + 1, record.getFilename(), cellFormat));
                }

                sheet.addCell(new Label(2, index + 1, CTGroup.getDescription(record.getGroup()), cellFormat));

                if(record.getDescription() != null) {
                    WritableCellFeatures features = new WritableCellFeatures();

                    features.setComment(record.getDescription());
                    // The description becomes a cell comment on the group cell. That cell must
                    // already have been added just above for getWritableCell to return it.
                    sheet.getWritableCell(2, index + 1).setCellFeatures(features);
                }

                sheet.addCell(new jxl.write.Number(3, index + 1, record.getLength().longValue(), cellFormat));
                sheet.addCell(new DateTime(4, index + 1, record.getCreationDate(), dateFormat));
            }

            // Nothing reaches the file until write; close then releases it.
            workbook.write();
            workbook.close();
        } catch(Exception exc) {
            // Passed on, so the caller can tell the user the export failed.
            throw exc;
        }
    }

    /**
     * Set catalog file
     *
     * @param file input catalog file
     */
    public void setFile(File file) {
        // The file must not be null; the root's label follows the new file name.
        _file = file;

        _root.setUserObject(_file.getName());
    }

    /**
     * Read catalog from file
     *
     * @throws IOException input/output exception
     * @throws ClassNotFoundException class not found exception
     */
    private void readCatalog() throws IOException, ClassNotFoundException {
        if(_file != null) {
            FileInputStream fis = new FileInputStream(_file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The count is read first, then that many items, mirroring saveCatalog.
            int count = ois.readInt();

            for(int index = 0; index < count; index++) {
                CTItem item = new CTItem(ois);

                // Items are appended, so tree order matches file order.
                _root.add(new DefaultMutableTreeNode(item));
            }

            ois.close();
            fis.close();
        } else {
            throw new IOException("Subor nie je definovany");
        }
    }

    /** Catalog file */
    private File _file = null;
    /** Root object */
    private DefaultMutableTreeNode _root = null;
}
