package com.lanrerel.cashregister;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The register users, kept in a properties file: one line per user, the user name as key and the
 * SHA-256 digest of the password as value. A missing file is an empty list; save creates it.
 */
public class UserList {
	private File userFile;
	private ArrayList<User> users = new ArrayList<User>();

	public UserList(File userFile) throws IOException {
		this.userFile = userFile;
		if (!userFile.exists())
			return;
		Properties p = new Properties();
		InputStream in = new FileInputStream(userFile);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		for (String name : new TreeSet<String>(p.stringPropertyNames()))
			users.add(new User(name, p.getProperty(name).trim()));
	}

	public User[] getUsers() {
		return users.toArray(new User[users.size()]);
	}

	public String[] getUserNames() {
		String[] names = new String[users.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = users.get(i).getName();
		return names;
	}

	/**
	 * @return the user of that name, or null if there is none
	 */
	public User getUserByName(String name) {
		for (User u : users)
			if (u.getName().equals(name))
				return u;
		return null;
	}

	public boolean contains(String name) {
		return getUserByName(name) != null;
	}

	public void addUser(User user) {
		users.add(user);
	}

	public void removeUser(User user) {
		users.remove(user);
	}

	public void save() throws IOException {
		Properties p = new Properties();
		for (User u : users)
			p.setProperty(u.getName(), u.getPasswordHash());
		OutputStream out = new FileOutputStream(userFile);
		try {
			p.store(out, "cash register users: name=SHA-256 of the password");
		} finally {
			out.close();
		}
	}
}
