package sk.quadedex.catalog.filetreepanel;

import java.util.EventListener;

/**
 * Listener pre eventy posielané objektom FileTreePanel listeneru nastavenému
 * cez metódu addPanelListener
 *
 */
public class FileTreePanelListener implements EventListener, Cloneable {
	/**
	 * Kód typu spustenej akcie, ktorý sa nastaví pri vytvorení nového eventu
	 */
	public static final String ACTION_SELECT_CHANGE = "SelectChange";
	/**
	 * Metóda volaná po zmene výberu v strome adresárovej štruktúry. V tejto triede
	 * nič nevykonáva, potomkovia ju môžu prepísať.
	 * @param event event, ktorým bola zmena poslaná
	 */
	public void onSelectChange( FileTreePanelEvent event) {
	}
	/**
	 * Pre vytvorenie klonu objektu
	 */
	public FileTreePanelListener clone() {
		FileTreePanelListener listener = null;
		try {
			// A shallow copy: subclass fields are shared by reference. This class implements
			// Cloneable, so the catch never runs and null is never returned.
			listener = (FileTreePanelListener)super.clone();
		} catch(CloneNotSupportedException exc) { }
		return listener;
	}
}
