package com.zallador.is.wpm.impl;

import java.util.ListResourceBundle;

/**
 * Message texts keyed by the decimal string of each int id, for example id 5 is looked up as "5".
 * Placeholders {0}, {1} and so on follow MessageFormat syntax.
 */
public class WpmMsgBundle extends ListResourceBundle {
	/**
	 * Facility id 178 groups every message in this bundle.
	 */
	public static final int	FACILITY_ID = 178;	

	/**
	 * Starting wpm
	 */
	public static final int START_WPM = 1;
	
	/**
	 * Processing command line arguments. {0}
	 */
	public static final int OVERRIDES_PROCESSING = 2;
	
	/**
	 * wpm requires at least 1 argument.
	 */
	public static final int ARGUMENTS_REQUIRED = 3;

	/**
	 * wpm install starting
	 */
	public static final int INSTALL_START = 4;
	
	/**
	 * Installing packages: {0}.
	 */
	public static final int INSTALLING_PACKAGES = 5;
	
	/**
	 * Installation result: {0}
	 */
	public static final int INSTALLATION_RESULT = 6;
	
	/**
	 * wpm update starting
	 */
	public static final int UPDATE_START = 7;
	
	/**
	 * Updating packages: {0}.
	 */
	public static final int UPDATING_PACKAGES = 8;
	
	/**
	 * Update result: {0}
	 */
	public static final int UPDATE_RESULT = 9;
	
	/**
	 * wpm remove starting
	 */
	public static final int REMOVE_START = 10;
	
	/**
	 * Removing packages: {0}.
	 */
	public static final int REMOVING_PACKAGES = 11;
	
	/**
	 * Removal result: {0}
	 */
	public static final int REMOVAL_RESULT = 12;
	
	/**
	 * Stopping wpm
	 */
	public static final int END_WPM = 13;
	
	/**
	 * wpm search starting
	 */
	public static final int SEARCH_START = 14;

	/**
	 * Search result: {0}
	 */
	public static final int SEARCH_RESULT = 15;
	
	/**
	 * wpm list starting
	 */
	public static final int LIST_START = 16;

	/**
	 * List result: {0}
	 */
	public static final int LIST_RESULT = 17;

	/**
	 * wpm validate starting
	 */	public static final int VALIDATE_START = 18;

	 /**
	  * Validate result: {0}
	  */
	 public static final int VALIDATE_RESULT = 19;
	 
	 /**
	  * wpm upload starting
	 */
	public static final int UPLOAD_START = 20;
	 
	/**
	 * Upload result: {0}
	 */
	public static final int UPLOAD_RESULT = 21;
	
	/**
	 * Cloning package {0} from: {1}
	 */
	public static final int CLONING_PACKAGE = 22;

	/**
	 * Task started: {0} with total work: {1}.
	 */
	public static final int TASK_STARTED = 23;
	
	/**
	 * Task ended: {0}.
	 */
	public static final int TASK_ENDED = 24;

	/**
	 * Total tasks: {0}.
	 */
	public static final int TOTAL_TASKS = 25;
	
	/**
	 * Property {0} already set. Replacing with {1}.
	 */
	public static final int PROPERTY_ALREADY_SET = 26;
	
	/**
	 * Username, private key, or a token must be supplied when using wpm {0} with a repository URL.
	 */
	public static final int CREDENTIALS_REQUIRED = 27;
	
	/**
	 * Password or passphrase must be supplied when using wpm {0} with a repository URL.
	 */
	public static final int PASSWORD_REQUIRED = 28;
	
	/**
	 * wpm clean starting
	 */
	public static final int CLEAN_START = 29;
	
	/**
	 * Deleting working dir of repositories: {0}.
	 */
	public static final int CLEAN_DELETING_REPOS = 30;
	
	/**
	 * Deleting all the working dirs.
	 */
	public static final int CLEAN_DELETING_ALL = 31;
	
	/**
	 * cleaning result: {0}
	 */
	public static final int CLEAN_RESULT = 32;

