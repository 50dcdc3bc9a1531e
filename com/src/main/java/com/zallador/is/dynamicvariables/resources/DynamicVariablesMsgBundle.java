package com.zallador.is.dynamicvariables.resources;

import java.util.ListResourceBundle;

/**
 * Dynamic Variables messages bundle.
 * 
 * Get the error/info text.
 */

public class DynamicVariablesMsgBundle extends ListResourceBundle {

    /** Property corresponding to the passed key not found in file */
    public final static int IDATAXML_KEY_NOT_FOUND = 1;

    /** Record not found in the file */
    public final static int IDATAXML_RECORD_NOT_FOUND = 2;

    /** Property corresponding to the passed key not found in XML file */
    public static final int XML_KEY_NOT_FOUND = 3;

    /** Configuration file not found. */
    public static final int CFG_FILE_NOT_FOUND = 4;

    /** CacheManager key is not valid. */
    public static final int CM_KEY_INVALID = 5;

    /** XML file does not have the given element. */
    public static final int XML_ELEMENT_MISSING = 6;

    /** Property changed in the configuration file. */
    public static final int PROPERTY_CHANGED = 7;

    /** Property stored in the password store. */
    public static final int PASSWORD_CHANGED = 8;

    /** Property missing from the configuration file. */
    public static final int PROPERTY_MISSING = 9;

    /** Unexpected token found in the key. */
    public static final int UNEXPECTED_KEY_TOKEN = 10;

    /** New password is either NULL or empty. */
    public static final int NEW_PASSWORD_IS_NULL = 11;

    /** Update Password failed. */
    public static final int PASSWORD_UPDATE_FAILED = 12;

    /** Unrecognized password key. */
    public static final int UNRECOGNIZED_PASSWORD_KEY = 13;

    /** Write to log file failed */
    public static final int LOG_FILE_ERR = 14;

    /** Template file could not be found */
    public static final int TEMPLATE_FILE_NOT_FOUND = 15;

    /** Template file found in the package */
    public static final int TEMPLATE_FILE_FOUND = 16;

    /** Password handle missing from the password store, will be created in the store */
    public static final int MISSING_PASSWORD_HANDLE = 17;

    /** Enabled field is missing for currently processed healthIndicator */
    public static final int MISSING_ENABLED_KEYWORD = 18;

    /** HealthIndicator property key malformed */
    public static final int HEALTHINDICATOR_KEY_MALFORMED = 19;

    /** HealthIndicator property key not found */
    public static final int HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND = 20;

    /** HealthIndicator not found in the Health Indicators config file */
    public static final int HEALTHINDICATOR_NOT_FOUND = 21;

    /** Property corresponding to the passed key not found Messaging Config file */
    public final static int MESSAGING_KEY_NOT_FOUND = 22;

    /** Property corresponding to the passed key not found Consul Config file */
    public final static int CONSUL_KEY_NOT_FOUND = 23;

    /** Password for user changed */
    public static final int USER_PASSWORD_CHANGED = 24;

    /** Changing the active state of core packages is not allowed */
    public static final int CORE_PACKAGES_NOT_ALLOWED = 25;

    /** Manifest file not found for package */
    public static final int PACKAGE_MANIFEST_NOTFOUND = 26;

    /** The value supplied for a key in the Manifest file is not either true or false */
    public static final int PACKAGE_INVALID_KEY_VALUE = 27;

    /** Unable to write the Manifest file to disk */
    public final static int PACKAGE_MANIFEST_WRITE_ERROR = 28;

    /** Unable to read the Manifest file */
    public final static int PACKAGE_MANIFEST_IOERROR = 29;

    /** Format error encountered while trying to read the Manifest file */
    public final static int PACKAGE_MANIFEST_FORMAT_ERROR = 30;

    /** Config File could not be created for new asset */
    public static final int CFG_FILE_NOT_CREATED = 31;

    /** Exception while creating configuration file for newly added asset */
    public static final int CFG_FILE_CREATE_ERROR = 32;

    /** Required properties missing from the supplied properties file while creating/configuring a new asset */
    public static final int REQUIRED_VALUES_MISSING = 33;

