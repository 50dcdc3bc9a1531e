/*
 * Checks after the handshake that the server's certificate names the expected host, through its
 * DNS or IP subject alternative names or, lacking those, its subject CN.
 */
package com.wm.ext.jsse;

import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Checks on TLS peers beyond the handshake.
 */
public class JSSEUtils {

    private JSSEUtils() {
    }

    /**
     * @throws SSLPeerUnverifiedException unless the peer certificate's DNS or IP subject
     *         alternative names (or its CN, when it has none) hold the host, ignoring case
     */
    public static void extendedCertificateValidations(Socket sslSocket, String host) throws Exception {
        // Index 0 is the peer's own certificate; the rest of the array is its chain.
        X509Certificate cert = (X509Certificate) ((SSLSocket) sslSocket).getSession().getPeerCertificates()[0];
        Collection<List<?>> alternatives = cert.getSubjectAlternativeNames();
        boolean hasNames = false;
        if (alternatives != null) {
            for (List<?> name : alternatives) {
                int type = (Integer) name.get(0);
                // In an X.509 GeneralName, 2 is dNSName and 7 is iPAddress; other kinds such as
                // email are skipped and do not count as names.
                if (type == 2 || type == 7) {
                    hasNames = true;
                    // Whole-string comparison, so a wildcard entry matches only a host spelled
                    // with the same asterisk.
                    if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                        return;
                    }
                }
            }
        }
        // The CN is read only when no DNS or IP name exists, so a certificate whose names all miss
        // the host fails even if its CN matches.
        if (!hasNames) {
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType()) && host.equalsIgnoreCase(String.valueOf(rdn.getValue()))) {
                    return;
                }
            }
        }
        throw new SSLPeerUnverifiedException("The certificate of the server does not name " + host);
    }
}
