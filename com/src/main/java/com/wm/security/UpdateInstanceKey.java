/*
 * Writes the hash of Administrator plus the password, and a Yes/No change-on-login flag, into two
 * files in the directory named by the first argument. A blank password or one still holding its
 * ${...} placeholder skips the hash file, and an unreplaced flag placeholder skips the flag file.
 */
package com.wm.security;

import com.wm.util.EncUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateInstanceKey {
	
	
	public static void main(String[] args) {
			
		String saveDirectory = args[0];
		String adminPass = args[1];
		String changeOnLogin = args[2];
		
		// TRUE or yes give Yes, anything else gives No, and a value holding the placeholder is
		// kept, so no flag file is written.
		if("true".equalsIgnoreCase(changeOnLogin) || "Yes".equalsIgnoreCase(changeOnLogin)) {
			changeOnLogin = "Yes";
		} else if (!changeOnLogin.contains("${admin.changeOnLogin}")){
			changeOnLogin = "No";
		}

		try{
			
			String passHash = PasswordUtil.getPasswordHash_v2("Administrator" + adminPass, EncUtil.getNetEncoding());
			
			if (adminPass != null && adminPass.trim().length() > 0 && !adminPass.contains("${admin.password}")){			
				Files.write(Paths.get(saveDirectory,"installerKeyFile"), passHash.getBytes());
			}
			if (changeOnLogin != null && changeOnLogin.trim().length() > 0 && !changeOnLogin.contains("${admin.changeOnLogin}")){			
				Files.write(Paths.get(saveDirectory,"changeFlagFile"), changeOnLogin.getBytes());			
			}
					
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
		
	}	
}
