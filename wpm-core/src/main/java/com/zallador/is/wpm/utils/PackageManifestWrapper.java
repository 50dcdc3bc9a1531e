package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;

/**
 * Wraps the content of the manifest.v3 file of an IS package in a more convenient structure, i.e. {@link IDataMap}.
 *
 */
public class PackageManifestWrapper {

    private static final String TARGET_RUNTIME_KEY = "target_server_version";

    private IDataMap manifestData;

    /**
     * A missing file and an unreadable file give different message codes; both carry the absolute
     * path.
     */
    PackageManifestWrapper(final File packageManifest) throws WpmException {
        if (packageManifest.exists()) {
            try {
                final Coder coder = new XMLCoder(true);
                manifestData = new IDataMap(coder.readFromFile(packageManifest));
            } catch (IOException e) {
                throw new WpmException(WpmMsgBundle.CANNOT_READ_MANIFEST_FILE, packageManifest.getAbsolutePath());
            }
        } else {
            throw new WpmException(WpmMsgBundle.MANIFEST_FILE_DOES_NOT_EXIST, packageManifest.getAbsolutePath());
        }
    }

    /**
     * Gets the required version of the Integration Server runtime installation.
     * @return the value of the {@value #TARGET_RUNTIME_KEY} {@link String}, {@code null} if not found.
     */
    public String getRequiredRuntimeVersion() {
        // Null when the key is absent. A value that is not a String throws ClassCastException.
        return (String) manifestData.get(TARGET_RUNTIME_KEY);
    }
}