	/**
	 * No valid Git Repo in working dir {0}.
	 */
	public static final int WORKINGDIR_NO_GITREPO_MSG = 33;
	
	/**
	 * wpm.yml is not provided, loading the parameters from commandLine.
	 */
	public static final int NO_YML_PROVIDED = 35;
	
	/**
	 * target_installation must be supplied when using wpm without providing wpm.yml.
	 */
	public static final int INSTALLPATH_KEY_REQUIRED = 36;
	
	/**
	 * repo {0} is not found in the wpm.yml, getting repo configuration from command line.
	 */
	public static final int REPO_NOTFOUND_IN_YML = 37;
	
	/**
	 * working_dir is not provided, use the default working dir {0} for the repo.
	 */
	public static final int USE_DEFAULT_LOCAL_REPO = 38;
	
	/**
	 * repo is not found in default working_dir. working_dir must be supplied for wpm clean if wpm.yml is not provided.
	 */
	public static final int REPO_NOT_FOUND_IN_DEFAULT = 39;
	
	/**
	 * target_installation is not provided, installed packages for the default instance of IS under the same installation path of wpm.
	 */
	public static final int USE_DEFAULT_INSTALLPATH_IS = 40;
	
	/**
	 * target_installation is not provided, installed packages for MSR under the same installation path of wpm.
	 */
	public static final int USE_DEFAULT_INSTALLPATH_MSR = 41;

	/**
	 * target_installation is not a valid IntegrationServer or MSR path.
	 */
	public static final int INSTALLPATH_KEY_INVALID = 42;

	/**
	 * Dependent package {0} missing for parent package {1}.
	 */
	public static final int MISSING_PACKAGE_DEPENDENCY = 43;

	/**
	 * Manifest for {0} does not exist. Cannot add dependency.
	 */
	public static final int MISSING_PACKAGE_MANIFEST = 44;

	/**
	 * Unable to add dependency to the manifest: {0}.
	 */
	public static final int CANNOT_ADD_DEPENDENCY_TO_MANIFEST = 45;

	/**
	 * The package was removed from scaffolding but not uninstalled because it is referenced in {0}.
	 */
	public static final int PACKAGE_REMOVED_NOT_UNINSTALLED = 46;

	/**
	 * The package {0} was successfully uninstalled.
	 */
	public static final int PACKAGE_UNINSTALLED_SUCCESSFULLY = 47;

	/**
	 * There were errors when removing the package: {0}.
	 */
	public static final int ERRORS_WHILE_REMOVING_PACKAGE = 48;

	/**
	 * Unable to delete dependency from the manifest: {0}.
	 */
	public static final int CANNOT_REMOVE_DEPENDENCY_FROM_MANIFEST = 49;

	/**
	 * Git URL cannot be empty. Fix the input and retry.
	 */
	public static final int GIT_URL_REQUIRED = 50;

	/**
	 * There were errors when saving deploy token to file. Cannot provision
	 */
	public static final int CANNOT_SAVE_DEPLOY_TOKEN = 51;

	/**
	 * Missing authentication/authorization - either git username with developer token or deploy token must be provided.
	 */
	public static final int GIT_AUTH_MISSING = 52;

	/**
	 * Wpr server cannot be empty. Fix the input and retry.
	 */
	public static final int WPM_SERVER_REQUIRED = 53;

	/**
	 * One of the three parameters set for Cloud IS is missing. Provisioning from CTP is only available for Cloud IS.
	 * Please add git details for the package or reissue this call to a Cloud IS.
	 */
	public static final int CTP_PARAMETERS_REQUIRED = 54;

	/**
	 * Authorization token was not received from the cloud. Cannot provision package.
	 */
	public static final int NO_TOKEN_FROM_CLOUD = 55;

	/**
	 * Package manifest file {0} does not exist.
	 */
	public static final int MANIFEST_FILE_DOES_NOT_EXIST = 56;

	/**
	 * Unable to read manifest file {0}. Reason: {1}.
	 */
	public static final int CANNOT_READ_MANIFEST_FILE = 57;