    /**
     * Codes 34 to 46 run in sequence except 35, which has no constant and no message. A new
     * constant needs its own unused number and a matching row in contents, or looking up its
     * message fails at run time.
     */
    public static final int PROTOCOL_INVALID = 34;
    public static final int MESSAGING_TYPE_INVALID = 36;
    public static final int NON_SINGLETON_BROKER_ALIAS = 37;
    public static final int CFG_FILE_ACCESS_ERROR = 38;
    public static final int SECRET_FILE_READING_ERROR = 39;
    public static final int IS_PROCESSOR_CNF_READING_ERROR = 40;
    public static final int CFG_FOLDER_NOT_CREATED = 41;
    public static final int JDBC_FUNCTION_CFG_NOT_FOUND = 42;
    public static final int ACL_PERMISSION_ADDED = 43;
    public static final int GROUP_CREATED = 44;
    public static final int GROUP_USERS_ADDED = 45;
    public static final int ACL_GROUP_ADDED = 46;

    /** Exception reading license file */
    public static final int INVALID_LICENSE_FILE = 101;

    /** License file is expired */
    public static final int EXPIRED_LICENSE_FILE = 102;

    /** License file does not have Microservices enabled */
    public static final int NO_MICROSERVICES = 103;

    /** Decided not to process templates as Microservices disabled in the license file */
    public static final int NO_DYNAMIC_VARIABLES_PROCESSING = 104;

    /** Missing license file */
    public static final int LICENSE_FILE_MISSING = 105;

    /** Cant write a license file to target location */
    public static final int CANT_WRITE_LICENSE_FILE = 106;

    /** License file copied to target location */
    public static final int COPIED_LICENSE_FILE = 107;

    /** Missing Email application property while trying to add new Email listener alias */
    public static final int EMAIL_LISTENER_PROPS_MISSING = 108;

    /** New Email listener alias added */
    public static final int EMAIL_LISTENER_ALIAS_ADDED = 109;

    /** New Email listener config file added to the package */
    public static final int EMAIL_LISTENER_CONFIG_ADDED = 110;

    /** Application File Merging messages */
    public static final int MISSING_PROPERTIES_FILE = 111;
    /**
     * The merge messages 112 to 115 follow MISSING_PROPERTIES_FILE. 114 and 115 take no arguments,
     * 113 takes the file name, and 112 takes the property, the old value and the new value.
     */
    public final static int PROPERTY_VALUE_CHANGED = 112;
    public final static int TEMPLATE_FILE_MERGING = 113;
    public final static int TEMPLATE_FILE_BEGIN_MERGING = 114;
    public final static int TEMPLATE_FILE_END_MERGING = 115;

    /** Property key does not follow the pattern assetType.alias.property */
    public final static int BAD_KEY_FORMAT = 116;

    /** Config folder of the package does not exist */
    public final static int PACKAGE_CONFIG_DOESNT_EXIST = 117;

    /** Error creating passwordManager for a package */
    public final static int PASS_MAN_CREATION_ERROR = 118;

    /** Invalid MSR license file has been detected, Server cant be started */
    public final static int CANNOT_START_SERVER = 119;

    /** Exception reading license file */
    public static final int INVALID_LICENSE_FILE_ROOT_CAUSE = 120;

    /** License file does not have user to read file permissions. */
    public final static int NO_PERMISSIONS_LICENSE_FILE = 121;

    /** Encryption used for the configuration variables */
    public final static int ENCRYPTION_KEY = 122;

    /**
     * Its message takes four arguments: the config record, the password handle, the template file
     * and the detail text. Callers have to supply them in that order.
     */
    public final static int ENDPOINT_PROTOCOL_PROCESS_ERROR = 123;

    /** Debug Message */
    public static final int DEBUG_MSG = 9999;

