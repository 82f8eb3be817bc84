/*
 * Edits a single Contribution through a resource combo box, a role combo box, an importance field
 * and a comment area. setChoosableResources fills the resource choices in sorted order, setDefault
 * loads an existing contribution, and extractContribution builds a new Contribution from the
 * current widget values. Calling setChoosableResources after setDefault clears any resource that
 * setDefault added.
 */
package com.lanrerel.cddb;

import com.lanrerel.util.Sets;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

class JContribution extends JComponent {

	static final long serialVersionUID = 7482999916246921485L;

	JComboBox jRole= new JComboBox(Role.getKnownRoles()), 
			  jResource=new JComboBox(new DefaultComboBoxModel());
	JFormattedTextField jImportance;
	JTextArea jComment;
	
	public JContribution() {
		jImportance= new JFormattedTextField(new DecimalFormat("0"));
		jComment= new JTextArea();
		
		setLayout(new BorderLayout());
		JPanel top= new JPanel(new SpringLayout());
		top.add(new JLabel("resource "));
		top.add(jResource);
		top.add(new JLabel("role "));
		top.add(jRole);
		top.add(new JLabel("importance "));
		top.add(jImportance);
		Menus.makeCompactSpringGrid(top, 3,2, 2,2,2,2);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(jComment), BorderLayout.CENTER);
	}
	
	/**
	 * If the contribution's resource is not among the choices, it is appended at the end, outside
	 * the sorted order, so that it can be selected.
	 */
	public void setDefault(Contribution c) {
		DefaultComboBoxModel model= (DefaultComboBoxModel)jResource.getModel();
		boolean contained= false;
		for (int i=0; i<model.getSize(); i++) {
			if (model.getElementAt(i).equals(c.getResource())) {
				contained= true;
				break;
			}
		}
		if (!contained) model.addElement(c.getResource());
		
		jResource.setSelectedItem(c.getResource());
		jRole.setSelectedItem(c.getRole());
		jImportance.setText(String.valueOf(c.getImportance()));
		jComment.setText(c.getComment());
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException when the importance text is empty or not a
	 * whole number. An empty comment becomes null, so "" and no comment are stored the same way.
	 */
	public Contribution extractContribution() {
		return new Contribution((Resource)jResource.getSelectedItem(), 
								(Role)jRole.getSelectedItem(),
								Integer.parseInt(jImportance.getText()),
								jComment.getText()==null? null :
									jComment.getText().length()<1? null :
										jComment.getText());
	}
	
	/**
	 * Clears all current choices and adds the resources in their natural order, so Resource must
	 * be Comparable.
	 */
	public void setChoosableResources(Collection<Resource> col) {
		List<Resource> list= Sets.asList(col);
		Collections.sort(list);
		DefaultComboBoxModel model= (DefaultComboBoxModel)jResource.getModel();
		model.removeAllElements();
		for (Resource r : list) {
			model.addElement(r);
		}
	}
	
}