	/**
	 * Package does not indicate a minimum required runtime version. Proceeding with the operation.
	 */
	public static final int NO_TARGET_RUNTIME_IN_PACKAGE = 58;

	/**
	 * Required runtime version {0}  is higher than the actual target runtime version {1}. Canceling the operation.
	 */
	public static final int LOWER_DESTINATION_RUNTIME_VERSION = 59;

	/**
	 * Required runtime version {0}  is lower or equal than the actual target runtime version {1}. Proceeding with the operation.
	 */
	public static final int DESTINATION_RUNTIME_VERSION_OK = 60;

	/**
	 * Could not detect package {0} in the cloned repository. Manifest.v3 does not exist. Package not installed.
	 */
	public static final int PACKAGE_NOT_DETECTED_IN_REPO = 61;

	/**
	 * Could not copy the contents of the package {0} to {1}. Details: {2}.
	 */
	public static final int PACKAGE_COPY_ERROR_MSG = 62;

	/**
	 * Unable to get working directory for the repository. Details: {0}.
	 */
	public static final int CANNOT_GET_WORKING_DIR = 63;

	/**
	 * Could not find version {0} of package {1} in repository {2}. Package not installed.
	 */
	public static final int PACKAGE_INSTALL_NOT_IN_REPO_MSG = 64;

	/**
	 * The repository for package {0} ({1}) does not contain any branches or tags, cannot resolve the version to install. Package not installed.
	 */
	public static final int NO_VERSIONS_IN_REPO_INSTALL = 65;

	/**
	 * Package {0} successfully installed (version {1}).
	 */
	public static final int INSTALL_SUCCESS_MSG = 66;
	
	/**
	 * Could not find version {0} of package {1} in repository {2}. Package not updated.
	 */
	public static final int PACKAGE_UPDATE_NOT_IN_REPO_MSG = 67;

	/**
	 * The repository for package {0} ({1}) does not contain any branches or tags, cannot resolve the version to update. Package not updated.
	 */
	public static final int NO_VERSIONS_IN_REPO_UPDATE = 68;

	/**
	 * Package {0} successfully updated (version {1}).
	 */
	public static final int UPDATE_SUCCESS_MSG = 69;

	/**
	 * Unable to read the reference for version {0} in the repository. Package not installed.
	 */
	public static final int NO_VERSION_REFERENCE_INSTALL = 70;

	/**
	 * Unable to read the reference for version {0} in the repository. Package not updated.
	 */
	public static final int NO_VERSION_REFERENCE_UPDATE = 71;

	/**
	 * Exception --> {0}
	 */
	public static final int EXCEPTION = 9998;

	/**
	 * {0}
	 */
	public static final int DEBUG = 9999;
	
