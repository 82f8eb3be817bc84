package com.lanrerel.net;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JTextArea;

/**
 * An editor for the network related properties (mail, proxy, socket and name lookup settings),
 * one <code>key=value</code> line each in the format of a .properties file.
 */
public class JNetProperties extends JTextArea {
  static final long serialVersionUID = 1L;
  static final String[] PREFIXES = {"mail.", "http.", "https.", "ftp.", "socks",
                                    "java.net.", "networkaddress.", "sun.net."};

  public JNetProperties(Properties props) {
    super(20, 60);
    setProperties(props);
  }

  /**
   * Shows the network related entries of the given properties, sorted by key.
   */
  public void setProperties(Properties props) {
    StringBuilder buf = new StringBuilder();
    for (String key : new TreeSet<String>(props.stringPropertyNames())) {
      for (int i = 0; i < PREFIXES.length; i++) {
        if (key.startsWith(PREFIXES[i])) {
          buf.append(key + "=" + props.getProperty(key).replace("\\", "\\\\") + "\n");
          break;
        }
      }
    }
    setText(buf.toString());
  }

  /**
   * Parses the edited text into properties.
   */
  public Properties updateProperties() {
    Properties props = new Properties();
    try {
      props.load(new StringReader(getText()));
    } catch (IOException ex) {
      // a StringReader does not fail
      throw new IllegalStateException(ex);
    }
    return props;
  }
}
