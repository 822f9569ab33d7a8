/*
 * Keeps each multipart upload in memory under a key "u" plus the next shared id, and the save
 * methods turn that key into a document, photo or video attachment stored in state.attachments;
 * the upload address carries the user id in its query, and take only accepts a key whose upload
 * has the same user.
 */
package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads: a getUploadServer call hands out /upload?kind=...&user=ID, the multipart POST there
 * keeps the file and answers what the save call takes, the save call makes a document or photo of
 * it (video.save makes the video first and hands out its upload address), and GET /files/KEY
 * serves the file back.
 */
final class Uploads {
    private Uploads() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("docs.getUploadServer", p -> uploadServer(server, p.get("type", "doc"), p.userId()));
        server.on("docs.getMessagesUploadServer", p -> uploadServer(server, p.get("type", "doc"), p.userId()));
        server.on("docs.save", p -> {
            State.Upload upload = take(state, p.get("file"), p.userId());
            int id = state.nextId++;
            String url = "http://" + server.address() + "/files/" + p.get("file");
            JsonObject doc = new JsonObject();
            doc.addProperty("id", id);
            doc.addProperty("owner_id", upload.userId);
            doc.addProperty("access_key", "k" + id);
            String type = "audio_message".equals(upload.kind) || "graffiti".equals(upload.kind) ? upload.kind : "doc";
            if (type.equals("graffiti")) {
                doc.addProperty("url", url);
                // Graffiti always gets width and height 0 here, whatever the uploaded picture
                // measures.
                doc.addProperty("width", 0);
                doc.addProperty("height", 0);
            } else if (type.equals("audio_message")) {
                // The duration is always 0 here rather than the recording's length; only the
                // waveform field posted with the file is passed on, parsed from text such as "[1,
                // 2,3]" into 1, 2, 3.
                doc.addProperty("duration", 0);
                JsonArray waveform = new JsonArray();
                for (String v : upload.fields.getOrDefault("waveform", "[]").replaceAll("[\\[\\] ]", "").split(",")) {
                    if (!v.isEmpty()) waveform.add(Integer.parseInt(v));
                }
                doc.add("waveform", waveform);
                doc.addProperty("link_ogg", url);
                doc.addProperty("link_mp3", url);
            } else {
                doc.addProperty("title", p.get("title", upload.fileName));
                doc.addProperty("size", upload.bytes.length);
                doc.addProperty("ext", upload.fileName.contains(".") ? upload.fileName.substring(upload.fileName.lastIndexOf('.') + 1) : "");
                doc.addProperty("url", url);
            }
            JsonObject result = new JsonObject();
            result.addProperty("type", type);
            result.add(type, doc);
            state.attachments.put("doc" + upload.userId + "_" + id, result);
            return result;
        });
        server.on("video.save", p -> {
            int id = state.nextId++;
            JsonObject video = new JsonObject();
            video.addProperty("id", id);
            video.addProperty("owner_id", p.userId());
            video.addProperty("title", p.get("name", "Video"));
            video.addProperty("description", p.get("description", ""));
            video.addProperty("access_key", "k" + id);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("type", "video");
            attachment.add("video", video);
            state.attachments.put("video" + p.userId() + "_" + id, attachment);
            JsonObject result = uploadServer(server, "video", p.userId());
            result.addProperty("video_id", id);
            result.addProperty("owner_id", p.userId());
            result.addProperty("title", p.get("name", "Video"));
            result.addProperty("description", p.get("description", ""));
            result.addProperty("access_key", "k" + id);
            return result;
        });
        server.on("photos.getMessagesUploadServer", p -> {
            JsonObject result = uploadServer(server, "photo", p.userId());
            result.addProperty("album_id", -3);
            result.addProperty("user_id", p.userId());
            return result;
        });
        server.on("photos.delete", p -> {
            int ownerId = p.getInt("owner_id", p.userId());
            if (ownerId != p.userId()) throw new ApiError(15, "Access denied");
            if (state.attachments.remove("photo" + ownerId + "_" + p.getInt("photo_id")) == null) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: photo_id is undefined");
            }
            return new JsonPrimitive(1);
        });
        server.on("photos.getWallUploadServer", p -> uploadServer(server, "photo", p.userId()));
        server.on("photos.saveMessagesPhoto", p -> savePhoto(server, p, -3));
        // A wall photo is kept as a message's is, in the wall's album.
        server.on("photos.saveWallPhoto", p -> savePhoto(server, p, -7));
    }

    private static JsonArray savePhoto(StubServer server, Params p, int albumId) throws ApiError {
        State state = server.state;
        State.Upload upload = take(state, p.get("photo"), p.userId());
        int id = state.nextId++;
        int width = 0;
        int height = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload.bytes));
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        } catch (IOException ignored) {
            // not an image the JDK reads: its size stays unknown
        }
        // Only one size, of type x and at the file's own dimensions, is made, where the real
        // service returns several scaled sizes; a file ImageIO cannot read is not refused but gets
        // width and height 0.
        JsonObject size = new JsonObject();
        size.addProperty("type", "x");
        size.addProperty("url", "http://" + server.address() + "/files/" + p.get("photo"));
        size.addProperty("width", width);
        size.addProperty("height", height);
        JsonArray sizes = new JsonArray();
        sizes.add(size);
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("album_id", albumId);
        photo.addProperty("owner_id", upload.userId);
        photo.addProperty("date", System.currentTimeMillis() / 1000);
        photo.addProperty("access_key", "k" + id);
        photo.add("sizes", sizes);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("type", "photo");
        attachment.add("photo", photo);
        state.attachments.put("photo" + upload.userId + "_" + id, attachment);
        JsonArray result = new JsonArray();
        result.add(photo);
        return result;
    }

    private static JsonObject uploadServer(StubServer server, String kind, int userId) {
        JsonObject result = new JsonObject();
        result.addProperty("upload_url", "http://" + server.address() + "/upload?kind=" + kind + "&user=" + userId);
        return result;
    }

    /**
     * The server and hash that receive put in a photo's answer are never checked here, unlike the
     * real service, which refuses a save whose hash is wrong; the upload also stays stored after a
     * save, so the same key can be saved again.
     */
    private static State.Upload take(State state, String key, int userId) throws ApiError {
        State.Upload upload = state.uploads.get(key);
        if (upload == null || upload.userId != userId) throw new ApiError(100, "One of the parameters specified was missing or invalid: file");
        return upload;
    }

    /** The multipart POST: keeps the first file and answers {file} (documents) or {server, photo, hash}. */
    static JsonElement receive(StubServer server, Map<String, String> query, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject answer = new JsonObject();
        if (type == null || !type.contains("boundary=")) {
            answer.addProperty("error", "multipart/form-data expected");
            return answer;
        }
        byte[] body = StubServer.readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        State.Upload upload = new State.Upload();
        upload.fields = new HashMap<>();
        upload.kind = query.get("kind");
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) break;
            String part = text.substring(start + boundary.length() + 2, next - 2);
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null && upload.bytes == null) {
                upload.fileName = fileName;
                upload.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                upload.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (upload.bytes == null) {
            answer.addProperty("error", "no file");
            return answer;
        }
        synchronized (server.state) {
            upload.userId = Integer.parseInt(query.getOrDefault("user", "0"));
            String key = "u" + server.state.nextId++;
            server.state.uploads.put(key, upload);
            if ("photo".equals(upload.kind)) {
                answer.addProperty("server", 1);
                answer.addProperty("photo", key);
                answer.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(upload.bytes)));
            } else {
                answer.addProperty("file", key);
            }
        }
        return answer;
    }

    static void serve(StubServer server, HttpExchange ex) throws IOException {
        State.Upload upload;
        synchronized (server.state) {
            upload = server.state.uploads.get(ex.getRequestURI().getPath().substring("/files/".length()));
        }
        if (upload == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        StubServer.send(ex, "application/octet-stream", upload.bytes);
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
