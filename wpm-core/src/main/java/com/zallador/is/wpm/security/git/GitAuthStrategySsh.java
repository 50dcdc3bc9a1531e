package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.impl.git.WpmGitManager;
import com.zallador.is.wpm.security.WpmAuthException;
import com.zallador.is.wpm.security.git.ssh.CustomSshCredentialsProvider;
import com.zallador.is.wpm.security.git.ssh.CustomSshSessionFactory;
import com.zallador.is.wpm.utils.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;

/**
 * SSH private key authentication
 */
public class GitAuthStrategySsh
  implements GitAuthStrategy
{
  /** Private key file */
  private File privKeyFile = null;
  
  /** Private key passphrase */
  private String passPhrase = null;

  /** Uses the bundled WPM client key when no private key file is given */
  public GitAuthStrategySsh(File privateKeyFile, String passPhrase) throws WpmAuthException
  {
    // A null key file falls back to the bundled client key, which throws WpmAuthException if that
    // key cannot be found.
    if (privateKeyFile == null) {
      this.privKeyFile = getWpmClientPrivateKey();
    }
    else {
      this.privKeyFile = privateKeyFile;
    }
    
    // The message shows "no path provided" whenever the fallback key was used, even though a
    // fallback path existed.
    if (!privKeyFile.exists()) {
      throw new WpmAuthException(String.
          format("%s does not exist", privateKeyFile == null ?
              "no path provided" : privateKeyFile.getAbsolutePath()));
    }
    
    this.passPhrase = passPhrase;
  }



  /**************************************************************************
   * @return {@link AuthStrategyType#SSH_KEY}
   **************************************************************************/
  @Override
  public AuthStrategyType getType()
  {
    return AuthStrategyType.SSH_KEY;
  }


  /**************************************************************************
   * @return Callback that configures SSH transports; HTTP transports are left as is
   **************************************************************************/
  @Override
  public TransportConfigCallback getTransportConfigCallback()
  {
    TransportConfigCallback tc = new TransportConfigCallback() {
      @Override
      public void configure(Transport transport) {
        // Only SSH transports are configured; HTTP, local and other transports are left alone.
        if (!(transport instanceof SshTransport)) return;
        
        SshTransport sshTransport = (SshTransport)transport;
        // A new credentials provider and session factory are created for each transport, both
        // built from the same key and passphrase.
        sshTransport.setCredentialsProvider(new CustomSshCredentialsProvider(passPhrase));
        
        SshSessionFactory sshFactory =
            new CustomSshSessionFactory(privKeyFile.getAbsolutePath());
        sshTransport.setSshSessionFactory(sshFactory);
      }
    };
    
    return tc;
  }
  

  /**************************************************************************
   * Looks up the WPM client private key next to the working directory,
   * falling back to the key bundled in the jar.
   * @return The private key file
   * @throws WpmAuthException Thrown when the key cannot be found
   **************************************************************************/
  public static File getWpmClientPrivateKey()
    throws WpmAuthException
  {
    String keyPath;
    
    // Windows and other systems use different key file names under /ssh.
    if (SystemUtils.isWindows()) {
      keyPath = "wpm_win-id_rsa";
    } else {
      keyPath = "wpm_lnx-id_rsa";
    }
    
    String location = String.format("/ssh/%s", keyPath);
    
    File cwd = new File(System.getProperty("user.dir"));
    // The key is looked up first in <parent of user.dir>/ssh/<name>; the leading '/' in location
    // is joined onto the parent as a child path.
    File keyFile = new File(cwd.getParent(), location);
    
    if (!keyFile.exists()) {
      URL u = WpmGitManager.class.getResource(location);
      
      if ( u == null) {
        throw new WpmAuthException(String.format("%s is missing from jar.", location));
      }
      
      try {
        // A resource on the file system is used in place; one packed inside a jar is copied to a
        // temporary file that only its owner can read.
        if ("file".equals(u.getProtocol())) {
          keyFile = new File(u.toURI());
        } else {
          keyFile = Files.createTempFile("wpm", "-id_rsa").toFile();
          keyFile.deleteOnExit();
          try (InputStream in = u.openStream()) {
            Files.copy(in, keyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
      catch (Exception e) {
        throw new WpmAuthException(String.
            format("There was an error getting a file at location %s. Details: %s",
                u.toString(), e.getMessage()));
      }

      if (!keyFile.exists()) {
        throw new WpmAuthException(String.format("Cannot find %s", location));
      }
    }
    
    return keyFile;
  }
}
