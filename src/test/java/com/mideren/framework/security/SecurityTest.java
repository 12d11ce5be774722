/*
 * Round-trip checks of the security helpers: triple DES, Base64, field keys from a master key, RSA
 * and certificates. Each test encrypts and decrypts with the matching key, then shows that another
 * key or bad input gives null or a different result. The certificate test makes its keystores with
 * the JDK's keytool in a temporary folder and reads them back through Cert. It then signs one
 * certificate with another entry's private key.
 */
package com.mideren.framework.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * 24 bytes, the key length triple DES takes; the five-byte key "short" makes encrypt3DES
	 * return null.
	 */
	private static final byte[] KEY = "abcdefghijklmnopqrstuvwx".getBytes();

	@Test
	public void desRoundTripAndWrongKey() {
		byte[] data = "数据 data".getBytes(StandardCharsets.UTF_8);
		byte[] secret = Des.encrypt3DES(KEY, data);
		// ISO-8859-1 maps each byte to one char, so contains searches the raw ciphertext bytes.
		assertFalse(new String(secret, StandardCharsets.ISO_8859_1).contains("data"));
		assertArrayEquals(data, Des.decrypt3DES(KEY, secret));
		assertNull(Des.decrypt3DES("xwvutsrqponmlkjihgfedcba".getBytes(), secret));
		assertNull(Des.encrypt3DES("short".getBytes(), data));
	}

	@Test
	public void base64RoundTripReadsLineBrokenInput() {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			// i * 7 runs past 127 and wraps into negative bytes, e.g. i = 20 gives 140, stored as
			// -116, so both signs are encoded.
			data[i] = (byte) (i * 7);
		}
		String text = Base64.encodeBase64(data);
		assertFalse(text.contains("\n"));
		// A CRLF after 76 characters, the MIME line length, must be skipped when decoding.
		assertArrayEquals(data, Base64.decodeBase64(text.substring(0, 76) + "\r\n" + text.substring(76)));
		Base64.main(new String[0]);
	}

	@Test
	public void fieldKeyRoundTripDependsOnTheKey() {
		assertEquals(24, MasterKey.getMasterKey("12ab").length);
		String secret = FieldKeyFactory.encrypt("1234abcdex", "身份证 110");
		assertEquals("身份证 110", FieldKeyFactory.decrypt("1234abcdex", secret));
		// The same plaintext under a different key gives different text, so the key takes part in
		// the result.
		assertFalse(secret.equals(FieldKeyFactory.encrypt("99", "身份证 110")));
	}

	@Test
	public void rsaPublicEncryptPrivateDecrypt() {
		KeyPair pair = Rsa.getKeyPair();
		byte[] secret = Rsa.encryptRsa("rsa".getBytes(), pair.getPublic());
		assertEquals("rsa", new String(Rsa.decryptRsa(secret, pair.getPrivate())));
		// A freshly generated pair's private key can't decrypt the text, and decryptRsa returns
		// null instead of throwing.
		assertNull(Rsa.decryptRsa(secret, Rsa.getKeyPair().getPrivate()));
	}

	@Test
	public void certSignsACertificateIntoAKeystore() throws Exception {
		String store = new File(dir.getRoot(), "ca.jks").getPath();
		String cert = new File(dir.getRoot(), "user.cer").getPath();
		String signed = new File(dir.getRoot(), "signed.jks").getPath();
		keytool("-genkeypair", "-alias", "root", "-dname", "CN=Root", "-keystore", store);
		keytool("-genkeypair", "-alias", "user", "-dname", "CN=User", "-keystore", store);
		keytool("-exportcert", "-alias", "user", "-file", cert, "-keystore", store);

		KeyStore ks = Cert.readKeyStore(store, "changeit");
		Certificate root = Cert.readCert(ks, "root");
		Certificate user = Cert.readCert(cert);
		// root is self-signed, so it verifies against itself; user was signed with its own key,
		// not root's, so it fails.
		assertTrue(Cert.checkValidityCert(root, root));
		assertFalse(Cert.checkValidityCert(root, user));
		assertTrue(Cert.toStringCert(user).contains("CN=User"));
		assertNotNull(Cert.readPrivateKey(ks, "root", "changeit"));

		// Arguments: the keystore and its password, the issuer alias and its key password, the
		// alias for the result, the certificate file to sign, 30, and the output keystore path.
		Cert.signCert(ks, "changeit", "root", "changeit", "signed", cert, 30, signed);
		X509Certificate result = (X509Certificate) Cert.readCert(Cert.readKeyStore(signed, "changeit"), "signed");
		assertEquals("CN=Root", result.getIssuerX500Principal().getName());
		assertTrue(Cert.checkValidityCert(root, result));
	}

	private static void keytool(String... args) throws Exception {
		// Seven extra slots hold the keytool path and the six store options; e.g. -exportcert with
		// its 7 arguments gives 14 entries, and -genkeypair gets four more.
		String[] cmd = new String[args.length + 7];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		System.arraycopy(new String[] { "-storepass", "changeit", "-keypass", "changeit", "-storetype", "JKS" }, 0,
				cmd, args.length + 1, 6);
		if (args[0].equals("-genkeypair")) {
			String[] more = new String[cmd.length + 4];
			System.arraycopy(cmd, 0, more, 0, cmd.length);
			System.arraycopy(new String[] { "-keyalg", "RSA", "-validity", "10" }, 0, more, cmd.length, 4);
			cmd = more;
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Standard error is merged into this output, so a non-zero exit shows keytool's whole
		// output as the assertion message.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}
}
