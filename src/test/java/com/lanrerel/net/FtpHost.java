package com.lanrerel.net;

import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on a loopback port, for the tests and for trying JFTP: one user who may read
 * and write a home folder. main takes port (0 = any free one), home folder, user and password.
 */
public class FtpHost {

    final FtpServer server;
    final int port;

    FtpHost(int port, String home, String name, String password) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(home);
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        this.port = factory.getListener("default").getPort();
    }

    public static void main(String[] args) throws Exception {
        FtpHost host = new FtpHost(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("FTP server on 127.0.0.1:" + host.port + ", home " + args[1]);
    }
}
