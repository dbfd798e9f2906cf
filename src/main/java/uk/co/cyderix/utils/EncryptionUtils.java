package uk.co.cyderix.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * One shared instance. Encrypts the values of the feed-service config (JDisc.xivelyConfigProperties)
 * for JDisc.saveProperties to store, decrypts them again when the file is read back, and
 * calculates the HMAC used as a device activation code.
 *
 * Each value is AES-GCM encrypted with a fresh 12-byte IV and stored as Base64 of IV + cipher
 * text. The keys stay readable. The AES key is derived here with PBKDF2, so only this class can
 * read the values back.
 */
public class EncryptionUtils
{
	protected static boolean debug = false;

	private static EncryptionUtils instance = null;

	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH_BITS = 128;

	// what the AES key is derived from
	private static final char[] KEY_PASSWORD = "uk.co.cyderix.utils.EncryptionUtils config values".toCharArray();
	private static final byte[] KEY_SALT = { 0x4c, 0x47, 0x2d, 0x58, 0x69, 0x76, 0x65, 0x6c, 0x79, 0x43, 0x6f, 0x6e, 0x66, 0x69, 0x67, 0x31 };
	private static final int KEY_ITERATIONS = 65536;
	private static final int KEY_LENGTH_BITS = 128;

	private SecretKeySpec secretKey;
	private SecureRandom random = new SecureRandom();

	private EncryptionUtils()
	{
		try
		{
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			byte[] keyBytes = factory.generateSecret(new PBEKeySpec(KEY_PASSWORD, KEY_SALT, KEY_ITERATIONS, KEY_LENGTH_BITS)).getEncoded();
			secretKey = new SecretKeySpec(keyBytes, "AES");
		}
		catch (GeneralSecurityException e)
		{
			// PBKDF2WithHmacSHA256 is in every Java 8+ runtime, so this is not expected
			throw new IllegalStateException("EncryptionUtils cannot derive its key: " + e.getMessage(), e);
		}
	}

	public static synchronized EncryptionUtils getInstance()
	{
		if (instance == null)
			instance = new EncryptionUtils();
		return instance;
	}

	/**
	 * Returns a copy of JDisc.xivelyConfigProperties with every value encrypted and the same keys.
	 */
	public Properties encryptProperties() throws IOException
	{
		Properties encrypted = new Properties();

		for (String key : JDisc.xivelyConfigProperties.stringPropertyNames())
		{
			try
			{
				byte[] iv = new byte[IV_LENGTH];
				random.nextBytes(iv);
				Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
				byte[] cipherText = cipher.doFinal(JDisc.xivelyConfigProperties.getProperty(key).getBytes("UTF-8"));

				ByteBuffer stored = ByteBuffer.allocate(iv.length + cipherText.length);
				stored.put(iv).put(cipherText);
				encrypted.setProperty(key, Base64.getEncoder().encodeToString(stored.array()));
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException("Cannot encrypt the value of " + key + ": " + e.getMessage(), e);
			}
		}
		if (debug) System.out.println("EncryptionUtils encrypted " + encrypted.size() + " values");
		return encrypted;
	}

	/**
	 * Returns a copy of encryptedProperties with every value decrypted. A value that was not
	 * written by encryptProperties, or was altered, throws IOException.
	 */
	public Properties decryptProperties(Properties encryptedProperties) throws IOException
	{
		Properties decrypted = new Properties();

		for (String key : encryptedProperties.stringPropertyNames())
		{
			try
			{
				byte[] stored = Base64.getDecoder().decode(encryptedProperties.getProperty(key));
				Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BITS, stored, 0, IV_LENGTH));
				byte[] plainText = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
				decrypted.setProperty(key, new String(plainText, "UTF-8"));
			}
			catch (IllegalArgumentException e)
			{
				// not Base64, or shorter than an IV
				throw new IOException("The value of " + key + " is not encrypted: " + e.getMessage(), e);
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException("Cannot decrypt the value of " + key + ": " + e.getMessage(), e);
			}
		}
		if (debug) System.out.println("EncryptionUtils decrypted " + decrypted.size() + " values");
		return decrypted;
	}

	/**
	 * HMAC-SHA1 (RFC 2104) of data, returned as lower-case hex. key is the secret written as hex
	 * (as the feed service issues its product secrets); it is used as the bytes it stands for.
	 * data is taken as UTF-8.
	 */
	public String calculateRFC2104HMAC(String data, String key)
			throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, UnsupportedEncodingException
	{
		SecretKeySpec signingKey;
		try
		{
			signingKey = new SecretKeySpec(HexFormat.of().parseHex(key), HMAC_SHA1_ALGORITHM);
		}
		catch (IllegalArgumentException e)
		{
			// not hex, or empty
			throw new InvalidKeyException("HMAC key is not usable: " + e.getMessage());
		}

		Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));

		return HexFormat.of().formatHex(rawHmac);
	}
}
