package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Opens an image file (any format ImageIO reads: PNG, GIF, JPEG, BMP) and shows it, scrollable.
 * Closing the window disposes it.
 */
public class ImageLoader extends JFrame {

    JLabel image = new JLabel("open an image file", JLabel.CENTER);
    JFileChooser chooser = new JFileChooser();

    public ImageLoader() {
        super("Image Loader");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton open = new JButton("open ...");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (chooser.showOpenDialog(ImageLoader.this) != JFileChooser.APPROVE_OPTION)
                    return;
                try {
                    load(chooser.getSelectedFile());
                }
                catch (IOException ex) {
                    Menus.showExceptionDialog(ImageLoader.this, ex);
                }
            }
        });
        JToolBar bar = new JToolBar();
        bar.add(open);
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(image), BorderLayout.CENTER);
        setSize(500, 400);
        setLocationRelativeTo(null);
    }

    /**
     * Shows the image in the file.
     *
     * @throws IOException if the file can't be read or holds no image
     */
    public void load(File file) throws IOException {
        BufferedImage img = ImageIO.read(file);
        if (img == null) throw new IOException("not an image: " + file);
        image.setText(null);
        image.setIcon(new ImageIcon(img));
        setTitle("Image Loader - " + file.getName() + " (" + img.getWidth() + "x"
            + img.getHeight() + ")");
    }

}
