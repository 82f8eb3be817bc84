/*
 * Edits a user file: the users loaded into a UserList are mirrored in a DefaultListModel shown by
 * a JList, with a toolbar to save, add, delete and reset passwords. Add and delete update both the
 * UserList and the model so the two stay in step. Only the save button calls userList.save().
 */
package com.lanrerel.cashregister;

import com.lanrerel.util.Settings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

class JUserList 
extends JComponent {
    static final long serialVersionUID = 2496440466009998175L;
    UserList userList;
    JList list;
    DefaultListModel model;
    
    public JUserList(File userFile)
    throws IOException {
        // The file is loaded before any component is built, so an IOException aborts construction.
        userList = new UserList(userFile);
        
        model = new DefaultListModel();
        
        User[] users = userList.getUsers();
        // The model holds the same User objects as the UserList, so the selected object can be
        // passed to both removeUser and removeElement.
        for (int i = 0; i < users.length; i++) model.addElement(users[i]);
        
        list = new JList(model);
        
        setLayout(new BorderLayout());
        add(createToolBar(), BorderLayout.NORTH);
        add(new JScrollPane(list));
    }
    
    JToolBar createToolBar() {
        JToolBar tools = new JToolBar();
        
        // save 
        ImageIcon icon = new ImageIcon(
                Settings.getResource("com/lanrerel/resource/image/sun/general/Save16.gif"));
        JButton button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("save"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // On IOException the dialog uses the exception's class name as its title; this
                    // handler makes no change to the in-memory list.
                    userList.save();
                    JOptionPane.showMessageDialog(JUserList.this, "user list saved");
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(JUserList.this, ex.getMessage(), 
                            ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        tools.add(button);
        
        tools.addSeparator();
        
        // add user 
        icon = new ImageIcon(
                Settings.getResource("com/lanrerel/resource/image/sun/general/Add16.gif"));
        button = new JButton(icon);
        button.setToolTipText("add user");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String name = JOptionPane.showInputDialog(JUserList.this, "user name");
                // Cancel gives null and an empty entry has length 0; in both cases nothing is
                // changed.
                if (name == null) return;
                if (name.length() < 1) return;
                
                // A name that is already taken shows a message and adds nothing. Otherwise the new
                // user goes into the UserList first and then into the visible model.
                if (userList.contains(name)) {
                    JOptionPane.showMessageDialog(JUserList.this, "user already exists");
                    return;
                }
                
                User user = new User(name);
                userList.addUser(user);
                
                model.addElement(user);
            }
        });
        tools.add(button);

        // delete user 
        icon = new ImageIcon(
                Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
        button = new JButton(icon);
        button.setToolTipText("delete user");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int answer = JOptionPane.showConfirmDialog(JUserList.this, "delete user?",
                        "confirm action", JOptionPane.YES_NO_CANCEL_OPTION);
                // Confirmation comes before the selection check: No, Cancel or closing the dialog
                // all return, and a confirmed delete with nothing selected does nothing.
                if (answer != JOptionPane.YES_OPTION) return;

                User user = (User) list.getSelectedValue();
                if (user == null) return;
                
                userList.removeUser(user);
                
                model.removeElement(user);
            }
        });
        tools.add(button);
        
        tools.addSeparator();
        
        // reset password
        icon = new ImageIcon(
                Settings.getResource("com/lanrerel/resource/image/sun/general/Undo16.gif"));
        button = new JButton(icon);
        button.setToolTipText("reset password");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int answer = JOptionPane.showConfirmDialog(JUserList.this, "reset password?",
                        "confirm action", JOptionPane.YES_NO_CANCEL_OPTION);
                if (answer != JOptionPane.YES_OPTION) return;

                // Only the selected User object is changed. No save happens here, and the list
                // display is not refreshed.
                User user = (User) list.getSelectedValue();
                if (user == null) return;
                
                user.resetPassword();
            }
        });
        tools.add(button);
        
        return tools;
    }
}
