package com.lanrerel.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the content behind a URL.
 */
public class Spider {

    private final URL url;

    public Spider(URL url) {
        this.url = url;
    }

    /**
     * @return the content as text, in the charset the server names (UTF-8 if none)
     */
    public String getContentAsString() throws IOException {
        URLConnection con = url.openConnection();
        Charset cs = StandardCharsets.UTF_8;
        String type = con.getContentType();
        if (type != null && type.toLowerCase().contains("charset=")) {
            cs = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8)
                .replace("\"", "").trim());
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), cs);
        }
    }

}
