/*
 * Supplies JGit with a fixed passphrase and never prompts a user. Each credential request fills
 * character-array or string items with the passphrase, skips informational messages and answers
 * yes/no questions with false. Because supports accepts every item kind, other kinds are turned
 * down only inside get, which then returns false.
 */
package com.zallador.is.wpm.security.git.ssh;

import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

/**
 * Credential provider for JGit library
 *
 */
public class CustomSshCredentialsProvider extends CredentialsProvider{

	private final String passphrase;
	
	public CustomSshCredentialsProvider(String passphrase){
		this.passphrase = passphrase;
	}
	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean supports(CredentialItem... items) {
		return true;
	}

	@Override
	public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem {
		for (CredentialItem item : items) {
            if (item instanceof CredentialItem.InformationalMessage) continue;
            if (item instanceof CredentialItem.YesNoType) {
                // Questions on a host key that is unknown or has changed are answered no, so only
                // hosts in known_hosts are trusted.
                ((CredentialItem.YesNoType)item).setValue(false);
            } else if (item instanceof CredentialItem.CharArrayType) {
                // A null passphrase fails the whole request as soon as a secret is asked for, even
                // if earlier items were already filled.
                if(this.passphrase==null){
                	return false;
                }
                ((CredentialItem.CharArrayType)item).setValue(this.passphrase.toCharArray());
            } else if (item instanceof CredentialItem.StringType) {
            	if(this.passphrase==null){
                	return false;
                }
            	((CredentialItem.StringType)item).setValue(this.passphrase);
            } else return false;
        }
        // Reached only when every item was filled or skipped; an empty items array also gives
        // true.
        return true;
	}

}
