package com.lanrerel.cashregister;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A register user. Only a SHA-256 digest of the password is kept. A new user and a user whose
 * password was reset have the empty password.
 */
public class User {
	private String name;
	private String passwordHash;

	public User(String name) {
		this(name, hash(""));
	}

	/**
	 * @param passwordHash the digest as written by UserList
	 */
	User(String name, String passwordHash) {
		this.name = name;
		this.passwordHash = passwordHash;
	}

	public String getName() {
		return name;
	}

	String getPasswordHash() {
		return passwordHash;
	}

	public boolean checkPassword(String password) {
		return password != null && hash(password).equals(passwordHash);
	}

	public void setPassword(String password) {
		passwordHash = hash(password);
	}

	public void resetPassword() {
		setPassword("");
	}

	public String toString() {
		return name;
	}

	static String hash(String password) {
		try {
			byte[] b = MessageDigest.getInstance("SHA-256").digest(
					password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++)
				sb.append(String.format("%02x", b[i]));
			return sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
