package sk.quadedex.catalog.object;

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
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import sk.quadedex.catalog.reader.IMDBReader;
import sk.quadedex.catalog.table.CTExportTM;
import sk.quadedex.catalog.table.CTRecordTO;

/**
 * Trieda sluzi pre zobrazenie objektu prace s katalogom
 *
 */
public class CTCatalog {

  /**
   * Nacitanie suboru katalogu
   * @param file subor, z ktoreho sa citaju polozky katalogu
   */
  public CTCatalog( File file) throws IOException, ClassNotFoundException {
    this._file = file;
    // The root label is the catalog's file name.
    this._root = new DefaultMutableTreeNode( _file.getName());
    this.readCatalog();
  }

  /**
   * Nacitanie noveho prazdneho zoznamu
   */
  public CTCatalog() {
    this._root = new DefaultMutableTreeNode( "New");
  }

  /**
   * Konstruktor kopirovania objektu CTCatalog
   * @param catalog objekt, ktory sa kopiruje
   */
  public CTCatalog( CTCatalog catalog) {
      // The copy shares the same root node, so changes made through either object are seen by
      // both.
      this._root = catalog._root;
      this._file = catalog._file;
  }

  /**
   * Vrati stromovu strukturu poloziek katalogu
   * @return stromova struktura polozoek katalogu
   */
  public DefaultMutableTreeNode getRoot() {
    return this._root;
  }

  /**
   * Pridanie novej polozky katalogu
   * @param item nova polozka katalogu
   */
  public void addItem( CTItem item) {
    this._root.insert( new DefaultMutableTreeNode( item), this.getPosition( item));
  }

  /**
   * Vymazanie polozky katalogu
   * @param item vymazana polozka katalogu
   */
  public void deleteItem( CTItem item) {
    int count = this._root.getChildCount();
    CTItem actualItem;
    for( int index = 0; index<count; index++) {
      actualItem = (CTItem)((DefaultMutableTreeNode)this._root.getChildAt( index)).getUserObject();
      // Only the first equal item is removed. The break also matters because removal shifts
      // indexes and count becomes stale.
      if( actualItem.equals(item)) {
        this._root.remove( index);
        break;
      }
    }
  }

  /**
   * Vyexportovanie obsahu katalogu
   * @param file xls subor pre vystup
   * @param rows zoznam zaznamov pre vystup do Excelu
   * @param indexes pole indexov pre zaradenie zaznamov do Excelu
   * @param exportLength ak je true, vyexportuje aj dlzku
   * @param exportDate ak je true, vyexportuje aj datum vytvorenia zaznamu
   * @param trimName ak je true, vyexportuje sa skrateny nazov filmu
   */
  public static void exportToExcel( File file, List<CTRecordTO> rows, int[] indexes, boolean exportLength, boolean exportDate, boolean trimName) throws Exception {
    
    try {
	    ResourceBundle res = ResourceBundle.getBundle( CTExportTM.class.getCanonicalName());

	    WritableWorkbook workbook = Workbook.createWorkbook( file);
	    WritableSheet sheet = workbook.createSheet( "Catalog", 0);
	    
	    CTRecordTO record = null;

	    DateFormat customDateFormat = new DateFormat( "dd.MM.yyyy HH:mm:ss");
	    WritableCellFormat dateFormat = new WritableCellFormat( customDateFormat);

	    WritableCellFormat headerLeftFormat = new WritableCellFormat();
	    WritableCellFormat cellFormat = new WritableCellFormat();
	    headerLeftFormat.setBackground( Colour.GREY_25_PERCENT);
	    headerLeftFormat.setBorder( Border.ALL, BorderLineStyle.THIN);
	    headerLeftFormat.setAlignment( Alignment.LEFT);
	    WritableCellFormat headerRightFormat = new WritableCellFormat();
	    headerRightFormat.setBackground( Colour.GREY_25_PERCENT);
	    headerRightFormat.setBorder( Border.ALL, BorderLineStyle.THIN);
	    headerRightFormat.setAlignment( Alignment.RIGHT);
	    
	    cellFormat.setBorder( Border.ALL, BorderLineStyle.THIN);
	    cellFormat.setWrap(true);
	    dateFormat.setBorder( Border.ALL, BorderLineStyle.THIN);
	    
	    // The name column absorbs the widths of omitted columns. With both omitted it is 60;
	    // without the date only, 48.
	    int nameWidth = 30;
	    if(!exportLength)
	    	nameWidth += 12;
	    if(!exportDate)
	    	nameWidth += 18;
	    
	    sheet.setColumnView( 0, 15);
	    sheet.setColumnView( 1, nameWidth);
	    sheet.setColumnView( 2, 13);
	    // Optional columns take 3 and 4 in this order, so the date lands in column 3 when length
	    // is off. Header and row loops must repeat the same order.
	    int col = 2;
	    if(exportLength)
	    	sheet.setColumnView( ++col, 12);
	    if(exportDate)
	    	sheet.setColumnView( ++col, 18);
	    
	    sheet.addCell( new Label( 0, 0, res.getString( "COL_ITEM"), headerLeftFormat)); 
	    sheet.addCell( new Label( 1, 0, res.getString( "COL_NAME"), headerLeftFormat));
	    sheet.addCell( new Label( 2, 0, res.getString( "COL_GROUP"), headerLeftFormat));
	    col = 2;
	    if(exportLength)
	    	sheet.addCell( new Label( ++col, 0, res.getString( "COL_LENGTH"), headerRightFormat));
	    if(exportDate)
	    	sheet.addCell( new Label( ++col, 0, res.getString( "COL_CREATION_DATE"), headerRightFormat));

	    // When given, indexes needs at least rows.size() entries and maps output row to list
	    // position. Data starts at row 1 because row 0 is the header.
	    for( int index = 0; index<rows.size(); index++) {
		    if(indexes!=null)
		    	record = rows.get( indexes[index]);
		    else
		    	record = rows.get( index);
		    sheet.addCell( new Label( 0, index+1, record.getItem(), cellFormat));
		    sheet.addCell( new Label( 1, index+1, record.getMovie(trimName), cellFormat));
		    sheet.addCell( new Label( 2, index+1, CTGroup.getDescription( record.getGroup()), cellFormat));
		    String description = record.getDescription();
		    if((description!=null) && (description.length()>0)) {
		    	// HTML descriptions are turned into plain text before becoming a cell comment.
		    	if(description.startsWith( "<html>"))
		    		description = IMDBReader.convertHTMLToString( description);
	    	    WritableCellFeatures comment = new WritableCellFeatures();
	    	    // Comment height is the line-end count plus 2; a text with 3 line ends gets height
	    	    // 5.
	    	    comment.setComment( description, 10d, getLinesCount( description)+2);
	    	    // The comment is attached to the group cell, which must already be added in column
	    	    // 2.
	    	    sheet.getWritableCell( 2, index+1).setCellFeatures(comment);
		    }
		    col = 2;
		    if(exportLength)
		    	sheet.addCell( new jxl.write.Number( ++col, index+1, record.getLength().longValue(), cellFormat));
		    if(exportDate)
		    	sheet.addCell( new DateTime( ++col, index+1, record.getCreationDate(), dateFormat));
	    }
	    workbook.write();
	    workbook.close();
    }
    catch (Exception exc) {
    	// Passed on, so the export dialog tells the user the export failed.
    	throw exc;
    }
  }

