package sk.quadedex.catalog.filetreepanel;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Subor (priecinok) v strome FileTreePanel a priznak, ci je na strome oznaceny
 *
 */
public class FileTreeNode {
	/**
	 * Konstruktor uzla
	 * @param file subor (priecinok) uzla
	 * @param selected true, ak je uzol oznaceny
	 */
	public FileTreeNode( File file, boolean selected) {
		_file = file;
		_selected = selected;
	}

	/**
	 * Zisti, ci je subor korenom suboroveho systemu (disk)
	 * @param file subor
	 * @return true, ak je subor korenom
	 */
	public static boolean isRoot( File file) {
		return Arrays.asList( File.listRoots()).contains( file);
	}

	/**
	 * Pri prvom rozlozeni nahradi zastupny podriadeny uzol uzlami podpriecinkov.
	 * Podpriecinky preberaju oznacenie tohto uzla.
	 * @param parent uzol stromu, ktoreho data su tento objekt
	 * @return true, ak sa podriadene uzly zmenili
	 */
	public boolean expand( DefaultMutableTreeNode parent) {
		if( parent.getChildCount()==0)
			return false;
		Object flag = ((DefaultMutableTreeNode)parent.getFirstChild()).getUserObject();
		if( !(flag instanceof Boolean))
			return false; // uz rozlozeny
		parent.removeAllChildren();
		File[] files = _file.listFiles();
		if( files!=null) {
			Arrays.sort( files);
			for( File file : files) {
				if( !file.isDirectory())
					continue;
				DefaultMutableTreeNode node = new DefaultMutableTreeNode( new CheckIconData(
						FileTreePanel.ICON_FOLDER, FileTreePanel.ICON_EXPANDEDFOLDER,
						FileTreePanel.ICON_FOLDER_SEL, FileTreePanel.ICON_EXPANDEDFOLDER_SEL,
						new FileTreeNode( file, _selected)));
				parent.add( node);
				if( hasSubDirs( file))
					node.add( new DefaultMutableTreeNode( Boolean.TRUE));
			}
		}
		return true;
	}

	private static boolean hasSubDirs( File dir) {
		File[] files = dir.listFiles();
		if( files!=null) {
			for( File file : files)
				if( file.isDirectory())
					return true;
		}
		return false;
	}

	public File getFile() {
		return _file;
	}

	/**
	 * Vrati nazov disku pre koren suboroveho systemu, inak null (pouzije sa nazov suboru)
	 * @return nazov disku alebo null
	 */
	public String getLabel() {
		if( !isRoot( _file))
			return null;
		String name = FileSystemView.getFileSystemView().getSystemDisplayName( _file);
		return (name!=null && name.length()>0) ? name : _file.getPath();
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setSelected( boolean selected) {
		_selected = selected;
	}

	/**
	 * Text uzla v strome: cesta disku alebo nazov priecinka
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return _file.getName().length()>0 ? _file.getName() : _file.getPath();
	}

	private File _file;
	private boolean _selected;
}
