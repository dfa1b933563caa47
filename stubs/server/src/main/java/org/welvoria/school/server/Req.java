// Stand-in for the school server: one request read once (path, query, multipart/form/JSON body, caller).
package org.welvoria.school.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

final class Req {
    final String method;
    final String path;
    final HttpUrl url;
    final RecordedRequest raw;
    final byte[] body;
    /** Text fields of a multipart or url-encoded body. */
    final Map<String, String> fields = new HashMap<>();
    /** Every value of a field (a list parameter comes as one part per element). */
    final Map<String, java.util.List<String>> all = new HashMap<>();
    /** File parts of a multipart body: field name -> {filename, bytes}. */
    final Map<String, Object[]> files = new HashMap<>();

    Req(RecordedRequest r) {
        raw = r;
        method = r.getMethod();
        url = r.getRequestUrl();
        path = url == null ? "/" : url.encodedPath();
        body = r.getBody().readByteArray();
        String type = r.getHeader("Content-Type");
        if (type != null && type.startsWith("multipart/")) parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text().split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (filename != null) files.put(name, new Object[]{decode(filename), content});
            else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
                all.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(fields.get(name));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    JsonElement json() {
        return JsonParser.parseString(text());
    }

    JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    String field(String name) {
        return fields.get(name);
    }

    String query(String name) {
        return url.queryParameter(name);
    }

    String header(String name) {
        return raw.getHeader(name);
    }

    /** Path segment i (0-based) after the leading "/". */
    String segment(int i) {
        return url.pathSegments().size() > i ? url.pathSegments().get(i) : null;
    }
}
