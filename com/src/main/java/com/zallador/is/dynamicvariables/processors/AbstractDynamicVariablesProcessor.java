/*
 * Base class for processors that apply dynamic variables to configuration data. The constructor
 * takes the shared manager and encryptor from DynamicVariablesManagerHolder. processVariable asks
 * the manager whether a value holds a dynamic variable and, if so, resolves it. The password and
 * passphrase helpers ask the encryptor for new handles, using an infix that subclasses supply.
 * Templates are read from the classpath in three formats, and the file helpers check or create
 * config files and folders; createEmptyConfig does nothing here, so recreating a file takes a
 * subclass override.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesManagerHolder;
import com.zallador.is.dynamicvariables.IDynamicVariablesEncryptor;
import com.zallador.is.dynamicvariables.IDynamicVariablesManager;
import com.zallador.is.dynamicvariables.IDynamicVariablesProcessor;
import com.zallador.is.dynamicvariables.ProcessorInfo;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class AbstractDynamicVariablesProcessor implements IDynamicVariablesProcessor {

    /**
     * Both references are read from the holder once, when the processor is constructed, so the
     * holder must be populated before any processor is created.
     */
    protected IDynamicVariablesManager dynamicVariablesManager;
    protected IDynamicVariablesEncryptor dynamicVariablesEncryptor;

    /**
     * A classpath-relative prefix with no leading slash, as ClassLoader.getResourceAsStream
     * expects. The template loaders append one of the file names below to it.
     */
    public static final String TEMPLATE_DIR = "com/wm/app/b2b/server/dynamicvariables/templates/";
    public static final String EMAIL_TEMPLATE = "Email_Template.xml";
    public static final String FILEPOLLING_TEMPLATE = "Filepolling_Template.xml";
    public static final String JDBCPOOL_TEMPLATE = "JDBCPool_Template.xml";
    public static final String JMS_TEMPLATE = "JMS_Template.xml";
    public static final String JNDI_TEMPLATE = "JNDI_Template.properties";
    public static final String KEYSTORE_TEMPLATE = "KeyStore_Template.xml";
    public static final String MESSAGING_UM_TEMPLATE = "Messaging_UM_Template.xml";
    public static final String MESSAGING_BROKER_TEMPLATE = "Messaging_Broker_Template.xml";
    public static final String MESSAGING_DISPATCH_TEMPLATE = "Messaging_Dispatch_Template.xml";
    public static final String PROXYSERVERALIAS_TEMPLATE = "ProxyServerAlias_Template.xml";
    public static final String REMOTESERVERALIAS_TEMPLATE = "RemoteServerAlias_Template.xml";
    public static final String SFTPSERVERALIASES_TEMPLATE = "sftpServerAliases_Template.xml";
    public static final String SFTPUSERALIASES_TEMPLATE = "sftpUserAliases_Template.xml";
    public static final String TRUSTSTORE_TEMPLATE = "TrustStore_Template.xml";
    public static final String GLOBALVARIABLES_TEMPLATE = "GlobalVariables_Template.xml";
    public static final String LDAP_TEMPLATE = "LDAP_Template.xml";
    public static final String USER_TEMPLATE = "User_Template.xml";
    public static final String CONSUL_TEMPLATE = "Consul_Template.xml";
    public static final String ACL_TEMPLATE = "ACL_Template.xml";
    public static final String GROUP_TEMPLATE = "Group_Template.xml";

    /**
     * Stays null until setProcessorInfo is called.
     */
    protected ProcessorInfo processorInfo;

    protected AbstractDynamicVariablesProcessor() {
        this.dynamicVariablesManager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
        this.dynamicVariablesEncryptor = DynamicVariablesManagerHolder.getDynamicVariablesEncryptor();
    }

    protected boolean containsDynamicVariable(String value) {
        return dynamicVariablesManager.containsDynamicVariable(value);
    }

    protected String replaceDynamicVariable(String value) {
        return dynamicVariablesManager.replaceDynamicVariable(value);
    }

    @Override
    public void setProcessorInfo(ProcessorInfo processorInfo) {
        this.processorInfo = processorInfo;
    }

    @Override
    public ProcessorInfo getProcessorInfo() {
        return this.processorInfo;
    }

    /**
     * A value holding a dynamic variable becomes a DynamicVariable with the original text, the
     * text the manager resolved, and the flag true; any other value uses the single-argument
     * constructor.
     */
    protected DynamicVariable processVariable(String value) {
        if (this.containsDynamicVariable(value)) {
            return new DynamicVariable(value, this.replaceDynamicVariable(value), true);
        } else {
            return new DynamicVariable(value);
        }
    }

    /**
     * The default empty Properties means no key is treated as a password. In
     * XMLDynamicVariablesProcessor each key names a config property and its value names the field
     * holding that property's password handle.
     */
    protected Properties getPasswordFields() {
        return new Properties();
    }

    /**
     * The default empty infix is passed to createNewHandle; subclasses override it to give their
     * handles a distinct part.
     */
    protected String getPasswordHandleInfix() {
        return "";
    }

    protected String getPassPhraseHandleInfix() {
        return "";
    }

    /**
     * The alias parts are joined with dots before the call, so ("mail", "prod") becomes
     * "mail.prod". A call with no parts passes an empty string.
     */
    protected String getNewPasswordHandle(String... aliasData) {
        return this.dynamicVariablesEncryptor.createNewHandle(getPasswordHandleInfix(), String.join(".", aliasData));
    }

    protected String getNewPassPhraseHandle(String... aliasData) {
        return this.dynamicVariablesEncryptor.createNewHandle(getPassPhraseHandleInfix(), String.join(".", aliasData));
    }

    /**
     * The handle is replaced only when the template already holds passPhraseHandleKey; otherwise
     * the template is left as it is. The cursor is destroyed in both cases.
     */
    protected void setPassPhraseHandle(IData templateData, String key, String passPhraseHandleKey, Properties p)
            throws DynamicVariablesException {
        IDataCursor templateCursor = templateData.getCursor();
        if (templateCursor.first(passPhraseHandleKey)) {
            templateCursor.setValue(getNewPassPhraseHandle(key));
        }
        templateCursor.destroy();
    }

    /**
     * Works like setPassPhraseHandle, but uses the password infix and writes the new handle into
     * the passwordHandleKey field.
     */
    protected void setPasswordHandle(IData templateData, String key, String passwordHandleKey, Properties p)
            throws DynamicVariablesException {
        IDataCursor templateCursor = templateData.getCursor();
        if (templateCursor.first(passwordHandleKey)) {
            templateCursor.setValue(getNewPasswordHandle(key));
        }
        templateCursor.destroy();
    }

    protected void checkIfFileExists(File cfgFile) throws DynamicVariablesException {
        // check for file existence
        if (!cfgFile.exists()) {
            // The absolute path is put in the message, so a relative path is reported as resolved
            // against the working directory.
            String name = cfgFile.getAbsolutePath();
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.CFG_FILE_NOT_FOUND, new Object[]{name}));
        }
    }

    protected void checkAndRecreateFile(File cfgFile) throws DynamicVariablesException {
        // create file if not existing
        if ((!cfgFile.exists()) || (cfgFile.length() == 0)) {
            createEmptyConfig(cfgFile);
        }
    }

    protected void checkAndCreateFolder(File parentFolder, String folderName) throws DynamicVariablesException {
        // mkdir creates only the last level, so parentFolder must already exist. A path that
        // already exists, even a plain file, is accepted without error.
        File newFolder = new File(parentFolder, folderName);
        if (!newFolder.exists()) {
            if (!newFolder.mkdir()) {
                throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.CFG_FOLDER_NOT_CREATED,
                        new Object[]{newFolder.getAbsolutePath()}));
            }
        }
    }

    /**
     * This no-op makes checkAndRecreateFile leave the file absent in any subclass that does not
     * override it.
     */
    protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException {
        // not supported
    }

    @Override
    public Properties getTemplateProperties() {
        return new Properties();
    }

    @Override
    public Map<String, String> getTemplatePropertyMappings() {
        return new HashMap<>();
    }

    /**
     * A missing resource is logged and gives null rather than an exception, so callers must check
     * for null. A decoding failure is wrapped in DynamicVariablesException.
     */
    protected IData getIDataTemplate(String templateName) throws DynamicVariablesException {
        try {
            String templateFilePath = TEMPLATE_DIR + templateName;
            InputStream stream = AbstractDynamicVariablesProcessor.class.getClassLoader().getResourceAsStream(templateFilePath);
            if (stream == null) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.TEMPLATE_FILE_NOT_FOUND, new Object[]{templateFilePath});
                return null;
            }
            IDataXMLCoder coder = new IDataXMLCoder();
            // This form of try-with-resources, which names an existing variable, needs Java 9 or
            // later; the stream is closed whether or not decoding succeeds.
            try (stream) {
                return coder.decode(stream);

            } catch (Exception ex) {
                throw new DynamicVariablesException(ex);

            }
        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }

    /**
     * The same lookup as getIDataTemplate, but decoded with XMLCoder instead of IDataXMLCoder, so
     * the template must be in the format that XMLCoder reads.
     */
    protected IData getXMLDataTemplate(String templateName) throws DynamicVariablesException {
        try {
            String templateFilePath = TEMPLATE_DIR + templateName;
            InputStream stream = AbstractDynamicVariablesProcessor.class.getClassLoader().getResourceAsStream(templateFilePath);
            if (stream == null) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.TEMPLATE_FILE_NOT_FOUND, new Object[]{templateFilePath});
                return null;
            }
            XMLCoder coder = new XMLCoder();
            try (stream) {
                return coder.decode(stream);

            } catch (Exception ex) {
                throw new DynamicVariablesException(ex);

            }
        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }

    /**
     * Unlike the two IData loaders, a missing resource gives an empty Properties, so callers never
     * get null.
     */
    protected Properties getPropertiesTemplate(String templateName) throws DynamicVariablesException {
        try {
            String templateFilePath = TEMPLATE_DIR + templateName;
            InputStream stream = AbstractDynamicVariablesProcessor.class.getClassLoader().getResourceAsStream(templateFilePath);
            if (stream == null) {
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.TEMPLATE_FILE_NOT_FOUND, new Object[]{templateFilePath});
                return new Properties();
            }
            Properties prop = new Properties();
            try (stream) {
                prop.load(stream);
            }
            return prop;

        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }

    /**
     * The first element of the array stored under the config's array key is used as the prototype
     * record for a new entry; any other elements in the template are ignored.
     */
    protected IData getTemplateRecordData(DynamicVariablesConfig config) throws DynamicVariablesException {
        IData templateData = getIDataTemplate(config.getTemplateFileName());
        IDataCursor templateCursor = templateData.getCursor();
        templateCursor.first(config.getArrayKey());
        IData[] records = (IData[]) templateCursor.getValue();
        templateCursor.destroy();
        return records[0];
    }
}
