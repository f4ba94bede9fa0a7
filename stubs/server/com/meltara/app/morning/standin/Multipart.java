/*
 * Stand-in for the merchant API server: reads a multipart/form-data body (as the cloud-storage
 * stand-in may post its uploads) into its named parts.
 */
package com.meltara.app.morning.standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private Multipart() {
    }

    /** Part name → bytes. ISO-8859-1 maps every byte to one char, so binary parts survive. */
    static Map<String, byte[]> parse(byte[] body, String contentType) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf(delimiter, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                Matcher n = NAME.matcher(headers);
                if (n.find()) {
                    parts.put(n.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            pos = next;
        }
        return parts;
    }
}