  /**
   * Vyhlada vsetky filmy urcitej skupiny
   * @param onlyVisible ak je true, vyhladava len v tych polozkach, kde je priznak KSHOW "aktivny"
   * @param group skupina, ktora sa vyhlada
   * @return zoznam zaznamov, ktore vyhovovali zadaniu
   */
  public List<CTRecordTO> searchGroup( boolean onlyVisible, CTGroup group) {
    CTItem item = null;
    int count = this._root.getChildCount();
    List<CTRecordTO> foundRecords = new LinkedList<CTRecordTO>();
    for( int index = 0; index<count; index++) {
      item = (CTItem)((DefaultMutableTreeNode)this._root.getChildAt( index)).getUserObject();
      for(CTRecordTO record : item.getRecords()) {
        // Ak sa prehladavaju len zobrazene zaznamy a zaznam nie je zobrazeny, preskakuje sa
        if(onlyVisible && !record.getShowRecord())
          continue;
        // Records without a group never match.
        if((record.getGroup()!=null) && record.getGroup().equals( group))
          foundRecords.add( record);
      } 
    }
    return foundRecords;
  }

  /**
   * Vyhlada vsetky filmy obsahujuce zadany text
   * @param onlyVisible ak je true, vyhladava len v tych polozkach, kde je priznak KSHOW "aktivny"
   * @param text hladany text
   * @param noCase ak je true, vyhledava sa bez ohladu na velke a mala pismena
   * @param searchPath ak je true, hlada sa v ceste suboru vsetkych filmov
   * @param searchFilename ak je true, hlada sa v nazve suboru
   * @param searchDescription ak je true, hlada sa v popise filmu
   * @return zoznam zaznamov, ktore vyhovovali zadaniu
   */
  public List<CTRecordTO> searchText( boolean onlyVisible, String text, boolean noCase, boolean searchPath, boolean searchFilename, boolean searchDescription) {
    CTItem item = null;
    boolean isFound = false;
    int count = this._root.getChildCount();
    List<CTRecordTO> foundRecords = new LinkedList<CTRecordTO>();
    for( int index = 0; index<count; index++) {
      item = (CTItem)((DefaultMutableTreeNode)this._root.getChildAt( index)).getUserObject();
      for(CTRecordTO record : item.getRecords()) {
        // Ak sa prehladavaju len zobrazene zaznamy a zaznam nie je zobrazeny, preskakuje sa
        if(onlyVisible && !record.getShowRecord())
          continue;
        isFound = false;
        // isFound ensures a record is added at most once even when several fields match.
        if((!isFound) && searchPath) {
          // The path is not null-checked, unlike the file name and description. noCase upper-cases
          // both sides.
          if(((noCase) && (record.getPath().toUpperCase().indexOf( text.toUpperCase())!=-1)) ||
               ((!noCase) && (record.getPath().indexOf( text)!=-1))) {
            isFound = true;
            foundRecords.add( record);
          }
        }
        if((!isFound) && searchFilename && (record.getFilename()!=null)) {
          if(((noCase) && (record.getFilename().toUpperCase().indexOf( text.toUpperCase())!=-1)) ||
             ((!noCase) && (record.getFilename().indexOf( text)!=-1))) {
            isFound = true;
            foundRecords.add( record);
          }
        }
        if((!isFound) && searchDescription && (record.getDescription()!=null)) { 
          if(((noCase) && (record.getDescription().toUpperCase().indexOf( text.toUpperCase()))!=-1) ||
             ((!noCase) && (record.getDescription().indexOf( text)!=-1))) {
            isFound = true;
            foundRecords.add( record);
          }
        }
      }
    }
    return foundRecords;
  }

