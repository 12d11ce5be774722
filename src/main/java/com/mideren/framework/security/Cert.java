/*
 * Loads JKS key stores and X.509 certificates, prints and checks them, and issues certificates
 * signed by a CA entry. signCert drives issuing: it takes the issuer name and private key from the
 * root entry, copies the info of a certificate file, replaces validity, serial number and issuer,
 * signs with SHA256withRSA and writes the store with the new trusted entry to a file. Read helpers
 * log and return null, while the building helpers log and rethrow.
 */
package com.mideren.framework.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class Cert {
	private static Log log = LogFactory.getLog(Cert.class);

	/**
	 * Failures are logged, not thrown, so callers must check the returned store.
	 */
	public static KeyStore readKeyStore(String file, String password) {
		KeyStore ks = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ks = KeyStore.getInstance("JKS");
			ks.load(in, password.toCharArray());
		} catch (Exception e) {
			log.error(e, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.error("ERROR:" + e, e);
				}
			}
		}
		return ks;
	}

	public static Certificate readCert(String file) {
		CertificateFactory certfact = null;
		Certificate cert = null;
		FileInputStream in = null;
		try {
			certfact = CertificateFactory.getInstance("X.509");
			in = new FileInputStream(file);
			cert = certfact.generateCertificate(in);
		} catch (Exception e) {
			log.error(e, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.error("ERROR:" + e, e);
				}
			}
		}
		return cert;
	}

	public static Certificate readCert(KeyStore ks, String alias) {
		Certificate cert = null;
		try {
			// An unknown alias gives null; an unloaded store throws KeyStoreException, which is
			// caught and also gives null.
			cert = ks.getCertificate(alias);
		} catch (Exception e) {
			log.error(e, e);
		}
		return cert;
	}

	public static PrivateKey readPrivateKey(KeyStore ks, String alias,
			String aliasPassword) {
		PrivateKey prk = null;
		try {
			// A secret-key entry fails the cast; that and a wrong password are caught and give
			// null.
			prk = (PrivateKey) ks.getKey(alias, aliasPassword.toCharArray());
		} catch (Exception e) {
			log.error(e, e);
		}
		return prk;
	}

	public static PublicKey readPublicKey(Certificate cert) {
		PublicKey pbk = null;
		try {
			pbk = cert.getPublicKey();
		} catch (Exception e) {
			log.error(e, e);
		}
		return pbk;
	}

	public static String toStringCert(Certificate cert) {
		StringBuilder sb = new StringBuilder();
		sb.append("输出证书信息:\n" + cert.toString());
		if (cert instanceof X509Certificate) {
			X509Certificate x509Cert = (X509Certificate) cert;
			sb.append("\n版本号:" + x509Cert.getVersion());
			sb.append("\n序列号:"
					+ x509Cert.getSerialNumber().toString(16));
			sb.append("\n主体名：" + x509Cert.getSubjectDN());
			sb.append("\n签发者：" + x509Cert.getIssuerDN());
			sb.append("\n有效期：" + x509Cert.getNotBefore());
			sb.append("\n签名算法：" + x509Cert.getSigAlgName());
			PublicKey pbk = cert.getPublicKey();
			byte[] pkenc = pbk.getEncoded();
			sb.append("\n公钥:");
			for (int i = 0; i < pkenc.length; i++) {
				// A newline comes before bytes 0, 20, 40 and so on, and commas separate the rest.
				sb.append(i % 20 == 0 ? "\n" : ",");
				// & binds before |, so byte 0x0A becomes 0xFFFFFF0A, "ffffff0a", and substring(6)
				// leaves "0a": two hex digits, even for negative bytes.
				sb.append(Integer.toHexString(0xFF & pkenc[i] | 0xFFFFFF00)
						.substring(6));
			}
		}
		return sb.toString();
	}

	public static boolean checkValidityCert(Certificate root, Certificate cert) {
		// True only when the current time lies in the validity window and the root's public key
		// verifies the signature; a non-X509 certificate also gives false.
		boolean flag = false;
		try {
			((X509Certificate) cert).checkValidity(new Date());
			cert.verify(root.getPublicKey());
			flag = true;
		} catch (Exception e) {
			log.error("ERROR:" + e, e);
		}
		return flag;
	}

	public static void setValidityCert(X509CertInfo certInfo, int days)
			throws Exception {
		if (certInfo == null) {
			throw new NullPointerException("certInfo is null");
		}
		try {
			Date beginDate = new Date();
			// The long literal keeps the product in long arithmetic: 365 days gives 31,536,000,000
			// ms, beyond the int range.
			Date endDate = new Date(beginDate.getTime() + days * 86400000L);
			CertificateValidity cv = new CertificateValidity(beginDate, endDate);
			certInfo.set("validity", cv);
		} catch (Exception e) {
			log.error("validify cert error:" + e, e);
			throw e;
		}
	}

	public static void setSerialNumber(X509CertInfo certInfo) throws Exception {
		try {
			// Seconds since the epoch cast to int, so certificates issued within the same second
			// get the same serial number.
			int sn = (int) (System.currentTimeMillis() / 1000L);
			CertificateSerialNumber csn = new CertificateSerialNumber(sn);
			certInfo.set("serialNumber", csn);
		} catch (Exception e) {
			log.error("set serial number error:" + e, e);
			throw e;
		}
	}

	public static X509CertImpl doSignAction(X509CertInfo certInfo,
			PrivateKey caprk) throws Exception {
		X509CertImpl newCert = null;
		AlgorithmId algorithm = null;
		try {
			algorithm = AlgorithmId.get("SHA256withRSA");
			// Set in the info before X509CertImpl is built so the encoded data names
			// SHA256withRSA, the algorithm sign uses below.
			certInfo.set("algorithmID.algorithm", algorithm);
			newCert = new X509CertImpl(certInfo);
			newCert.sign(caprk, "SHA256withRSA");
		} catch (Exception e) {
			log.error("do sign action error:" + e, e);
			throw e;
		}
		return newCert;
	}

	public static void setIssuerInfo(X509CertInfo certInfo, X500Name issuer)
			throws Exception {
		try {
			// 设置签发者名称
			certInfo.set("issuer.dname", issuer);
		} catch (Exception e) {
			log.error("set issuer info error:" + e, e);
			throw e;
		}
	}

	public static void saveCertToStore(KeyStore ks, String ksPass,
			String certName, X509CertImpl newCert, String newFile)
			throws Exception {
		FileOutputStream out = null;
		try {
			// 保存到证书库
			ks.setCertificateEntry(certName, newCert);
			// The whole key store, including the added entry, is written to newFile under ksPass.
			out = new FileOutputStream(newFile);
			ks.store(out, ksPass.toCharArray());
		} catch (Exception e) {
			log.error("set issuer info error:" + e, e);
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/*
	 * ks:密钥库 
	 * ksPass:密钥库密码 
	 * root:根证书别名
	 * rootPass:根证书密钥库密码 
	 * certName:证书别名 
	 * certFile:被签发证书路径 days:证书有效天数 
	 * newFile:新证书保存位置
	 */
	public static void signCert(KeyStore ks, String ksPass,
			String root, // 签发者证书别名
			String rootPass, // 签发者证书密钥库密码
			String certName, // 证书别名
			String certFile, // 被签发证书路径
			int days, // 证书有效天数
			String newFile // 新证书保存位置
	) {
		// Steps run in order inside one try; any failure, including a NullPointerException after a
		// helper returned null, is only logged and the caller gets no signal.
		Certificate rootCert = null;
		X509CertImpl rootCertImpl = null;
		X509CertInfo rootCertInfo = null;
		Certificate signedCert = null;
		X509CertImpl signedCertImpl = null;
		X509CertInfo signedCertInfo = null;
		PrivateKey rootPrk = null;
		X500Name issuer = null;
		X509CertImpl newCert = null;
		try {
			rootCert = readCert(ks, root);
			// Re-encoding into X509CertImpl exposes the X509CertInfo whose fields are set by
			// attribute name below.
			rootCertImpl = new X509CertImpl(rootCert.getEncoded());
			rootCertInfo = (X509CertInfo) rootCertImpl
					.get("x509.info");
			// The root's subject name becomes the issuer of the new certificate.
			issuer = (X500Name) rootCertInfo.get(CertificateSubjectName.NAME + "." + CertificateSubjectName.DN_NAME);
			rootPrk = readPrivateKey(ks, root, rootPass);

			// The public key and subject name from this file are kept; only validity, serial
			// number, issuer and algorithm are replaced.
			signedCert = readCert(certFile);
			signedCertImpl = new X509CertImpl(signedCert.getEncoded());
			signedCertInfo = (X509CertInfo) signedCertImpl
					.get("x509.info");
			setValidityCert(signedCertInfo, days);
			setSerialNumber(signedCertInfo);
			setIssuerInfo(signedCertInfo, issuer);

			// Signed with the root private key, so checkValidityCert with the root certificate can
			// verify the result.
			newCert = doSignAction(signedCertInfo, rootPrk);

			saveCertToStore(ks, ksPass, certName, newCert, newFile);
		} catch (Exception e) {
			log.error("sign cert error:" + e, e);
		}
	}

}
