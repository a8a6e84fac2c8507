package io.dcloud.uniplugin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadUtil {
    /**
     * Ten seconds, applied to connecting and separately to each read.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Posts the file as the "file" part of a multipart/form-data request and returns the server's
     * answer as text; when no answer comes, returns "upload failed: " and the reason.
     */
    public static String uploadFile(File file, String requestURL) {
        // A random UUID makes it unlikely that the boundary appears inside the file's bytes.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            // The part is always labelled image/jpeg, whatever the file holds.
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            // At status 400 and above the error body is read; if there is none, the answer is
            // empty.
            InputStream answer = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (answer != null) {
                copy(answer, text);
                answer.close();
            }
            conn.disconnect();
            // The answer is decoded as UTF-8 whatever charset the server names.
            return text.toString("UTF-8");
        } catch (IOException e) {
            // A missing file or refused connection ends here as text, not an exception.
            return "upload failed: " + e;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buff = new byte[8192];
        int len;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
    }
}
