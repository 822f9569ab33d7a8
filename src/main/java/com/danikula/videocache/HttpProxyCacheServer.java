/*
 * Runs a loopback HTTP proxy. The builder sets the folder and limits, and the constructor opens
 * the socket and starts the accept thread. getProxyUrl hands out a cached file's Uri or a proxy
 * address. Each request runs on its own thread, which writes the bytes to the client and to a part
 * file. The part is renamed into the cache when complete, then trim enforces the limits and
 * listeners are told.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the danikula videocache library's caching proxy, which the registry does not serve.
 * A local HTTP server: a GET of a proxy url fetches the original url, passes the bytes on and writes
 * them into the cache folder; a cached url is then given as its file. The folder is kept within the
 * file count and byte size, the least recently used files going first.
 */
public class HttpProxyCacheServer {

    private final File dir;
    private final int maxFiles;
    private final long maxBytes;
    private final ServerSocket server;
    /**
     * Listeners by original url. Each list is copy-on-write, so a request thread can iterate it
     * while another thread adds to it.
     */
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        dir = builder.dir;
        maxFiles = builder.maxFiles;
        maxBytes = builder.maxBytes;
        dir.mkdirs();
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(this::acceptLoop, "videocache-proxy");
        // As a daemon, the accept thread does not keep the process alive.
        accept.setDaemon(true);
        accept.start();
    }

    public String getProxyUrl(String url) {
        // A complete cached file is served as a file Uri, bypassing the proxy. Otherwise the url
        // is percent-encoded into the proxy path, and an encoding failure gives back the original
        // url.
        if (isCached(url)) {
            return Uri.fromFile(cacheFile(url)).toString();
        }
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void shutdown() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private File cacheFile(String url) {
        // Names the file by the url's hash code in hex plus its length, so the same url always
        // maps to the same file.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private void acceptLoop() {
        // Ends once the server socket is closed, since accept then throws and the loop returns.
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> serve(socket), "videocache-request").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            String line = readLine(s.getInputStream());
            // The request line looks like GET /<encoded url> HTTP/1.1. Its second token, without
            // the leading slash, is decoded back to the original url. Header lines after it are
            // never read.
            String path = line.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            // Passes on the origin's status code and content type, and Content-Length only when
            // the origin gave one.
            out.write(("HTTP/1.1 " + connection.getResponseCode() + " OK\r\n"
                    + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                    + "Content-Type: " + connection.getContentType() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            // Bytes go to a .download file first, so isCached never sees a partial file and trim
            // skips it.
            File part = new File(dir, cacheFile(url).getName() + ".download");
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream file = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    file.write(buffer, 0, n);
                    out.write(buffer, 0, n);
                    read += n;
                }
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            // The part becomes the cache file only when the length was unknown or every announced
            // byte arrived; a short transfer is deleted.
            if (length < 0 || read == length) {
                File done = cacheFile(url);
                part.renameTo(done);
                trim();
                List<CacheListener> list = listeners.get(url);
                if (list != null) {
                    for (CacheListener listener : list) {
                        listener.onCacheAvailable(done, url, 100);
                    }
                }
            } else {
                part.delete();
            }
        } catch (Exception ignored) {
            // the client went away or the origin failed: nothing is cached
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private synchronized void trim() {
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".download"));
        if (files == null) {
            return;
        }
        // Oldest written first. With limits of 2 files and 450 bytes and files of 100, 200 and 300
        // bytes, the 100-byte file goes for the count. The 200-byte file then goes for the size,
        // leaving 300 bytes.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && (files.length - i > maxFiles || total > maxBytes); i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static final class Builder {
        private File dir;
        private int maxFiles = Integer.MAX_VALUE;
        /**
         * Defaults: no file count limit, 512 MiB (536,870,912 bytes), and the video-cache folder
         * under the app's cache folder.
         */
        private long maxBytes = 512L * 1024 * 1024;

        public Builder(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxFiles = count;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            this.maxBytes = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
