/*
 * Decrypts the Base64 password given as the first argument with a key from an environment
 * variable. It then hashes Administrator plus the plain password and writes the hash and a
 * change-on-login flag into the conf directory that sits next to the working directory. A missing
 * variable leaves decryptKey null, so the call throws inside the try and the process exits with
 * status 1.
 */
package com.wm.security;

import com.zallador.installer.security.AESGCMDecrypt;
import com.wm.util.EncUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

public class installerKey {
	public static void main(String[] args) {
			
		String encryptedPassword = args[0];
		String flag = args[1];
		String decryptKeySystemVariable = "ADMIN_PASSWORD_DECRYPT_KEY";
		String decryptKey = System.getenv(decryptKeySystemVariable);
		AESGCMDecrypt d = new AESGCMDecrypt();
		try{
			String plainTextPass = new String(d.decryptBase64EncodedData(encryptedPassword.getBytes(),decryptKey.getBytes()));
			String passHash = PasswordUtil.getPasswordHash_v2("Administrator" + plainTextPass, EncUtil.getNetEncoding());
			String workingDirectory = System.getProperty("user.dir");
			System.out.println("working directory is : " + workingDirectory);
			// Only conf itself is created, because Files.createDirectory does not create parent
			// directories.
			boolean isConfExist = Files.exists(Paths.get(workingDirectory, "..", "conf"));
			if (!isConfExist) {
				Files.createDirectory(Paths.get(workingDirectory, "..", "conf"));
			}
			Files.write(Paths.get(workingDirectory, "..", "conf", "installerKeyFile"), passHash.getBytes());
			// Any flag other than true, ignoring case, writes No, and both files are overwritten
			// if they already exist.
			if ("true".equalsIgnoreCase(flag)) {
				Files.write(Paths.get(workingDirectory, "..", "conf", "changeFlagFile"), "Yes".getBytes());
			} else {
				Files.write(Paths.get(workingDirectory, "..", "conf", "changeFlagFile"), "No".getBytes());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
		
	}
}
