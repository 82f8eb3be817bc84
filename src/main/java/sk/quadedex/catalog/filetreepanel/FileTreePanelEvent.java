package sk.quadedex.catalog.filetreepanel;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Event používaný panelom s adresárovou štruktúrou na posiela informácie o výbere položky stromu
 * listenerom nastaveným na panel.
 *
 */
public class FileTreePanelEvent extends ActionEvent {
	/**
	 * Konštruktor objektu eventu
	 * @param source objekt generujúci event
	 * @param id kód udalosti
	 * @param command anotácia prijatej udalosti
	 * @param selectedFile súbor pre vybranú položku stromu
	 * @param selectedLabel text pre vybranú položku stromu
	 */
	public FileTreePanelEvent( Object source, int id, String command, File selectedFile, String selectedLabel) {
		// firePanelEvent passes ACTION_PERFORMED as id and the action name as command.
		super( source, id, command);
		_selectedFile = selectedFile;
		_selectedLabel = selectedLabel;
	}
	/**
	 * Získanie súboru aktuálnej položky stromu
	 * @return súbor aktuálnej položky stromu
	 */
	public File getSelectedFile() {
		return _selectedFile;
	}
	/**
	 * Získanie textového popisu aktuálnej položky stromu
	 * @return textový popis aktuálnej položky stromu
	 */
	public String getSelectedLabel() {
		return _selectedLabel;
	}
	/**
	 * Pre zapísanie objektu do súboru
	 */
	public static final long serialVersionUID = 2005090715000056L;

	/**
	 * Both stay null when the selected node does not represent a file.
	 */
	private File _selectedFile = null;
	private String _selectedLabel = null;
}
