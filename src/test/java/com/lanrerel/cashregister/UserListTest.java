/*
 * Checks that UserList writes its users to a file and that a fresh instance reading the same file
 * gets back the same names in order, the same passwords, and no trace of a removed user.
 */
package com.lanrerel.cashregister;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The user file: users and their passwords survive a save and a load.
 */
class UserListTest {
	/**
	 * JUnit gives each test a new empty directory, so the user file does not exist yet and the
	 * first list is empty.
	 */
	@TempDir
	File dir;

	@Test
	void usersAndPasswordsSurviveSaveAndLoad() throws Exception {
		File f = new File(dir, "users.ini");
		UserList list = new UserList(f);
		assertArrayEquals(new String[0], list.getUserNames());
		User anna = new User("Anna Maria");
		anna.setPassword("geheim");
		list.addUser(anna);
		list.addUser(new User("bert"));
		list.addUser(new User("carl"));
		list.removeUser(list.getUserByName("carl"));
		list.save();
		// The saved bytes must not contain the password text, so the file holds it in some other
		// form.
		assertFalse(new String(Files.readAllBytes(f.toPath())).contains("geheim"));

		list = new UserList(f);
		assertArrayEquals(new String[] { "Anna Maria", "bert" }, list.getUserNames());
		assertTrue(list.getUserByName("Anna Maria").checkPassword("geheim"));
		assertFalse(list.getUserByName("Anna Maria").checkPassword(""));
		assertFalse(list.getUserByName("Anna Maria").checkPassword(null));
		// bert never got a password, and for him the empty string is accepted.
		assertTrue(list.getUserByName("bert").checkPassword(""));
		assertNull(list.getUserByName("carl"));
		assertFalse(list.contains("carl"));
	}
}
