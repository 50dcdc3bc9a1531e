package com.wm.security;

import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordUtil {

	public static final String ALGORITHM_SHA256 = "SHA-256";
	public static final String ALGORITHM_SHA384 = "SHA-384";
	public static final String ALGORITHM_SHA512 = "SHA-512";
	/**
	 * Algorithm used as the PRF (Pseudo-Random-Function) for the password key.
	 */
	public static final String PBKDF2_PRF = "PBKDF2WithHmacSHA256";
	public static final String HASH_STR_256_v1 = "{sha-256}";
	public static final String HASH_STR_256_v2 = "{sha-256_v2}";
	public static final String PBKDF2_PRF_HMACSHA256 = "{PBKDF2-HmacSHA256}";
	public static final String HASH_STR_256_CURRENT = HASH_STR_256_v2;
	public static final String ENCODING_UTF8 = "UTF8";

	private static final byte[] SAG = "SAG".getBytes();
	private static final String PW_SAG = "SAG";
	private static final int SALT_LENGTH_EIGHT = 8;
	/**
	 * This parameter will specify no. of times the password string should be hashed <br/>
	 * Valid values are from 1 to 10000. Default is 1000
	 */
	private static final String PROP_ITERATION = "watt.server.auth.password.hashIterations";
	
	/**
	 * This parameter will specify how many times the PRF (Pseudo-Random-Function)
	 * and password string should be hashed <br/>
	 * Valid value is any positive integer value. Default is 600000
	 */
	private static final String WORK_FACTOR = "watt.server.auth.password.workFactor";
	
	/**
	 * Enables FIPS mode (default false). When true, the work factor used
	 * to generate the PasswordKey must be at least 600000
	 */
	private static final String FIPS_MODE = "watt.security.fips.mode";
	private static int hashIterations = 1000; 
	static
	{
		// Values above 10000 are clamped to 10000; non-positive values are handled by
		// getPositiveIntProperty with a default of 1000.
		hashIterations = Config.getPositiveIntProperty(1000, PROP_ITERATION);
		if(hashIterations>10000)
		{
			JournalLogger.log(9999,12,1,"watt.server.auth.password.hashIterations cannot be more than 10000. Resetting to 10000");
			hashIterations = 10000;
		}		
	}
	private static int workFactor = 600000; 
	private static boolean fipsMode = false;
	
	static
	{
		workFactor = Config.getPositiveIntProperty(600000, WORK_FACTOR);
		fipsMode = Config.getBooleanProperty(false, FIPS_MODE);
		// In FIPS mode the work factor is raised to at least 600000, even if the configured value
		// is lower.
		if(fipsMode && workFactor<600000)
		{
			JournalLogger.log(9999,12,1,"watt.server.auth.password.workFactor cannot be less than 600000, if fips mode is enabled. Resetting to minimum required value");
			workFactor = 600000;
		}
	}
	
	/**
	 * <p>Whether a password string prefix is supported or not</p>
	 * @param passString, this is prefixed by the algorithm being used for encryption
	 * @return boolean value
	 */
	public static boolean isPasswordSupported(String passString)
	{
		// Supported prefixes are {sha-256_v2}, {sha-256} and {PBKDF2-HmacSHA256}; a null string
		// throws NullPointerException.
		if(passString.startsWith(HASH_STR_256_v2) || passString.startsWith(HASH_STR_256_v1) || passString.startsWith(PBKDF2_PRF_HMACSHA256)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * <p>Method to generate a secure random salt of the given  number of bytes</p>
	 * @param numberOfBytes
	 * @return byte[]
	 */
	public static byte[] getSecureSalt(int numberOfBytes)
	{
		SecureRandom random = new SecureRandom();
		byte[] newSalt = new byte[numberOfBytes];
       	random.nextBytes(newSalt);
       	return newSalt;
	}
	
	/**
	 * <p>Method to generate a random salt of the given  number of bytes</p>
	 * @param numberOfBytes
	 * @return byte[]
	 */
	public static byte[] getSalt(int numberOfBytes)
	{
		SecureRandom random = new SecureRandom();
		byte[] newSalt = new byte[numberOfBytes];
       	random.nextBytes(newSalt);
       	return newSalt;
	}
	
	/**
	 * <p>Method to generate the {sha-256_v2} version of password hash</p>
	 * @param password
	 * @param encoding
	 * @param fipsProvider
	 * @return String
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 */
	public static String getPasswordHash(String password, String encoding, String fipsProvider) throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException
	{		
		String passHash;
		// A null or empty password yields null, not a hash.
		if(password==null || password.equals("")) return null;		
		if(encoding==null)
		{
			encoding = ENCODING_UTF8;
		}
		byte[] salt = PasswordUtil.getSecureSalt(SALT_LENGTH_EIGHT);
		byte[] output = PasswordUtil.getSaltedDigest(PasswordUtil.getBytes(password, encoding), salt, fipsProvider, PasswordUtil.hashIterations);
		byte[] padedIterations = PasswordUtil.getPadedIterations(PasswordUtil.hashIterations);
		// Layout is digest (32 bytes) + salt (8) + iterations as 5 ASCII digits (for example
		// "01000"), so 45 bytes before Base64.
		byte[] hashed = new byte[output.length + salt.length + padedIterations.length];		
		System.arraycopy(output, 0, hashed, 0, output.length);
		System.arraycopy(salt, 0, hashed, output.length, salt.length);
		System.arraycopy(padedIterations, 0, hashed, output.length + salt.length, padedIterations.length);
		// New {sha-256_v2} hashes use the current hashIterations, and that count is stored inside
		// the hash.
		passHash = HASH_STR_256_v2 + new String(Base64.encode(hashed));
		return passHash;
		
	}
	
	/**
	 * <p>Method to generate the {PBKDF2-HmacSHA256} version of password hash</p>
	 * <p>This method is similar to PasswordUtil#getPasswordHash_v2(String password, String encoding, byte[] salt),
	 * except that salt will be generated by this method
	 * @param password
	 * @param encoding
	 * @return String
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static String getPasswordHash_v2(String password, String encoding) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		byte[] secureSalt = PasswordUtil.getSecureSalt(SALT_LENGTH_EIGHT);
		return getPasswordHash_v2(password, encoding, secureSalt);
	}
	/**
	 * <p>Method to generate the {PBKDF2-HmacSHA256} version of password hash</p>
	 * @param password
	 * @param encoding
	 * @param salt
	 * @return String
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static String getPasswordHash_v2(String password, String encoding, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException
	{		
		
		if(password==null || password.equals("")) return null;		
		if(encoding==null)
		{
			encoding = ENCODING_UTF8;
		}
		if(salt==null)
		{
			JournalLogger.log(9999,12,3,"Salt is not set. Generating a new salt");
			salt = PasswordUtil.getSecureSalt(SALT_LENGTH_EIGHT);
		}
		// "SAG" is added to the end of the password before key derivation; checkPassword_v2 has to
		// build the same input.
		char[] pwIn = new char[password.toCharArray().length + PW_SAG.toCharArray().length];
		System.arraycopy(password.toCharArray(), 0, pwIn, 0, password.toCharArray().length);
		System.arraycopy(PW_SAG.toCharArray(), 0, pwIn, password.toCharArray().length, PW_SAG.toCharArray().length);
        byte[] passwordKey =  PasswordUtil.getPasswordKey(pwIn, encoding, salt);
        // Layout is a 32-byte derived key + 8-byte salt, so 40 bytes before Base64; the work
        // factor is not stored.
        byte[] passwordHash = new byte[passwordKey.length + salt.length];
        System.arraycopy(passwordKey, 0, passwordHash, 0, passwordKey.length);
        System.arraycopy(salt, 0, passwordHash, passwordKey.length, salt.length);
		return PBKDF2_PRF_HMACSHA256 + new String(Base64.encode(passwordHash));
		
	}
	
	/**
	 * <p>Method to get the PasswordKey part of {@link PasswordUtil#getPasswordHash_v2(String, String) getPasswordHash_v2()}.
	 * <br/>This uses the configured work factor as the no. of iterations
	 * <br/>This also uses PBKDF2_PRF as the PRF
	 * @param password
	 * @param encoding
	 * @param salt
	 * @return byte[]
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static byte[] getPasswordKey(char[] password, String encoding, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException
	{	
		if(password.length==0) return null;
        // The iteration count comes from the current work factor, so changing it makes older
        // {PBKDF2-HmacSHA256} hashes fail to verify.
        KeySpec spec = new PBEKeySpec(password, salt, workFactor, 256);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(PBKDF2_PRF);        
        return secretKeyFactory.generateSecret(spec).getEncoded();
		
	}
	
	/**
	 * <p>Checks whether guessed string matches the stored hashed string</p>
	 * <br/>Decides and then calls suitable checkPassword version between
	 * <br/>{@link PasswordUtil#checkPassword_v1(String, String, String, String) checkPassword_v1()} and {@link PasswordUtil#checkPassword_v2(String, String, String) checkPassword_v2()}
	 * @param guess
	 * @param hashedString
	 * @param encoding
	 * @param fipsProvider
	 * @return boolean depending on the result of the comparison method used
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeySpecException 
	 */
	public static boolean checkPassword(String guess, String hashedString, String encoding, String fipsProvider) throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException, InvalidKeySpecException
	{
		if(hashedString==null)return false;
		if(hashedString.startsWith(HASH_STR_256_v2))
		{
			JournalLogger.log(9999,12,3,"Password stored as weak hash. Consider updating password to migrate to a stronger hash.");
			if(encoding==null)
			{
				encoding = ENCODING_UTF8;
			}
			// The prefix length is measured in bytes; the prefixes are ASCII, so this equals the
			// character count.
			String passString2 = hashedString.substring(HASH_STR_256_v2.getBytes().length);
			byte[] base64pass = getBytes(passString2, encoding);
			byte[] pass = Base64.decode(base64pass);
			byte[] salt = new byte[SALT_LENGTH_EIGHT];
			byte[] padedIterations = new byte[5];
			// The stored hash is split from its end: the last 5 bytes are the iteration count, the
			// 8 bytes before them are the salt, and the rest is the digest.
			byte[] digest = new byte[pass.length-SALT_LENGTH_EIGHT-padedIterations.length];
			System.arraycopy(pass, pass.length-padedIterations.length, padedIterations, 0, padedIterations.length);
			System.arraycopy(pass, pass.length-SALT_LENGTH_EIGHT-padedIterations.length, salt, 0, salt.length);
			System.arraycopy(pass, 0, digest, 0, pass.length-SALT_LENGTH_EIGHT-padedIterations.length);
			// The iteration count is read back from the hash, so old hashes still verify after
			// hashIterations changes.
			int iterations = Integer.valueOf(new String(padedIterations)).intValue();
			byte[] newDigest = PasswordUtil.getSaltedDigest(PasswordUtil.getBytes(guess, encoding), salt, fipsProvider, iterations);
			return MessageDigest.isEqual(digest, newDigest);
		}
		else if(hashedString.startsWith(HASH_STR_256_v1))
		{
			JournalLogger.log(9999,12,3,"Password stored as weak hash. Consider updating password to migrate to a stronger hash.");
			return checkPassword_v1(guess, hashedString, encoding, fipsProvider);
		}
		else if(hashedString.startsWith(PBKDF2_PRF_HMACSHA256)) {
			return checkPassword_v2(guess, hashedString, encoding);
		}else {
			return false;
		}
	}
	
	/**
	 * <p>Checks whether guessed string matches the stored hashed string in the old format {sha-256}</p>
	 * @param guess
	 * @param hashedString
	 * @param encoding
	 * @param fipsProvider
	 * @return boolean
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 */
	public static boolean checkPassword_v1(String guess, String hashedString, String encoding, String fipsProvider) throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException
	{
		if(hashedString==null)return false;
		if(hashedString.startsWith(PasswordUtil.HASH_STR_256_v1))
		{
			if(encoding==null)
			{
				encoding = PasswordUtil.ENCODING_UTF8;
			}
			String passString2 = hashedString.substring(PasswordUtil.HASH_STR_256_v1.getBytes().length);
			byte[] base64pass = PasswordUtil.getBytes(passString2, encoding);
			byte[] pass = Base64.decode(base64pass);
			byte[] salt = new byte[SALT_LENGTH_EIGHT];
			byte[] digest = new byte[pass.length-SALT_LENGTH_EIGHT];
			System.arraycopy(pass, pass.length-SALT_LENGTH_EIGHT, salt, 0, salt.length);
			System.arraycopy(pass, 0, digest, 0, pass.length-SALT_LENGTH_EIGHT);
			// The {sha-256} format has no stored count, so it always uses 1000 iterations.
			byte[] newDigest = PasswordUtil.getSaltedDigest(PasswordUtil.getBytes(guess, encoding), salt, fipsProvider, 1000);
			return MessageDigest.isEqual(digest, newDigest);
		}
		return false;
	}
	
	private static byte[] getBytes(String stringVal, String encoding) throws UnsupportedEncodingException
	{
		if(stringVal==null)return null;
		if(encoding==null){
			return stringVal.getBytes();
		}
		else{
			return stringVal.getBytes(encoding);
		}		
	}
	
	private static byte[] getSaltedDigest(byte[] pass, byte[] salt, String fipsProvider, int iterations) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		if(pass==null)return null;
		// The digest input is password bytes + "SAG" bytes + salt.
		byte[] input = new byte[pass.length + SAG.length + salt.length];
		System.arraycopy(pass, 0, input, 0, pass.length);
		System.arraycopy(SAG, 0, input, pass.length, SAG.length);
		System.arraycopy(salt, 0, input, pass.length+SAG.length, salt.length);
        return PasswordUtil.getDigest(input, iterations, ALGORITHM_SHA256, fipsProvider);
	}
	
	private static byte[] getDigest(byte[] input, int iterations, String algorithm, String fipsProvider) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		if(input==null)return null;
		MessageDigest digest = null;
		if(fipsProvider==null || fipsProvider.equals("")){
			digest = MessageDigest.getInstance(algorithm);
		}
		else{
			digest = MessageDigest.getInstance(algorithm, fipsProvider);
		}
		byte[] output = null;
		output = digest.digest(input);
		// The first digest is always applied, so n iterations give n+1 SHA-256 passes in total.
		if(iterations<=0)return output;
		for (int i=0;i<iterations;i++){
        	output = digest.digest(output);
		}
		return output;
	}
	
	// Zero-pads the iteration count to five digits.
	private static byte[] getPadedIterations(int iterations)
	{
		if(iterations>10000)
		{
			iterations = 10000;
		}
		String[] pad = {"","0","00","000","0000","00000"};
		String value = String.valueOf(iterations);
		// Iteration counts are at most 10000, so the value has 1 to 5 digits and pad[5-length] is
		// valid; for example 1000 becomes "01000".
		StringBuilder sb = new StringBuilder(pad[5-value.length()]);
		return sb.append(value).toString().getBytes();		
	}
	
	/**
	 * <p>Checks whether guessed string matches the stored hashed string in the format {PBKDF2-HmacSHA256}</p>
	 * @param userPassword
	 * @param hashedPwString
	 * @param encoding
	 * @return boolean
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static boolean checkPassword_v2(String userPassword, String hashedPwString, String encoding) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException{
		if(hashedPwString==null)return false;
		if(encoding==null)
		{
			encoding = PasswordUtil.ENCODING_UTF8;
		}
		String hashedPassword = hashedPwString.substring(PBKDF2_PRF_HMACSHA256.getBytes().length);
		byte[] base64Password = getBytes(hashedPassword, encoding);
		byte[] password = Base64.decode(base64Password);
		byte[] salt = new byte[SALT_LENGTH_EIGHT];		
		// The salt is the last 8 bytes, and everything before it is the derived key.
		byte[] digest = new byte[password.length-SALT_LENGTH_EIGHT];
		System.arraycopy(password, password.length-SALT_LENGTH_EIGHT, salt, 0, salt.length);
		System.arraycopy(password, 0, digest, 0, password.length-SALT_LENGTH_EIGHT);
		// An empty or null guess is rejected only after the stored hash has been decoded, so a
		// malformed hash can still throw here.
		if(userPassword==null || userPassword.equals("")) return false;		
	
		char[] pwIn = new char[userPassword.toCharArray().length + PW_SAG.toCharArray().length];
		System.arraycopy(userPassword.toCharArray(), 0, pwIn, 0, userPassword.toCharArray().length);
		System.arraycopy(PW_SAG.toCharArray(), 0, pwIn, userPassword.toCharArray().length, PW_SAG.toCharArray().length);       
        byte[] newDigest =  getPasswordKey(pwIn, encoding, salt);        
        return MessageDigest.isEqual(digest, newDigest);		
	}	
		
}
