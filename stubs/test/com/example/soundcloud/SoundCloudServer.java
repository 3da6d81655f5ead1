package com.example.soundcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the SoundCloud API, which can't be had here. It serves, on loopback, a folder of
 * audio files with one subfolder per genre, and computes every answer from those files:
 * GET /charts?genre=soundcloud:genres:NAME, /tracks/ID, /tracks/ID/stream and /tracks/ID/artwork.
 * Answers are given one at a time, under this object's lock.
 */
public class SoundCloudServer
{
    private final File root;
    private final HttpServer server;
    public final String base;

    public SoundCloudServer(File root) throws IOException
    {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private static boolean isAudio(File f)
    {
        return f.isFile() && f.getName().matches("(?i).*\\.(mp3|ogg|wav|m4a|aac|flac)");
    }

    private static String stem(File f)
    {
        return f.getName().replaceFirst("\\.[^.]*$", "");
    }

    /** The same number for the same file: from its path under the folder. */
    private long id(File audio)
    {
        return root.toPath().relativize(audio.toPath()).toString().hashCode() & 0x7fffffffL;
    }

    private File artwork(File audio)
    {
        for (String ext : new String[] { ".jpg", ".jpeg", ".png" })
        {
            File image = new File(audio.getParentFile(), stem(audio) + ext);
            if (image.isFile()) return image;
        }
        return null;
    }

    private JSONObject track(File audio) throws Exception
    {
        String url = base + "/tracks/" + id(audio);
        // Every track in this stub gets the same fixed license, "all-rights-reserved", and an id
        // hashed from its path under the folder, unlike the SoundCloud API, where each track
        // carries its own license and an id assigned by the service.
        return new JSONObject().put("id", id(audio)).put("title", stem(audio)).put("license", "all-rights-reserved")
                .put("artwork_url", artwork(audio) == null ? JSONObject.NULL : url + "/artwork")
                .put("stream_url", url + "/stream");
    }

    private File find(String id)
    {
        File[] genres = root.listFiles();
        for (File genre : genres == null ? new File[0] : genres)
        {
            File[] files = genre.listFiles();
            for (File f : files == null ? new File[0] : files)
                if (isAudio(f) && String.valueOf(id(f)).equals(id)) return f;
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException
    {
        byte[] body = null;
        try
        {
            String[] path = ex.getRequestURI().getPath().split("/");
            String query = ex.getRequestURI().getRawQuery();
            if (path.length == 2 && path[1].equals("charts"))
            {
                String genre = "";
                for (String param : query == null ? new String[0] : query.split("&"))
                    if (param.startsWith("genre=")) genre = URLDecoder.decode(param.substring(6), "UTF-8").replaceFirst("^soundcloud:genres:", "");
                JSONArray collection = new JSONArray();
                File[] files = genre.isEmpty() || genre.contains("/") ? null : new File(root, genre).listFiles();
                if (files != null)
                {
                    Arrays.sort(files);
                    for (File f : files)
                        if (isAudio(f)) collection.put(new JSONObject().put("track", track(f)));
                }
                body = new JSONObject().put("collection", collection).toString().getBytes("UTF-8");
            }
            else if (path.length >= 3 && path[1].equals("tracks") && find(path[2]) != null)
            {
                File audio = find(path[2]);
                if (path.length == 3) body = track(audio).toString().getBytes("UTF-8");
                else if (path.length == 4 && path[3].equals("stream")) body = Files.readAllBytes(audio.toPath());
                else if (path.length == 4 && path[3].equals("artwork") && artwork(audio) != null) body = Files.readAllBytes(artwork(audio).toPath());
            }
        }
        catch (Exception e)
        {
            body = null;
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            if (body != null) out.write(body);
        }
    }
}
