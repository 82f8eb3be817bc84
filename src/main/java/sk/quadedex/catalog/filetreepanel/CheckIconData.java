package sk.quadedex.catalog.filetreepanel;

import javax.swing.Icon;

/**
 * Trieda pre nastavenie ikonky a dat pre zaskrtovaciu ikonku
 * pre FileTreeCellRenderer 
 *
 */
public class CheckIconData {
	/**
	 * Konstruktor pre nastavenie ikonky a dat pre zaskrtovaciu ikonku, ktoru je mozne editovat
	 * @param icon ikonka, ktora sa ma pouzit
	 * @param expandedIcon rozsirena ikonka, ktora sa ma pouzit
	 * @param selectedIcon vybrana ikonka, ktora sa ma pouzit
	 * @param selectedExpandedIcon rozsirena ikonka vybrana, ktora sa ma pouzit
	 * @param data data spojene s ikonkami
	 */
	public CheckIconData( Icon icon, Icon expandedIcon, Icon selectedIcon, Icon selectedExpandedIcon, Object data) {
		_icon = icon;
		_expandedIcon = expandedIcon;
		_selectedIcon = selectedIcon;
		_selectedExpandedIcon = selectedExpandedIcon;
		_data = data;
		// Only nodes built with the four-icon constructor report themselves as editable.
		_editable = true;
	}

	/**
	 * Konstruktor pre nastavenie ikonky a dat pre zaskrtovaciu ikonku, ktorú nie je mozne editovat
	 * @param icon ikonka, ktora sa ma pouzit
	 * @param data data spojene s ikonkou
	 */
	public CheckIconData( Icon icon, Object data) {
		_icon = icon;
		// The selected icons stay null here, so every icon getter returns _icon.
		_expandedIcon = null;
		_data = data;
		_editable = false;
	}

	/**
	 * Metoda vrati rozsirenu ikonku
	 * @return rozsirena ikonka
	 */
	public Icon getExpandedIcon() {
		// Falls back to the base icon when no expanded icon was given, so nodes from the
		// two-argument constructor look the same when expanded.
		return _expandedIcon!=null ? _expandedIcon : _icon;
	}

	/**
	 * Metoda vrati ikonku
	 * @return ikonka
	 */
	public Icon getIcon() {
		return _icon;
	}

	/**
	 * Metoda vrati data spojene s ikonkou
	 * @return data spojene s ikonkou
	 */
	public Object getObject() {
		return _data;
	}

	/**
	 * Metoda vrati true, ak sa da ikonka editovat, inak false
	 * @return true, ak sa da ikonka editovat, inak false
	 */
	public boolean isEditable() {
		return _editable;
	}

	/**
	 * Metoda vrati vybranu rozsirenu ikonku
	 * @return vybrana rozsirena ikonka
	 */
	public Icon getSelectedExpandedIcon() {
		// Falls back to the base icon, not to the expanded or selected icon.
		return _selectedExpandedIcon!=null ? _selectedExpandedIcon : _icon;
	}

	/**
	 * Metoda vrati vybranu ikonku
	 * @return vybrana ikonka
	 */
	public Icon getSelectedIcon() {
		// Falls back to the base icon, so nodes without a selected icon look unchanged when
		// checked.
		return _selectedIcon!=null ? _selectedIcon : _icon;
	}

	/**
	 * Metoda vrati textovu podobu dat
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Data must not be null, or this throws NullPointerException.
		return _data.toString();
	}

	protected Icon _icon;
	protected Icon _expandedIcon;
	protected Icon _selectedIcon;
	protected Icon _selectedExpandedIcon;
	protected Object _data;
	protected boolean _editable;
}
