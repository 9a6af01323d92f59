// Part of the stand-in for the clinic's backend server: one incoming call, its parameters
// (query string, form body or multipart parts) and the signed-in doctor when there is one.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a route sees of a request. Readers are lenient: "12.0" reads as 12. */
final class Call {
    /** One uploaded file part. */
    static final class FilePart {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        FilePart(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    final Map<String, String> params;
    final List<FilePart> files;
    /** "http://host:port" as the client reached us, for building absolute URLs. */
    final String origin;
    /** Set by the server before a route that needs a signed-in doctor runs. */
    JsonObject doctor;
    long doctorId;
    String token;

    Call(String method, String path, Map<String, String> params, List<FilePart> files, String origin) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.files = files == null ? Collections.<FilePart>emptyList() : files;
        this.origin = origin;
    }

    boolean has(String k) {
        String v = params.get(k);
        return v != null && !v.trim().isEmpty() && !"null".equals(v.trim());
    }

    String str(String k) {
        return str(k, "");
    }

    String str(String k, String def) {
        String v = params.get(k);
        if (v == null || "null".equals(v)) return def;
        return v;
    }

    /** A required, non-blank parameter; refused with msg when absent. */
    String need(String k, String msg) {
        if (!has(k)) throw Refusal.bad(msg);
        return params.get(k).trim();
    }

    long lng(String k, long def) {
        return parseLong(params.get(k), def);
    }

    int intv(String k, int def) {
        return (int) parseLong(params.get(k), def);
    }

    double dbl(String k, double def) {
        String v = params.get(k);
        if (v == null) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long needLong(String k, String msg) {
        long v = parseLong(params.get(k), Long.MIN_VALUE);
        if (v == Long.MIN_VALUE) throw Refusal.bad(msg);
        return v;
    }

    int page() {
        return Math.max(1, intv("pageNum", 1));
    }

    int pageSize() {
        int s = intv("pageSize", 20);
        return s <= 0 ? 20 : Math.min(s, 200);
    }

    static long parseLong(String v, long def) {
        if (v == null) return def;
        v = v.trim();
        if (v.isEmpty()) return def;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(v);
                if (Double.isNaN(d) || Double.isInfinite(d)) return def;
                return (long) d;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    private static final Pattern INDEXED = Pattern.compile("^(\\w+)\\[(\\d+)\\]\\.(\\w+)$");

    /**
     * The list sent as indexed fields, e.g. goodList[0].code, goodList[1].code. Returned in index
     * order, each element a map of field to value.
     */
    List<Map<String, String>> list(String name) {
        TreeMap<Integer, Map<String, String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            Matcher m = INDEXED.matcher(e.getKey());
            if (m.matches() && m.group(1).equals(name)) {
                int i = Integer.parseInt(m.group(2));
                Map<String, String> item = byIndex.get(i);
                if (item == null) {
                    item = new LinkedHashMap<>();
                    byIndex.put(i, item);
                }
                item.put(m.group(3), e.getValue());
            }
        }
        return new ArrayList<>(byIndex.values());
    }

    /** An absolute URL for a server path ("files/abc") or the value itself when already a URL. */
    String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) return "";
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) return pathOrUrl;
        return origin + "/" + (pathOrUrl.startsWith("/") ? pathOrUrl.substring(1) : pathOrUrl);
    }

    /** The address of a PNG QR code, served by the stand-in, of the page at pathOrUrl. */
    String qrCodeUrl(String pathOrUrl) {
        try {
            return url("qrcode.png?text=" + URLEncoder.encode(url(pathOrUrl), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
