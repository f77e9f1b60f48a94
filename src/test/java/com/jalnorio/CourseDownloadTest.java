package com.jalnorio;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teldanix.play.utils.RemoteFileUtil;

import static org.junit.Assert.assertEquals;

/**
 * A course package fetched by the downloader reaches percentDone 1 only once its files are served
 * under /WHATYP2PDATA/wats/<name>/, with the Range answers the WTX player reads its tail by; a
 * restart of the server still knows the finished download, so the course is not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CourseDownloadTest {

	@Test
	public void packageDownloadedThenServed() throws Exception {
		String home = Files.createTempDirectory("spath").toString() + "/";
		new File(home + "html/remote").mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(home + "html/remote/abc.wat"));
		zip.putNextEntry(new ZipEntry("imsmanifest.xml"));
		zip.write("<manifest/>".getBytes());
		zip.putNextEntry(new ZipEntry("ch1/video.wtx"));
		zip.write("0123456789".getBytes());
		zip.close();
		int port = WebServerManager.startServer(home);

		WebServerManager.addurl("http://127.0.0.1:" + port + "/remote/abc.wat.torrent", home + "x");
		TorStat s = (TorStat) WebServerManager.gettorstat("abc.wat");
		for (int i = 0; i < 100 && s.percentDone < 1; i++) {
			Thread.sleep(100);
			s = (TorStat) WebServerManager.gettorstat("abc.wat");
		}
		assertEquals(1f, s.percentDone, 0f);
		assertEquals(0, s.activity);
		assertEquals(new File(home + "html/remote/abc.wat").length(), s.sizeWhenDone);

		String root = RemoteFileUtil.getWatsRoot("abc.wat");
		assertEquals(RemoteFileUtil.HASFILE, RemoteFileUtil.getFileState(root + "abc/imsmanifest.xml?courseid=1"));
		assertEquals(RemoteFileUtil.NOTSFILE, RemoteFileUtil.getFileState(root + "abc/media.xml"));
		// A local course kept as one .wat archive is served from inside it.
		File local = new File(Environment.getExternalStorageDirectory(), "wats/jalnorioWats");
		local.mkdirs();
		Files.copy(new File(home + "html/remote/abc.wat").toPath(), new File(local, "loc.wat").toPath());
		assertEquals(RemoteFileUtil.HASFILE, RemoteFileUtil.getFileState(
				"http://127.0.0.1:" + port + "/wats/jalnorioWats/loc/imsmanifest.xml"));

		HttpURLConnection c = (HttpURLConnection) new URL(root + "abc/ch1/video.wtx").openConnection();
		c.setRequestProperty("RANGE", "bytes=6-9");
		assertEquals(206, c.getResponseCode());
		assertEquals("bytes 6-9/10", c.getHeaderField("Content-Range"));
		InputStream in = c.getInputStream();
		byte[] tail = new byte[4];
		assertEquals(4, in.read(tail));
		assertEquals("6789", new String(tail));
		in.close();

		WebServerManager.saveall();
		WebServerManager.stopServer();
		assertEquals(0, WebServerManager.getNginxPort());
		WebServerManager.startServer(home);
		assertEquals(1f, ((TorStat) WebServerManager.gettorstat("abc.wat")).percentDone, 0f);
		WebServerManager.stopServer();
	}
}
