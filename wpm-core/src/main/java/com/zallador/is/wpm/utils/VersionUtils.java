package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.wm.util.VersionComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Utility class providing check of runtime version.
 *
 */
public final class VersionUtils {

    private VersionUtils() {}

    /**
     * Returns the largest version (in case of existing version). Otherwise, try with main / master.
     * Otherwise, return null.
     *
     * @param versions The versions to search into.
     * @return A max version or main/master or null.
     */
    public static String getMaxVersionOrMain(List<String> versions) {
        // A numeric version wins even when main or master is also in the list.
        final String maxVersion = getMaxVersion(versions);
        if (maxVersion != null) {
            return maxVersion;
        }
        // main and master match in any casing; the first one in list order is returned. An empty
        // list gives null.
        return versions.stream()
                .filter(version -> "main".equalsIgnoreCase(version) || "master".equalsIgnoreCase(version))
                .findFirst().orElse(null);
    }

    /**
     * Returns the largest of the names that are version numbers (digits separated by dots).
     *
     * @param versions The versions to search into.
     * @return A max version or null.
     */
    public static String getMaxVersion(List<String> versions) {
        // Only names that are entirely digits and dots take part. "1.10.2" does; "v1.2" and
        // "1.2-rc" do not.
        return versions.stream()
                .filter(version -> version.matches("\\d+(\\.\\d+)*"))
                .sorted(VersionUtils::isVersionHigher)
                .findFirst().orElse(null);
    }

    /**
     * Returns 1 when incomingVersion is higher, -1 when it is lower and 0 when they are equal. A
     * null or empty argument on either side gives 1.
     */
    public static int isVersionHigher(final String existingVersion, final String incomingVersion) {
        if (existingVersion == null || incomingVersion == null || "".equals(existingVersion) || "".equals(incomingVersion)) {
            return 1;
        }

        final String[] existingVersions = getVersion(existingVersion);
        final String[] incomingVersions = getVersion(incomingVersion);
        // A version made only of dots has no parts and is treated like an empty one.
        if (existingVersions.length == 0 || incomingVersions.length == 0) {
            return 1;
        }

        for (int i = 0; i < Math.min(existingVersions.length, incomingVersions.length); i++) {
            // A part that fails to parse counts as -1, below every number. This covers non-digit
            // parts and values past Integer.MAX_VALUE, so "1.x" ranks below "1.0".
            int incomingComponent = -1;
            int existingComponent = -1;
            try {
                incomingComponent = Integer.parseInt(incomingVersions[i]);
            } catch (final NumberFormatException e) { //NOSONAR
            }
            try {
                existingComponent = Integer.parseInt(existingVersions[i]);
            } catch (final NumberFormatException e) { //NOSONAR
            }
            if (incomingComponent > existingComponent) {
                return 1;
            }
            if (incomingComponent < existingComponent) {
                return -1;
            }
        }
        // Equal parts: the version with more parts is the higher one, and equal versions compare as 0.
        return Integer.compare(incomingVersions.length, existingVersions.length);
    }

    /**
     * Check the package metadata for indication of target runtime, validate against target instance.
     *
     * @param isLibFolder The Integration Server lib folder to retrieve the version from.
     * @param packageFolder The folder that holds the different the package
     * @return An OUT message with a message explaining the result or ERR message if the version is not adequate.
     */
    public static IMessage verifyDestinationRuntimeVersion(final File isLibFolder, final File packageFolder) { //NOSONAR
        // This empty OUT message is returned only when an exception was caught and logged below.
        IMessage result = new Messages(MessageType.OUT);
        try {
            final PackageManifestWrapper manifestWrapper = new PackageManifestWrapper(new File(packageFolder, "manifest.v3")); //NOSONAR
            final String requestedVersion = manifestWrapper.getRequiredRuntimeVersion();

            if (requestedVersion == null) {
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "VersionUtils: package does not specify a required target runtime version. Proceeding.");
                // A package without a required version is accepted.
                return new Messages(MessageType.OUT, LogUtils.getString(WpmMsgBundle.NO_TARGET_RUNTIME_IN_PACKAGE));
            }

            LogUtils.logTrace(WpmMsgBundle.DEBUG, "VersionUtils: requested runtime version in the package manifest is " + requestedVersion);

            // Null when the jar is missing or its manifest has no such attribute.
            final String targetBuildVersion = getImplementationVersion(isLibFolder);
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "VersionUtils: target runtime version is " + targetBuildVersion);

            final VersionComparator vCompare = new VersionComparator();
            // ERR only when the comparator ranks the requested version above the installed one; an
            // equal or lower request passes.
            if (vCompare.compare(requestedVersion, targetBuildVersion) > 0) {
                return new Messages(MessageType.ERR, LogUtils.getString(WpmMsgBundle.LOWER_DESTINATION_RUNTIME_VERSION, new Object[] {requestedVersion, targetBuildVersion}));
            } else {
                return new Messages(MessageType.OUT, LogUtils.getString(WpmMsgBundle.DESTINATION_RUNTIME_VERSION_OK, new Object[] {requestedVersion, targetBuildVersion}));
            }
        } catch (IOException | WpmException e) {
            LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.CRITICAL, e);
        }
        return result;
    }

    private static String getImplementationVersion(final File isLibDir) throws IOException {
        final File wsServerJar = new File(isLibDir, "wm-isserver.jar"); //NOSONAR
        if (wsServerJar.exists()) {
            try (final JarInputStream jarStream = new JarInputStream(new FileInputStream(wsServerJar))) {
                final Manifest mani = jarStream.getManifest();
                final Attributes attrs = mani.getMainAttributes();
                // Read from the jar manifest's main section; null if absent.
                return attrs.getValue("Implementation-Version");
            }
        }
        return null;
    }

    private static String[] getVersion(final String version) {
        // Empty parts are skipped, so "1..2" splits into ["1", "2"], the same as "1.2".
        final StringTokenizer st = new StringTokenizer(version, ".");
        final List<String> versions = new ArrayList<>();
        while (st.hasMoreTokens()) {
            versions.add(st.nextToken());
        }
        return versions.toArray(new String[0]);
    }
}
