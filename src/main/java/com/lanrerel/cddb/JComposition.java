/*
 * Shows one Composition as a Swing form: its title, parent, genre, year and children fields sit
 * beside a description area, above a track table and a contribution table. setComposition copies
 * every value from the composition into the widgets, and each table gets a new model. setEditable
 * switches the whole form between viewing and editing. The two checkboxes choose whether each
 * table lists only the composition's own entries or all of them, and they rebuild the table model
 * each time they change. The table's editable flag is stored in its model, so it is set again
 * after every model swap.
 */
package com.lanrerel.cddb;

import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class JComposition extends JComponent {

	static final long serialVersionUID = -6711430425078984661L;
	
	/**
	 * Column count shared by the text fields; the combo box and list take their width from
	 * prototypeWidth instead.
	 */
	static int columnWidth	= 10;
	static String prototypeWidth= "1234567890";
	
	Composition composition;
	JCheckBox allContributions, allTracks;
	
	JTextField title= new JTextField(columnWidth),
			   parent=new JTextField(columnWidth);

	/**
	 * Starts with the known genres; setComposition may insert the composition's own genre into
	 * this model, so the list can grow over the panel's lifetime.
	 */
	JComboBox genre= new JComboBox(Genre.getKnownGenres());
	JFormattedTextField year;
	JTextArea description;
	JContributionTable contributionTable;
	JTrackTable trackTable;
	JList children;
	
	/**
	 * Holds the flag most recently applied by setEditable and gates its early return; the track
	 * table's own flag lives in its current TrackTableModel.
	 */
	boolean editable;
	JButton leftNewButton, leftEditButton, leftDeleteButton,
			rightNewButton,rightEditButton,rightDeleteButton;
	
	public JComposition(Composition composition) {
		this(composition, false);
	}
	
	public JComposition(Composition composition, boolean editable) {
		genre.setPrototypeDisplayValue(prototypeWidth);
		// The "0" pattern accepts and shows whole numbers only, with no grouping or decimals, e.g.
		// 1997.
		year= new JFormattedTextField(new DecimalFormat("0"));
		year.setColumns(columnWidth);
		children= new JList();
		children.setVisibleRowCount(2);
		children.setPrototypeCellValue(prototypeWidth);
		description= new JTextArea();
		allTracks= new JCheckBox("show all tracks");
		allTracks.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				// trackTable is assigned only after this listener is registered, which works
				// because the listener runs on a checkbox click, not during construction.
				if (allTracks.isSelected()) trackTable.setModel(new TrackTableModel(JComposition.this.composition.getAllTracks()));
				else trackTable.setModel(new TrackTableModel(JComposition.this.composition.getCompositionTracks()));
				// A new TrackTableModel starts with its own editable flag, so the panel's flag
				// must be copied onto it or the table would fall out of step with the form.
				trackTable.setEditable(JComposition.this.editable);
			}
		});
		allContributions= new JCheckBox("show all contributions");
		allContributions.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				if (allContributions.isSelected()) contributionTable.setModel(new ContributionTableModel(JComposition.this.composition.getAllContributions()));
				else contributionTable.setModel(new ContributionTableModel(JComposition.this.composition.getCompositionContributions()));
			}
		});
		trackTable= new JTrackTable();
		contributionTable= new JContributionTable();
		
		setLayout(new BorderLayout());
		
		JPanel topLeftPanel= new JPanel();
		topLeftPanel.setLayout(new SpringLayout());
		topLeftPanel.add(new JLabel("title"));
		topLeftPanel.add(title);
		topLeftPanel.add(new JLabel("parent"));
		topLeftPanel.add(parent);
		topLeftPanel.add(new JLabel("genre"));
		topLeftPanel.add(genre);
		topLeftPanel.add(new JLabel("year"));
		topLeftPanel.add(year);
		topLeftPanel.add(new JLabel("children"));
		topLeftPanel.add(new JScrollPane(children));
		// Lays the ten components added above into 5 rows of 2 columns, so each label sits beside
		// its field; adding a field means raising the row count.
		Menus.makeCompactSpringGrid(topLeftPanel, 5, 2, 1,1,3,3);
		
		JPanel top= new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
		top.add(topLeftPanel);
		top.add(new JScrollPane(description));
		add(top, BorderLayout.NORTH);
		
		JPanel tablePanel= new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
		JPanel leftTable= new JPanel(new BorderLayout());
		leftTable.add(allTracks, BorderLayout.NORTH);
		leftTable.add(new JScrollPane(trackTable));
		JPanel leftButtonPanel= new JPanel();
		ImageIcon icon= new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/New16.gif"));
		leftNewButton= new JButton(icon);
		leftNewButton.setToolTipText("add track");
		leftNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				JOptionPane.showMessageDialog(JComposition.this, "not implemented yet");
			}
		});
		leftButtonPanel.add(leftNewButton);
		icon= new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Edit16.gif"));
		leftEditButton= new JButton(icon);
		leftEditButton.setToolTipText("edit track");
		leftEditButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				JOptionPane.showMessageDialog(JComposition.this, "not implemented yet");
			}
		});
		leftButtonPanel.add(leftEditButton);
		icon= new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
		leftDeleteButton= new JButton(icon);
		leftDeleteButton.setToolTipText("delete track");
		leftDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				JOptionPane.showMessageDialog(JComposition.this, "not implemented yet");
			}
		});
		leftButtonPanel.add(leftDeleteButton);
		leftTable.add(leftButtonPanel, BorderLayout.SOUTH);
		
		JPanel rightTable= new JPanel(new BorderLayout());
		rightTable.add(allContributions, BorderLayout.NORTH);
		rightTable.add(new JScrollPane(contributionTable));
		
		tablePanel.add(leftTable);
		tablePanel.add(rightTable);
		add(tablePanel, BorderLayout.CENTER);
	
		JPanel rightButtonPanel= new JPanel();
		icon= new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/New16.gif"));
		rightNewButton= new JButton(icon);
		rightNewButton.setToolTipText("add track");
		rightNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				JOptionPane.showMessageDialog(JComposition.this, "not implemented yet");
			}
		});
		rightButtonPanel.add(rightNewButton);
		icon= new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Edit16.gif"));
		rightEditButton= new JButton(icon);
		rightEditButton.setToolTipText("edit track");
		rightEditButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				JOptionPane.showMessageDialog(JComposition.this, "not implemented yet");
			}
		});
		rightButtonPanel.add(rightEditButton);
		icon= new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
		rightDeleteButton= new JButton(icon);
		rightDeleteButton.setToolTipText("delete track");
		rightDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				JOptionPane.showMessageDialog(JComposition.this, "not implemented yet");
			}
		});
		rightButtonPanel.add(rightDeleteButton);
		rightTable.add(rightButtonPanel, BorderLayout.SOUTH);		
		// setComposition runs while editable still has its default false, so the track table is
		// first set read-only and is corrected by the setEditable call below.
		setComposition(composition);
		
		// Sets the stored flag to the opposite value first so that setEditable gets past its "no
		// change" early return and applies the state to every widget, including when editable is
		// false.
		this.editable= !editable;
		setEditable(editable);
	}

	public boolean isEditable() {
		return editable;
	}
	
	public void setEditable(boolean flag) {
		// Returns at once when nothing changes, so callers that need a forced refresh must first
		// make the stored flag differ.
		if (flag==editable) return;
		editable= flag;
		
		title.setEditable(flag);
		parent.setEditable(flag);
		// A combo box has no editable-text mode here, so it is disabled instead of being made
		// read-only.
		genre.setEnabled(flag);
		year.setEditable(flag);
		description.setEditable(flag);
		
		trackTable.setEditable(flag);
		leftNewButton.setEnabled(flag);
		leftEditButton.setEnabled(flag);
		leftDeleteButton.setEnabled(flag);
		rightNewButton.setEnabled(flag);
		rightEditButton.setEnabled(flag);
		rightDeleteButton.setEnabled(flag);
	}
	
	/**
	 * Replaces every displayed value; the component name is set to the title and then read back
	 * for the title field.
	 */
	public void setComposition(Composition composition) {
		this.composition= composition;
		setName(composition.getTitle());

		title.setText(getName());
		// A composition without a parent gives null, which JTextField treats as clearing the text.
		parent.setText(composition.getParent()!=null? composition.getParent().getTitle() : null);

		boolean genreThere= false;
		// The cast depends on the model being the DefaultComboBoxModel that the JComboBox array
		// constructor creates.
		DefaultComboBoxModel dcm= (DefaultComboBoxModel) genre.getModel();
		for (int i=0; i<dcm.getSize(); i++) {
			if (dcm.getElementAt(i).equals(composition.getGenre())) {
				genreThere= true;
				break;
			} 
		}
		if (!genreThere) {
			for (int i=0; i<dcm.getSize(); i++) {
				// The genre is inserted before the first entry it compares less than; otherwise
				// it goes after the last entry. If the model is empty, the loop body never runs
				// and nothing is added.
				if (composition.getGenre().compareTo((Genre)dcm.getElementAt(i))<0) {
					dcm.insertElementAt(composition.getGenre(), i);
					break;
				} else if (i==dcm.getSize()-1) {
					dcm.addElement(composition.getGenre());
					break;
				}
			}
		}
		// Selecting works only because the genre was made a member of the model just above.
		genre.setSelectedItem(composition.getGenre());
			
		year.setText(String.valueOf(composition.getRecordingYear()));

		DefaultListModel dlm= new DefaultListModel();
		// The children are copied into a new list model, so the list shows a snapshot and only
		// changes on the next setComposition call.
		for (Object obj : composition.getChildren().toArray())
			dlm.addElement(obj);
		children.setModel(dlm);
		
		description.setText(composition.getDescription());
	
		/*
		 * Add the track table
		 */
		if (allTracks.isSelected()) trackTable.setModel(new TrackTableModel(composition.getAllTracks()));
		else trackTable.setModel(new TrackTableModel(composition.getCompositionTracks()));
		
		/*
		 * Add contributions
		 */
		if (allContributions.isSelected()) contributionTable.setModel(new ContributionTableModel(composition.getAllContributions()));
		else contributionTable.setModel(new ContributionTableModel(composition.getCompositionContributions()));
		
		// Both table models were just replaced, so the current flag is applied to the new track
		// model.
		trackTable.setEditable(editable);
	}
	
	public Composition getComposition() {
		return composition;
	}
	
}
