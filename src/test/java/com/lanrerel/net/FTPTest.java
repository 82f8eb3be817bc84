/*
 * Drives the JFTP client against an FtpHost on a free loopback port. The server's home folder
 * holds a text file and a subfolder with one file. Each test gets a fresh server and client, and
 * the client's connection is closed before the server stops. The tests cover listing, downloading,
 * uploading, changing folders, and the errors for a wrong password or a missing file.
 */
package com.lanrerel.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPTest {

    @TempDir
    Path home;
    @TempDir
    Path local;
    FtpServer server;
    int port;
    JFTP ftp;

    @BeforeEach
    void startServer() throws Exception {
        Files.writeString(home.resolve("readme.txt"), "remote text");
        Files.createDirectory(home.resolve("docs"));
        Files.writeString(home.resolve("docs/inner.txt"), "inner");
        // Port 0 lets the server take any free port; host.port holds the port it got.
        FtpHost host = new FtpHost(0, home.toString(), "alex", "secret");
        server = host.server;
        port = host.port;
        ftp = new JFTP();
    }

    @AfterEach
    void stopServer() throws Exception {
        ftp.dispose();
        // Tests in which login fails leave no connection, hence the check before disconnecting.
        if (ftp.ftp.isConnected()) ftp.ftp.disconnect();
        server.stop();
    }

    @Test
    void listsDownloadsAndUploads() throws Exception {
        ftp.connect("localhost", port, "alex", "secret");
        assertEquals("/", ftp.folderLabel.getText());
        assertTrue(ftp.files.contains("readme.txt"));
        // Folders are listed with a trailing slash, files without one.
        assertTrue(ftp.files.contains("docs/"));
        File target = local.resolve("copy.txt").toFile();
        ftp.download("readme.txt", target);
        assertEquals("remote text", Files.readString(target.toPath()));
        Path upload = Files.writeString(local.resolve("up.txt"), "local text");
        ftp.upload(upload.toFile());
        assertEquals("local text", Files.readString(home.resolve("up.txt")));
        // The listing is refreshed after an upload.
        assertTrue(ftp.files.contains("up.txt"));
    }

    @Test
    void wrongPasswordIsRefusedWithTheServersAnswer() {
        IOException ex = assertThrows(IOException.class,
            () -> ftp.connect("localhost", port, "alex", "wrong"));
        // The exception message begins with the server's reply, and 530 is the FTP code for a
        // refused login.
        assertTrue(ex.getMessage().startsWith("530"), ex.getMessage());
        assertFalse(ftp.ftp.isConnected());
    }

    @Test
    void changesIntoAFolderAndBackUp() throws Exception {
        ftp.connect("localhost", port, "alex", "secret");
        ftp.changeFolder("docs");
        assertEquals("/docs", ftp.folderLabel.getText());
        assertEquals(1, ftp.files.size());
        assertEquals("inner.txt", ftp.files.get(0));
        ftp.changeFolder("..");
        assertEquals("/", ftp.folderLabel.getText());
    }

    @Test
    void aMissingRemoteFileLeavesNoLocalFile() throws Exception {
        ftp.connect("localhost", port, "alex", "secret");
        File target = local.resolve("none.txt").toFile();
        IOException ex = assertThrows(IOException.class, () -> ftp.download("none.txt", target));
        // 550 is the FTP reply for a file that is not available, and no local file is left behind.
        assertTrue(ex.getMessage().startsWith("550"), ex.getMessage());
        assertFalse(target.exists());
    }
}
