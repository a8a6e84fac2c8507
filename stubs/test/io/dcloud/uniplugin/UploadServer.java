// Stand-in for the host's upload server (the examination upload URL the screens post to): an HTTP server on
// 127.0.0.1, reached through the JVM proxy settings http.proxyHost/http.proxyPort, so it gets the absolute-URI
// request. It stores the posted multipart file in a directory and answers with what it received (name, size).
package io.dcloud.uniplugin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class UploadServer {
    private final HttpServer server;
    private final File dir;
    public volatile String requestUri;
    public volatile File received;

    public UploadServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestUri = exchange.getRequestURI().toString();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        String answer;
        int status = 200;
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || b < 0) {
            status = 400;
            answer = "{\"code\":400,\"msg\":\"multipart/form-data POST expected\"}";
        } else {
            // The first part: headers up to a blank line, then the content up to the next boundary.
            byte[] delimiter = ("\r\n--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            String headers = new String(body, 0, Math.max(headerEnd, 0), StandardCharsets.ISO_8859_1);
            int f = headers.indexOf("filename=\"");
            int end = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (f < 0 || end < 0) {
                status = 400;
                answer = "{\"code\":400,\"msg\":\"no file part\"}";
            } else {
                String name = headers.substring(f + 10, headers.indexOf('"', f + 10));
                File file = new File(dir, new File(name).getName());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(body, headerEnd + 4, end - headerEnd - 4);
                }
                received = file;
                answer = "{\"code\":200,\"name\":\"" + name + "\",\"size\":" + file.length() + "}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }
}
