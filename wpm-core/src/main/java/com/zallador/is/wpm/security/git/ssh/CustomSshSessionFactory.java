package com.zallador.is.wpm.security.git.ssh;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.transport.sshd.SshdSessionFactory;

/**
 * SSH session factory for JGit that authenticates with one private key file. Passphrase and
 * unknown-host questions go to the transport's credentials provider.
 */
public class CustomSshSessionFactory extends SshdSessionFactory {

	private final String privateKeyPath;

	public CustomSshSessionFactory(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath;
	}

	@Override
	protected List<Path> getDefaultIdentities(File sshDir) {
		// The sshDir argument is ignored, so default keys in the user's SSH directory are never
		// tried. Only this path is offered.
		return Collections.singletonList(Paths.get(privateKeyPath));
	}
}
