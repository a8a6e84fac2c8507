package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plain JUnit: UploadUtil is exercised on the JVM without Robolectric.
 */
public class UploadUtilTest {
    // The URL the screens post to; the proxy settings send the request to the stand-in instead.
    private static final String URL = "http://203.0.113.10:8098/dev-api/app/pig/examination/upload";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UploadServer server;

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void postedJpegArrivesWithItsBytesAndTheAnswerIsReturned() throws Exception {
        File jpeg = folder.newFile("temp.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        server = new UploadServer(folder.newFolder("server"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        String answer = UploadUtil.uploadFile(jpeg, URL);

        // Requests through a proxy carry the full absolute URL, so the server sees it whole.
        assertEquals(URL, server.requestUri);
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(server.received.toPath()));
        assertEquals("{\"code\":200,\"name\":\"temp.jpg\",\"size\":" + jpeg.length() + "}", answer);
    }

    @Test
    public void unreachableServerGivesTheFailureAnswer() throws Exception {
        File jpeg = folder.newFile("temp.jpg");
        int port;
        // Closed before use, so nothing accepts the connection and the upload takes its failure
        // path.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }

        // No proxy is set in this test, so the request goes straight to the closed local port.
        String answer = UploadUtil.uploadFile(jpeg, "http://127.0.0.1:" + port + "/dev-api/app/pig/examination/upload");

        assertTrue(answer, answer.startsWith("upload failed: "));
    }
}