  /**
   * Vrati zoznam poloziek v katalogu
   * @return zoznam poloziek v katalogu
   */
  public List<CTItem> getItems() {
      List<CTItem> items = new LinkedList<CTItem>();
      int count = this._root.getChildCount();
      for( int index = 0; index<count; index++) {
          items.add( (CTItem)((DefaultMutableTreeNode)this._root.getChildAt( index)).getUserObject());
      }
      return items;
  }

  /**
   * Ulozenie obsahu katalogoveho zoznamu
   */
  public void saveCatalog() throws IOException {
    CTItem item = null;
    // A catalog made by the no-argument constructor needs setFile before it can be saved.
    if( this._file!=null) {
      FileOutputStream fos = new FileOutputStream( this._file);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      int count = this._root.getChildCount();
      // File format is the item count followed by each item's writeExternal data. readCatalog must
      // read in the same order.
      oos.writeInt( count);
      for(int index = 0; index<count; index++) {
        item = (CTItem)((DefaultMutableTreeNode)this._root.getChildAt( index)).getUserObject();
        item.writeExternal(oos);
      }
      oos.close();
      fos.close();
    }
    else 
      throw new IOException( "Subor nie je definovany");
  }

  /**
   * Vrati subor katalogoveho zoznamu
   * @return subor katalogoveho zoznamu
   */
  public File getFile() {
    return this._file;
  }

  /**
   * Nastavi subor katalogoveho zoznamu
   * @param file subor katalogoveho zoznamu
   */
  public void setFile( File file) {
    this._file = file;
    // The root label follows the file name.
    this._root.setUserObject( this._file.getName());
  }

  /**
   * Vrati pocet koncov riadkov v texte
   * @param text text, v ktorom sa spocitavaju riadky
   * @return pocet koncov riadkov v texte
   */
  private static int getLinesCount( String text) {
	  int count = 0;
	  int pos = 0;
	  while((pos = text.indexOf( IMDBReader.EOL, pos))!=-1) {
		  // Stepping one past the match start avoids finding the same occurrence again; three line
		  // ends give 3.
		  pos++;
		  count++;
	  }
	  return count;
  }

  /**
   * Vrati poziciu, na ktorej sa aktualna polozka zaradi
   * @param item polozka, ktorej sa hlada pozicia
   * @return pozicia, na ktorej sa novy prvok zaradi
   */
  private int getPosition( CTItem item) {
    int count = this._root.getChildCount();
    CTItem actualItem = null;
    for( int index = 0; index<count; index++) {
      actualItem = (CTItem)((DefaultMutableTreeNode)this._root.getChildAt( index)).getUserObject();
      // Keeps items sorted by label. With "<=" a new item goes before the first equal or greater
      // label. For labels "A","C", a new "B" gets index 1 and a new "A" index 0.
      if(item.getLabel().compareTo( actualItem.getLabel())<=0)
        return index;
    }
    // A label greater than all others is appended at the end.
    return count;
  }

  /**
   * Nacitanie suboru katalogoveho zoznamu
   */
  private void readCatalog() throws IOException, ClassNotFoundException {
    CTItem item = null;
    if( this._file!=null) {
      FileInputStream fis = new FileInputStream( this._file);
      ObjectInputStream ois = new ObjectInputStream(fis);
      int count = ois.readInt();
      for(int index = 0; index<count; index++) {
        item = new CTItem( ois);
        // Items are re-sorted while loading, so their order in the file does not matter.
        this._root.insert( new DefaultMutableTreeNode( item), this.getPosition( item));
      }
      ois.close();
      fis.close();
    }
    else 
      throw new IOException( "Subor nie je definovany");
  }

  private File _file = null;
  private DefaultMutableTreeNode _root = null;
}
