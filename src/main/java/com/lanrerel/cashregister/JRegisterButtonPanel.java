/*
 * Builds a grid of buttons, one for each RegisterAction bound directly in the given ActionMap,
 * ordered by each action's "keystroke string" value. Other Action types in the map are skipped.
 * Each button is created from its action, so the button's label and enabled state come from that
 * action.
 */
package com.lanrerel.cashregister;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JPanel;

class JRegisterButtonPanel extends JPanel {
    static final long serialVersionUID = 3060896629073894272L;
    /**
     * Shared by every instance; GridLayout(0, columns) fixes the column count and derives the
     * rows, so 5 actions give 3 rows of 2.
     */
    static int columns = 2;
    Comparator<RegisterAction> comparator = new Comparator<RegisterAction>() {
        public int compare(RegisterAction a1, RegisterAction a2) {
            String s1 = (String) a1.getValue("keystroke string");
            // A missing keystroke string compares as empty, so those actions sort first; the order
            // is plain string order, so "F10" sorts before "F2".
            if (s1 == null) s1 = ""; 
            String s2 = (String) a2.getValue("keystroke string");
            if (s2 == null) s2 = ""; 
            return s1.compareTo(s2);
        }
    };
    
    public JRegisterButtonPanel(ActionMap map) {
        ArrayList<RegisterAction> registerActions = 
            new ArrayList<RegisterAction>(map.size());
        
        Object[] keys = map.keys();
        for (int i = 0; keys != null && i < keys.length; i++) {
            Action action = map.get(keys[i]);
            if (action instanceof RegisterAction) {
                registerActions.add((RegisterAction) action);
            }
        }
        Collections.sort(registerActions, comparator);
        
        // create buttons
        setLayout(new GridLayout(0, columns));
        for (int i = 0; i < registerActions.size(); i++) {
            RegisterAction action = registerActions.get(i);
            JButton button = new JButton(action);
            button.setFocusable(false);
            add(button);
        }

    }
}