	/**
	 * Each constant needs a row here keyed by Integer.toString of its value, or its lookup finds
	 * no text. The order of rows does not matter, but a duplicate key makes ListResourceBundle
	 * fail when it loads. Ids are not contiguous: there is no 34, and the two special ids 9998 and
	 * 9999 sit apart from the rest.
	 */
	protected static final Object[][] contents = {
		{ Integer.toString(START_WPM), "Starting wpm" },
		{ Integer.toString(OVERRIDES_PROCESSING), "Processing command line arguments. {0}" },
		{ Integer.toString(ARGUMENTS_REQUIRED), "wpm requires at least 1 argument." },
		{ Integer.toString(INSTALL_START), "wpm install starting" },
		{ Integer.toString(INSTALLING_PACKAGES), "Installing packages: {0}." },
		{ Integer.toString(INSTALLATION_RESULT), "Installation result: {0}" },
		{ Integer.toString(UPDATE_START), "wpm update starting" },
		{ Integer.toString(UPDATING_PACKAGES), "Updating packages: {0}." },
		{ Integer.toString(UPDATE_RESULT), "Update result: {0}" },
		{ Integer.toString(REMOVE_START), "wpm remove starting" },
		{ Integer.toString(REMOVING_PACKAGES), "Removing packages: {0}." },
		{ Integer.toString(REMOVAL_RESULT), "Removal result: {0}" },
		{ Integer.toString(END_WPM), "Stopping wpm" },
		{ Integer.toString(SEARCH_START), "wpm search starting" },
		{ Integer.toString(SEARCH_RESULT), "Search result: {0}" },
		{ Integer.toString(LIST_START), "wpm list starting" },
		{ Integer.toString(LIST_RESULT), "List result: {0}" },
		{ Integer.toString(VALIDATE_START), "wpm validate starting" },
		{ Integer.toString(VALIDATE_RESULT), "Validate result: {0}" },
		{ Integer.toString(UPLOAD_START), "wpm upload starting" },
		{ Integer.toString(UPLOAD_RESULT), "Upload result: {0}" },
		{ Integer.toString(CLONING_PACKAGE), "Cloning package {0} from: {1}" },
		{ Integer.toString(TASK_STARTED), "Task started: {0} with total work: {1}." },
		{ Integer.toString(TASK_ENDED), "Task ended: {0}." },
		{ Integer.toString(TOTAL_TASKS), "Total tasks: {0}." },
		{ Integer.toString(PROPERTY_ALREADY_SET), "Property {0} already set. Replacing with {1}." },
		{ Integer.toString(CREDENTIALS_REQUIRED), "Username, private key, or a token must be supplied when using wpm {0} with a repository URL." },
		{ Integer.toString(PASSWORD_REQUIRED), "Password or passphrase must be supplied when using wpm {0} with a repository URL." },
		{ Integer.toString(CLEAN_START), "wpm clean starting" },
		{ Integer.toString(CLEAN_DELETING_REPOS), "Deleting working dir of repositories: {0}." },
		{ Integer.toString(CLEAN_DELETING_ALL), "Deleting all the working dirs."},
		{ Integer.toString(WORKINGDIR_NO_GITREPO_MSG), "No valid Git Repo in working dir {0}."},
		{ Integer.toString(CLEAN_RESULT), "cleaning result: {0}" },
		{ Integer.toString(NO_YML_PROVIDED), "wpm.yml is not provided, loading the parameters from commandLine." },
		{ Integer.toString(INSTALLPATH_KEY_REQUIRED), "target_installation must be supplied when using wpm without providing wpm.yml." },
		{ Integer.toString(REPO_NOT_FOUND_IN_DEFAULT), "repo is not found in default working_dir. working_dir must be supplied for wpm clean if wpm.yml is not provided." },
		{ Integer.toString(REPO_NOTFOUND_IN_YML), "repo {0} is not found in the wpm.yml, getting repo configuration from command line." },
		{ Integer.toString(USE_DEFAULT_LOCAL_REPO), "working_dir is not provided, use the default working dir {0} for the repo." },
		{ Integer.toString(USE_DEFAULT_INSTALLPATH_IS), "target_installation is not provided, installed packages for the default instance of IS under the same installation path of wpm."},
		{ Integer.toString(USE_DEFAULT_INSTALLPATH_MSR), "target_installation is not provided, installed packages for MSR under the same installation path of wpm."},
		{ Integer.toString(INSTALLPATH_KEY_INVALID), "target_installation is not a valid IntegrationServer or MSR path."},
		{ Integer.toString(MISSING_PACKAGE_DEPENDENCY), "Dependent package {0} missing for parent package {1}."},
		{ Integer.toString(MISSING_PACKAGE_MANIFEST), "Manifest for {0} does not exist. Cannot add dependency."},
		{ Integer.toString(CANNOT_ADD_DEPENDENCY_TO_MANIFEST), "Unable to add dependency to the manifest: {0}."},
		{ Integer.toString(PACKAGE_REMOVED_NOT_UNINSTALLED), "The package was removed from scaffolding but not uninstalled because it is referenced in {0}."},
		{ Integer.toString(PACKAGE_UNINSTALLED_SUCCESSFULLY), "The package {0} was successfully uninstalled."},
		{ Integer.toString(ERRORS_WHILE_REMOVING_PACKAGE), "There were errors when removing the package: {0}."},
		{ Integer.toString(CANNOT_REMOVE_DEPENDENCY_FROM_MANIFEST), "Unable to delete dependency from the manifest: {0}."},
		{ Integer.toString(GIT_URL_REQUIRED), "Git URL cannot be empty. Fix the input and retry."},
		{ Integer.toString(CANNOT_SAVE_DEPLOY_TOKEN), "There were errors when saving deploy token to file. Cannot provision"},
		{ Integer.toString(GIT_AUTH_MISSING), "Missing authentication/authorization - either git username with developer token or deploy token must be provided."},
		{ Integer.toString(WPM_SERVER_REQUIRED), "Wpr server cannot be empty. Fix the input and retry."},
		{ Integer.toString(CTP_PARAMETERS_REQUIRED), "One of the three parameters set for Cloud IS is missing. Provisioning from CTP is only available for Cloud IS. Please add git details for the package or reissue this call to a Cloud IS."},
		{ Integer.toString(NO_TOKEN_FROM_CLOUD), "Authorization token was not received from the cloud. Cannot provision package."},
		{ Integer.toString(MANIFEST_FILE_DOES_NOT_EXIST), "Package manifest file {0} does not exist."},
		{ Integer.toString(CANNOT_READ_MANIFEST_FILE), "Unable to read manifest file {0}. Reason: {1}." },
		{ Integer.toString(NO_TARGET_RUNTIME_IN_PACKAGE), "Package does not indicate a minimum required runtime version. Proceeding with the operation."},
		{ Integer.toString(LOWER_DESTINATION_RUNTIME_VERSION), "Required runtime version {0}  is higher than the actual target runtime version {1}. Canceling the operation."},
		{ Integer.toString(DESTINATION_RUNTIME_VERSION_OK), "Required runtime version {0}  is lower or equal than the actual target runtime version {1}. Proceeding with the operation."},
		{ Integer.toString(PACKAGE_NOT_DETECTED_IN_REPO), "Could not detect package {0} in the cloned repository. Manifest.v3 does not exist. Package not installed."},
		{ Integer.toString(PACKAGE_COPY_ERROR_MSG), "Could not copy the contents of the package {0} to {1}. Details: {2}."},
		{ Integer.toString(CANNOT_GET_WORKING_DIR), "Unable to get working directory for the repository. Details: {0}."},
		{ Integer.toString(PACKAGE_INSTALL_NOT_IN_REPO_MSG), "Could not find version {0} of package {1} in repository {2}. Package not installed."},
		{ Integer.toString(NO_VERSIONS_IN_REPO_INSTALL), "The repository for package {0} ({1}) does not contain any branches or tags, cannot resolve the version to install. Package not installed."},
		{ Integer.toString(INSTALL_SUCCESS_MSG), "Package {0} successfully installed (version {1})."},
		{ Integer.toString(PACKAGE_UPDATE_NOT_IN_REPO_MSG), "Could not find version {0} of package {1} in repository {2}. Package not updated."},
		{ Integer.toString(NO_VERSIONS_IN_REPO_UPDATE), "The repository for package {0} ({1}) does not contain any branches or tags, cannot resolve the version to update. Package not updated."},
		{ Integer.toString(UPDATE_SUCCESS_MSG), "Package {0} successfully updated (version {1})."},
		{ Integer.toString(NO_VERSION_REFERENCE_INSTALL), "Unable to read the reference for version {0} in the repository. Package not installed."},
		{ Integer.toString(NO_VERSION_REFERENCE_UPDATE), "Unable to read the reference for version {0} in the repository. Package not updated."},
		{ Integer.toString(DEBUG), "{0}" },
		{ Integer.toString(EXCEPTION), "Exception --> {0}" },
	};

	/**
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents()
	{
		// Returns the shared static array itself, not a copy.
		return contents;
	}

}
