package com.bravalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the OBS bucket and the game download site: a small HTTP file server on 127.0.0.1,
 * on a free port, serving a folder. GET and HEAD of /bucket/key (the key URL-decoded) answer the
 * file, a Range request gets 206 with exactly that range, a missing file 404.
 */
public class FileServer implements Closeable {
    private final HttpServer server;

    public FileServer(File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                serve(root, exchange);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length(), from = 0, to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            from = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Math.min(to, Long.parseLong(bounds[1]));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long count = to - from + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int read;
            while (count > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0) {
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
