/*
 * Tests device services of Platform: a UUID device id kept in cfg.json on external storage, HTTP
 * GET and POST that send a key derived from the signing certificate in header p and give null for
 * a non-200 reply, and the file, directory and path helpers.
 */
package com.sg.obterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** The device id, HTTP for the engine, files and paths. */
public class DeviceTest extends HostTest {

	@Before
	public void start() {
		launch();
	}

	@Test
	public void deviceIdIsMadeOnceAndKept() throws Exception {
		String id = Platform.getHardAddr();
		// Throws unless the id parses as a UUID.
		UUID.fromString(id);
		assertEquals(id, Platform.getHardAddr());
		File cfg = new File(Environment.getExternalStorageDirectory(), "90123mobile/cfg.json");
		// The id is expected under addr in cfg.json, matching what a second call returned.
		assertEquals(id, new JSONObject(Platform.readFile(cfg.getPath())).getString("addr"));
		// a device without Wi-Fi
		assertTrue(cfg.delete());
		((ShadowContextImpl) Shadow.extract(Platform.context.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
		// With cfg.json gone and no Wi-Fi service, a freshly made id must still be a valid UUID.
		UUID.fromString(Platform.getHardAddr());
	}

	@Test
	public void httpSendsThePackageKeyAndReturnsOnlyA200Body() throws Exception {
		String key;
		try (InputStream cert = getClass().getResourceAsStream("/signing-cert.der")) {
			byte[] publicKey = CertificateFactory.getInstance("X.509").generateCertificate(cert).getPublicKey().getEncoded();
			// Expected key: MD5 of the public key decoded with the default charset and re-encoded
			// as UTF-8; %032x on a positive BigInteger keeps leading zeros.
			key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(new String(publicKey).getBytes("UTF-8"))));
		}
		String push = Platform.getHttpString(server.address() + "user1/getPushInfo?channel=90123");
		// No push message is set for channel 90123, so the server answers an empty title.
		assertEquals("", new JSONObject(push).getString("title"));
		assertEquals(key, server.lastPackageKey);
		Map<String, String> post = new HashMap<String, String>();
		post.put("hw", Platform.getHardAddr());
		// Cleared so the assert below proves that the POST sent the key too.
		server.lastPackageKey = null;
		assertEquals(404, new JSONObject(Platform.getHttpPostString(server.address() + "user/getHwUsers", post)).getInt("status"));
		assertEquals(key, server.lastPackageKey);
		// The server answers 404 to an unknown path, and both calls are expected to give null.
		assertNull(Platform.getHttpString(server.address() + "missing"));
		assertNull(Platform.getHttpPostString(server.address() + "missing", post));
	}

	@Test
	public void filesAndPaths() throws Exception {
		String root = Environment.getExternalStorageDirectory().toString();
		assertEquals(root + "/obterix/90123/", Platform.getUpdateResourcePath());
		assertTrue(Platform.createDir(Platform.getUpdateResourcePath() + "res"));
		String file = Platform.getUpdateResourcePath() + "res/版本.json";
		Platform.writeFile(file, "{\"v\":\"7.2.0 版本\"}");
		assertEquals("{\"v\":\"7.2.0 版本\"}", Platform.readFile(file));
		// The doubled slash is part of the expected path.
		assertEquals(root + "/90123mobile//a.txt", Platform.getsdCardPath("a.txt"));
		assertTrue(Platform.isNetworkOk());
	}
}
