/*
 * Stand-in for the app's backend: the media it serves itself. /media/cover/<name>.png is a plain
 * two-tone cover whose colour follows the name; /media/audio/<chapterId>.wav is a short tone
 * (8 kHz, 8-bit mono) as long as the chapter's "duration" in seconds. /pages/<name>.html is a
 * plain article page (a <title> and <p> paragraphs) from data.pages, for reading links aloud.
 * /media/upload/<name> is an image the app uploaded (data.uploads).
 */
package com.renlavex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Media {
    private static final int RATE = 8000;

    /** The bytes for a /media/ path, or null when there is none. */
    static byte[] serve(String path, Store store) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/pages/")) {
            synchronized (store) {
                JsonObject page = store.data.getAsJsonObject("pages").getAsJsonObject(name);
                return page == null ? null : html(page).getBytes("UTF-8");
            }
        }
        if (path.startsWith("/media/upload/")) {
            synchronized (store) {
                for (JsonObject upload : store.all("uploads")) {
                    if (name.equals(Store.str(upload, "name"))) {
                        return Base64.getDecoder().decode(Store.str(upload, "data"));
                    }
                }
            }
            return null;
        }
        if (path.startsWith("/media/cover/") && name.endsWith(".png")) {
            int hash = name.hashCode();
            int rgb = 0x404040 | (hash & 0xbfbfbf);
            return png(120, 160, rgb);
        }
        if (path.startsWith("/media/audio/") && name.endsWith(".wav")) {
            int seconds;
            int chapterId;
            synchronized (store) {
                try {
                    chapterId = Integer.parseInt(name.substring(0, name.length() - 4));
                } catch (NumberFormatException e) {
                    return null;
                }
                JsonObject[] found = store.audioChapter(chapterId);
                if (found == null) {
                    return null;
                }
                seconds = Math.max(1, Store.num(found[1], "duration"));
            }
            return wav(seconds, 330 + (chapterId % 5) * 55);
        }
        return null;
    }

    private static String html(JsonObject page) {
        String title = escape(Store.str(page, "title"));
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head>\n<body>\n");
        for (JsonElement p : Store.arr(page, "paragraphs")) {
            b.append("<p>").append(escape(p.getAsString())).append("</p>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflate.write(0);
            int c = y < height * 7 / 10 ? rgb : (rgb >> 1) & 0x7f7f7f;
            for (int x = 0; x < width; x++) {
                deflate.write(c >> 16);
                deflate.write(c >> 8);
                deflate.write(c);
            }
        }
        deflate.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static byte[] wav(int seconds, int frequency) throws IOException {
        int samples = seconds * RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeBytes("RIFF");
        d.writeInt(Integer.reverseBytes(36 + samples));
        d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(RATE));
        d.writeInt(Integer.reverseBytes(RATE));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 8));
        d.writeBytes("data");
        d.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (RATE * 0.05));
            d.write((int) (128 + 60 * fade * Math.sin(2 * Math.PI * frequency * i / RATE)));
        }
        return out.toByteArray();
    }
}