    /**
     * Keys are the decimal strings of the int codes above, so code 11 is looked up as "11". Each
     * code must appear here at most once; ListResourceBundle builds a map from this table, and a
     * missing code makes getString throw MissingResourceException. Entry order carries no meaning.
     */
    static final Object contents[][] = {
            /* WARNING and ERROR */
            { Integer.toString(NEW_PASSWORD_IS_NULL), "Password cannot be NULL or empty for key {0}" },
            { Integer.toString(PASSWORD_UPDATE_FAILED), "Update Password failed for key {0}; Exception={1}" },
            { Integer.toString(UNRECOGNIZED_PASSWORD_KEY), "Unrecognized password key {0}" },
            { Integer.toString(IDATAXML_KEY_NOT_FOUND), "Property corresponding to key {0} not found in configuration file {1}." },
            { Integer.toString(IDATAXML_RECORD_NOT_FOUND), "Record {0} not found in configuration file {1}." },
            { Integer.toString(XML_KEY_NOT_FOUND), "Property corresponding to key {0} not found in XML file {1}." },
            { Integer.toString(CFG_FILE_NOT_FOUND), "Configuration file {0} not found." },
            { Integer.toString(CFG_FOLDER_NOT_CREATED), "Configuration folder {0} could not be created." },
            { Integer.toString(CFG_FILE_ACCESS_ERROR), "Error accessing configuration file {0}." },
            { Integer.toString(CM_KEY_INVALID), "CacheManager key is not valid: {0}." },
            { Integer.toString(XML_ELEMENT_MISSING), "{0} does not have a {1} element." },
            { Integer.toString(PROPERTY_CHANGED),
                    "Changed property in {0}. Old value: {1}. New value: {2}. Configuration variable key: {3}." },
            { Integer.toString(PASSWORD_CHANGED), "Set password in secure password store. Password handle: {0}" },
            { Integer.toString(PROPERTY_MISSING), "Property {1} is missing in {0}." },
            { Integer.toString(UNEXPECTED_KEY_TOKEN), "Unexpected token \"{0}\" found in {1} key: {2}. Ignoring this property." },
            { Integer.toString(LOG_FILE_ERR),
                    "Unable to write to logs/configurationvariables.log. Configuration variables log messages will be written to the standard output stream." },
            { Integer.toString(TEMPLATE_FILE_NOT_FOUND),
                            "No configuration variables template files found for {0}." },
            { Integer.toString(MISSING_PASSWORD_HANDLE),
                    "Encryptor is creating password handle because the given password handle {0} does not exist in the password store." },
            { Integer.toString(TEMPLATE_FILE_FOUND),
                    "Configuration variables template file found at {0} will be used for processing." },
            { Integer.toString(HEALTHINDICATOR_NOT_FOUND),
                            "HealthIndicator {0} not found in configuration file." },
            { Integer.toString(MISSING_ENABLED_KEYWORD),
                            "HealthIndicator configuration for indicator {0} missing element 'enabled'." },
            { Integer.toString(HEALTHINDICATOR_KEY_MALFORMED),
                    "HealthIndicator property key {0} for indicator {1} malformed." },
            { Integer.toString(HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND),
                    "HealthIndicator property key {0} for indicator {1} not found." },
            { Integer.toString(MESSAGING_KEY_NOT_FOUND), 
                    "Messaging alias {0} key {1} not found in configuration file." },
            { Integer.toString(CONSUL_KEY_NOT_FOUND), 
                    "Consul alias {0} key {1} not found in configuration file." },
            { Integer.toString(CFG_FILE_NOT_CREATED),
                    "Configuration file {0} for the new asset {1} could not be created." },
            { Integer.toString(CFG_FILE_CREATE_ERROR),
                    "Error creating a configuration file for the new asset {0}, exception: {1}." },
            { Integer.toString(REQUIRED_VALUES_MISSING),
                    "Required values {0} missing from the properties supplied for configuration." },
            { Integer.toString(PROTOCOL_INVALID), "Protocol {0} is not valid and cannot be used." },
            { Integer.toString(MESSAGING_TYPE_INVALID),
                    "Type is invalid for messaging alias {0}. Can only be UM or BROKER." },
            { Integer.toString(NON_SINGLETON_BROKER_ALIAS),
                    "Only one broker alias can exist at the time. Found another broker alias {0}." },
            { Integer.toString(IS_PROCESSOR_CNF_READING_ERROR), "Exception while loading processors.cnf: {0}." },
            { Integer.toString(SECRET_FILE_READING_ERROR), "Exception occurred while reading secret file {0}." },
            { Integer.toString(JDBC_FUNCTION_CFG_NOT_FOUND), "Configuration file for JDBC Function alias {0} not found. Skipping this alias." },
            
            { Integer.toString(ACL_PERMISSION_ADDED), "Setting {0} permission for {1} to {2}." },

            /* license file stuff */
            { Integer.toString(INVALID_LICENSE_FILE), "License file {0} is not valid." },
            { Integer.toString(EXPIRED_LICENSE_FILE), "License file {0} is expired." },
            { Integer.toString(INVALID_LICENSE_FILE_ROOT_CAUSE), "Issue encountered trying to parse the license file: {0}" },
            { Integer.toString(NO_MICROSERVICES),
                    "License file {0} is not enabled for the Microservices functionality." },
            { Integer.toString(NO_DYNAMIC_VARIABLES_PROCESSING),
                    "Unable to perform configuration variables processing because license does not include Microservices." },
            { Integer.toString(NO_PERMISSIONS_LICENSE_FILE),
                    "License file {0} exists but permissions are missing to be able to read it. Cannot use this license file." },
            { Integer.toString(LICENSE_FILE_MISSING),
                    "License file {0} does not exist or permissions are missing for it. Cannot use this license file." },
            { Integer.toString(CANT_WRITE_LICENSE_FILE),
                    "Unable to write license file {0}. Cannot use the license file {1}." },
            { Integer.toString(COPIED_LICENSE_FILE),
                    "Successfully copied source license file {0} to destination {1}." },
            { Integer.toString(USER_PASSWORD_CHANGED), "Changed password for user {0}." },
            { Integer.toString(CORE_PACKAGES_NOT_ALLOWED),
                    "Changing core package active state not allowed for {0}." },
            { Integer.toString(PACKAGE_MANIFEST_NOTFOUND), "Manifest file for package {0} not found." },
            { Integer.toString(PACKAGE_INVALID_KEY_VALUE),
                    "Only 'true' or 'false' allowed for package {0}, found {1}." },
            { Integer.toString(PACKAGE_MANIFEST_WRITE_ERROR),
                    "Error writing Manifest file for package {0}, exception: {1}." },
            { Integer.toString(PACKAGE_MANIFEST_IOERROR),
                    "Error reading Manifest file for package {0}, exception: {1}." },
            { Integer.toString(PACKAGE_MANIFEST_FORMAT_ERROR),
                    "Encountered format error in Manifest file for package {0}, exception: {1}." },
            { Integer.toString(EMAIL_LISTENER_PROPS_MISSING),
                            "Email application properties missing for new alias {0}" },
            { Integer.toString(EMAIL_LISTENER_ALIAS_ADDED), "New Email listener alias {0} added" },
            { Integer.toString(EMAIL_LISTENER_CONFIG_ADDED),
                    "New Email listener config file added to package {0} location {1}" },
            { Integer.toString(MISSING_PROPERTIES_FILE), "Applications property file {0} not found." },
            { Integer.toString(PROPERTY_VALUE_CHANGED),
                    "Application property {0} value replaced: old value={1}, new value={2}" },
            { Integer.toString(TEMPLATE_FILE_MERGING), "Merging Application property file {0}" },
            { Integer.toString(TEMPLATE_FILE_BEGIN_MERGING), "Begin merging Application property files." },
            { Integer.toString(TEMPLATE_FILE_END_MERGING), "End merging Application property files." },
            { Integer.toString(GROUP_CREATED), "Group {0} created." },
            { Integer.toString(GROUP_USERS_ADDED), "Added users {0} to group {1}." },
            { Integer.toString(ACL_GROUP_ADDED), "Group {0} added to {1} list of ACL {2}." },
            { Integer.toString(BAD_KEY_FORMAT),"Property key {0} does not conform to the standard assetType.alias.property format and is excluded from processing." },
            { Integer.toString(PACKAGE_CONFIG_DOESNT_EXIST), 
                    "Config folder for package {0} does not exist. Package may be missing, or its structure corrupted." },
            { Integer.toString(PASS_MAN_CREATION_ERROR), 
                    "There was an error creating password manager for packge {0}. Exception: {1}." },
            { Integer.toString(CANNOT_START_SERVER),
                    "The license provided is invalid or cannot be read. Remove application.properties file or provide a valid MSR license."},
            { Integer.toString(ENCRYPTION_KEY),
                    "Configuration Variables are encrypted using {0}." },
            /* debug messages */
            { Integer.toString(DEBUG_MSG), "{0}" },

            { Integer.toString(ENDPOINT_PROTOCOL_PROCESS_ERROR),
                    "There was an error with processing and saving the configuration file for config record {0} with password handle {1} and template file {2}. More details: {3}"}    
            

    };

    /**
     * The base class reads this table lazily and caches the result, so changes to contents after
     * the first lookup do not show up in an already loaded bundle.
     */
    @Override
    protected Object[][] getContents() {
        // This returns the shared static array itself and no copy of it. Code holding the result
        // could alter the rows for every user of the bundle.
        return contents;
    }

}
