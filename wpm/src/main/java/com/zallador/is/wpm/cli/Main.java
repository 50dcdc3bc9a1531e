/*
 * Installs, updates and removes packages in a server installation directory and deletes local
 * repository clones, driven from the command line. main reads wpm.yml from the directory two
 * levels above the code source, when present, then parseOverrides fills the shared static
 * optionMap, with command-line values overriding config values, and sets command and packagesArgs.
 * main then fills in default paths, checks the target installation and dispatches on the command.
 * install and update pick either a package registry or a git repository, then scan installed
 * manifests for unmet dependencies and may clean up clones. Every run ends in System.exit.
 */
package com.zallador.is.wpm.cli;

import com.zallador.is.wpm.CoreManager;
import com.zallador.is.wpm.api.API;
import com.zallador.is.wpm.api.ICoreAPI;
import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.config.GitRepoConfig;
import com.zallador.is.wpm.config.LocalRepoConfig;
import com.zallador.is.wpm.config.WprRepoConfig;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmConstants;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.registry.RemoteRegistry;
import com.zallador.is.wpm.repo.OperationState;
import com.zallador.is.wpm.repo.RepoResponse;
import com.zallador.is.wpm.repo.git.GitLocalRepository;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.WpmAuthException;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.util.CommandUtils;
import com.zallador.is.wpm.util.FileUtils;
import com.zallador.is.wpm.utils.LogUtils;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Holds all state in static fields. parseOverrides must run before any command method, because
 * they read optionMap, command and packagesArgs.
 */
@SuppressWarnings({"deprecation", "squid:S106"})
public class Main {

    // Set in main from CoreManager. parseOverrides reads it to seed optionMap, so it must be
    // assigned first.
    private static CoreConfig coreConfig = null;
    // Opened once when the class loads. getResourceAsStream yields null if the resource is absent.
    // printHelp closes this stream after reading it, so the text can be printed once per class
    // load.
    private static final InputStream inputStream = Main.class.getClassLoader().getResourceAsStream("helpScreen.txt");
    // Positional arguments after the command, such as package specs. Stays null when no positional
    // arguments are given, in which case the command falls back to help, which never reads it.
    private static List<String> packagesArgs;

    private static final String INSTALL_COMMAND = "install";
    private static final String REMOVE_COMMAND = "remove";
    private static final String UPDATE_COMMAND = "update";
    private static final String CLEAN_COMMAND = "clean";
    // Short option names; each is paired with a long name in parseOverrides, and the long name
    // becomes the optionMap key.
    private static final String OPTION_U = "u";
    private static final String OPTION_P = "p";
    private static final String OPTION_D = "d";
    private static final String OPTION_R = "r";
    private static final String OPTION_K = "k";
    private static final String OPTION_J = "j";
    private static final String OPTION_SB = "sb";
    private static final String OPTION_KR = "kr";
    private static final String OPTION_LR  = "lr";
    private static final String OPTION_WS  = "ws";
    private static final String OPTION_WR  = "wr";
    private static final String PACKAGES_KEY = "packages";
    // Keyed by long option name, for example git_repo or target_installation. A key can be present
    // with a null value when wpm.yml lacks it. main and its helpers also write default local_repo
    // and target_installation values here.
    private static Map<String, String> optionMap;
    // First positional argument, or help when there is none.
    private static String command;
    private static final ICoreAPI api = API.get();
    // Assigned only by createDefaultLocalRepo; checkLocalRepo's trace message relies on it being
    // set just before.
    private static File defaultLocalRepo = null;
    // Used both as the directory name under the install root and as the alias under which
    // checkDefaultRepo registers that directory.
    protected static final String DEFAULT_REPO_NAME = "defaultLocalRepo";
    // Selects how repositories are found. When true, git_repo is an alias resolved through
    // wpm.yml; when false, raw options are used. It turns false when wpm.yml is missing, when an
    // install or update alias is not in it, or when wpr_server is given.
    private static boolean usingYml = true;

    // currFile is not used; the default directory is the one getDefaultLocalRepoPath gives.
    private static void checkLocalRepo(Map<String, String> optionMap, File currFile) {
        // Only fills local_repo when neither wpm.yml nor the command line supplied one.
        if (optionMap.get("local_repo") == null ) {
            optionMap.put("local_repo", createDefaultLocalRepo().toString());
            LogUtils.logTrace(WpmMsgBundle.USE_DEFAULT_LOCAL_REPO, new Object[]{defaultLocalRepo.toString()});
        }
    }

    private static File createDefaultLocalRepo() {
        // The same directory that getDefaultLocalRepoPath gives, so clean finds the clone made here.
        defaultLocalRepo = new File(getDefaultLocalRepoPath());
        // mkdirs also creates missing parents; its result is ignored, so an existing directory is
        // simply reused.
        defaultLocalRepo.mkdirs();
        return defaultLocalRepo;
    }
    
    
    // Two levels above the code source. Example: code source /opt/wpm/lib/wpm.jar gives parent
    // /opt/wpm/lib, its parent /opt/wpm, so the result is /opt/wpm/defaultLocalRepo. main looks
    // for wpm.yml in that same /opt/wpm.
    private static String getDefaultLocalRepoPath() {
        File currFile = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().getFile());
        return new File(currFile.getParentFile().getParent()+"/"+DEFAULT_REPO_NAME).getPath();
    }
    public static void main(String[] args) {

        // Reset on each call, so options never carry over between invocations in one JVM.
        optionMap = new HashMap<>();
        IResponse response = null;
        try {
            LogUtils.logTrace(WpmMsgBundle.START_WPM);
            // load configuration
            CoreManager coreManager = CoreManager.instance();
            File currFile = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().getFile());
            // getParentFile twice from the code source; for /opt/wpm/lib/wpm.jar this is
            // /opt/wpm/wpm.yml.
            File ymlFile = new File(currFile.getParentFile().getParentFile().getAbsolutePath()+"/wpm.yml");
            if(ymlFile.exists()){
                // The config source is set before getCoreConfig is called on the next step.
                coreManager.setConfigSource(new FileInputStream(ymlFile));
            }else{
                // Without a file, coreConfig still comes from CoreManager, but repositories are
                // taken from raw options.
                usingYml = false;
            }

            coreConfig = coreManager.getCoreConfig();

            // parse input options and override the configuration.
            parseOverrides(args);

            // if no command is supplied
            // then just show the help screen.
            if (command == null){
                command = "help";
            }

            if(usingYml){
    			// Only install and update consult the alias here. An alias missing from the config
    			// list switches the run to option-driven mode instead of failing.
    			String repo = optionMap.get("git_repo");
    			if (((INSTALL_COMMAND.equals(command)) || (UPDATE_COMMAND.equals(command))) 
    					&& (repo != null) && !findRepo(optionMap.get("git_repo"))){
    				LogUtils.logInfo(WpmMsgBundle.REPO_NOTFOUND_IN_YML, new Object[]{repo});
                    usingYml = false;
                }
    		}
            
            // Defaults are computed only in option-driven mode. install and update get a local
            // clone directory; install, update and remove get a target installation.
            if(!usingYml){
            	if(INSTALL_COMMAND.equals(command) || UPDATE_COMMAND.equals(command) ){
            		checkLocalRepo(optionMap,currFile);
            	}
                if (INSTALL_COMMAND.equals(command) || UPDATE_COMMAND.equals(command) || REMOVE_COMMAND.equals(command)) {
                    String targetInstallation = optionMap.get("target_installation");
                    if ((targetInstallation == null) || (targetInstallation.isEmpty())) {
                        setDefaultTargetInstallation();
                    }
                }
            }

            // trigger the appropriate action
            // based on the command line argument.
            if (((INSTALL_COMMAND.equals(command)) || (UPDATE_COMMAND.equals(command)) || (REMOVE_COMMAND.equals(command)))
                    && (optionMap.get("target_installation") == null)) {
                // In yml mode no default is computed, so a missing target_installation in both
                // wpm.yml and the options ends here.
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
            }
            // The path must contain the literal text IntegrationServer. For example,
            // /opt/x/IntegrationServer/instances/default passes and /opt/x/server fails. The
            // previous check guarantees the value is non-null here.
            if (((INSTALL_COMMAND.equals(command)) || (UPDATE_COMMAND.equals(command)) || (REMOVE_COMMAND.equals(command)))
                    && (!optionMap.get("target_installation").contains("IntegrationServer"))) {
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_INVALID);
            }
            
            // clean needs no target installation. help only prints and leaves response null, which
            // the finally block treats as success.
            switch (command) {
                case "install":
                    response = install();
                    break;
                case "update":
                    response = update();
                    break;
                case "remove":
                    response = remove();
                    break;
                case "clean":
                    response = clean();
                    break;
                case "help":
                    printHelp();
                    break;
                default:
                	// Any other word, for example search, list or validate, lands here.
                	throw new WpmClientException(String.format("command=%s is not supported!", command));
            }
        }catch(WpmException e){
            // System.exit does not return, so the finally block's trace and exit do not run on
            // this path.
            LogUtils.logException(WpmMsgBundle.EXCEPTION,LogUtils.LogLevel.CRITICAL,e);
            System.exit(1);
            return;
        } catch (Throwable t) {
            // Covers errors that are not WpmException, such as commons-cli ParseException for an
            // unknown option, or runtime exceptions.
            t.printStackTrace();
            System.exit(1);
            return;
        } finally {
        	// if inconsistent state or failure exit with 1 else exit with 0.
            LogUtils.logTrace(WpmMsgBundle.END_WPM);
            // Exit code 1 only when a command returned a response whose status is not SUCCESS; a
            // null response exits with 0.
            if((response != null) && (!Status.SUCCESS.equals(response.getStatus()))){
                System.exit(1);	// error has occured
            }else{
                System.exit(0); // no error
            }
        }
    }

    private static void setDefaultTargetInstallation() throws WpmClientException {
        // Three directories above wpm.home, plus IntegrationServer. Example: wpm.home=/x/y/z/w
        // gives /x, so /x/IntegrationServer is checked. If wpm.home is unset, new File(null)
        // throws NullPointerException, which main turns into exit code 1.
        String wpmHome = System.getProperty("wpm.home");
        File installPath = new File(wpmHome).getParentFile().getParentFile().getParentFile();
        File is = new File(installPath, "IntegrationServer");
        if (is.exists()) {
            checkIsDefaultInstallationExists(is);
        }
        else {
            throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
        }
    }

	// Accepts two layouts. With an instances folder, instances/default/packages/<PKG_WM_ROOT> must
	// exist and the default instance becomes the target. Without it, packages/<PKG_WM_ROOT> must
	// exist directly under the directory, which becomes the target. Both targets lie under the
	// IntegrationServer folder, so main's path check passes.
	private static void checkIsDefaultInstallationExists(File is) throws WpmClientException {
		File instanceFolder = new File(is,"instances");
        if(instanceFolder.exists()) {
            File defaultInstance = new File(instanceFolder, "default");
            File pkgfolder = new File(defaultInstance, "packages");
            File wmRoot = new File(pkgfolder, WpmConstants.PKG_WM_ROOT);
            if (!(defaultInstance.exists() && pkgfolder.exists() && wmRoot.exists())) {
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
            } else{
                optionMap.put("target_installation", defaultInstance.toString());
                LogUtils.logTrace(WpmMsgBundle.USE_DEFAULT_INSTALLPATH_IS);
            }
        }
        else{
            File pkgfolder = new File(is, "packages");
            File wmRoot = new File(pkgfolder, WpmConstants.PKG_WM_ROOT);
            if (!(pkgfolder.exists() && wmRoot.exists())) {
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
            }
            else{
                optionMap.put("target_installation", is.toString());
                LogUtils.logTrace(WpmMsgBundle.USE_DEFAULT_INSTALLPATH_MSR);
            }
        }
	}

    @SuppressWarnings("AccessStaticViaInstance")
    private static void parseOverrides(String[] args) throws ParseException {

        LogUtils.logTrace(WpmMsgBundle.OVERRIDES_PROCESSING, new Object[]{Arrays.asList(args)});

        Options options = new Options();
        // builder is a static method, so calling it through o, which the suppression covers,
        // starts a fresh builder each time. Every option takes one argument, and its long name
        // equals its description.
        Option o = Option.builder(OPTION_U).
                desc("username")
                .longOpt("username").
                hasArg().
                argName(OPTION_U).
                build();
        options.addOption(o);
        o = o.builder(OPTION_P).
                desc("password")
                .longOpt("password").
                hasArg().
                argName(OPTION_P).
                build();

        options.addOption(o);        
        o = o.builder(OPTION_D).
                desc("target_installation")
                .longOpt("target_installation")
                .hasArg()
                .argName(OPTION_D)
                .build();
        options.addOption(o);
        
        o = o.builder(OPTION_R).
                desc("git_repo")
                .longOpt("git_repo")
                .hasArg()
                .argName(OPTION_R)
                .build();
        options.addOption(o);
        
        o = o.builder(OPTION_K).
                desc("private_key")
                .longOpt("private_key")
                .hasArg()
                .argName(OPTION_K)
                .build();
        options.addOption(o);
        
        o = o.builder(OPTION_J).
                desc("token")
                .longOpt("token")
                .hasArg()
                .argName(OPTION_J)
                .build();
        options.addOption(o);
        
        o = o.builder(OPTION_SB).
                desc("scan_branches")
                .longOpt("scan_branches")
                .hasArg()
                .argName(OPTION_SB)
                .build();
        options.addOption(o);
        
        o = o.builder(OPTION_KR).
                desc("keep_local_repo")
                .longOpt("keep_local_repo")
                .hasArg()
                .argName(OPTION_KR)
                .build();
        options.addOption(o);
        
        o = o.builder(OPTION_LR).
                desc("local_repo")
                .longOpt("local_repo")
                .hasArg()
                .argName(OPTION_LR)
                .build();
        options.addOption(o);
        
        o = o.builder(OPTION_WS).
                desc("wpr_server")
                .longOpt("wpr_server")
                .hasArg()
                .argName(OPTION_WS)
                .build();
        
        options.addOption(o);
        
        o = o.builder(OPTION_WR).
                desc("wpr_registry")
                .longOpt("wpr_registry")
                .hasArg()
                .argName(OPTION_WR)
                .build();        
        options.addOption(o);
        
        CommandLineParser parser = new DefaultParser();
        // An unknown option or a missing argument throws ParseException out to main.
        CommandLine commandLine = parser.parse(options, args);

        // Fills each long-name key in two passes. Example: wpm.yml has git_repo=repoA and the
        // command line has -r repoB, so the map ends with repoB.
        for (Option opt : options.getOptions()) {
            String optName = opt.getLongOpt();
            // first add values from wpm.yml
            if(coreConfig != null) {
                // Stores the config value even when it is null, so the key exists but get still
                // returns null.
                optionMap.put(optName, coreConfig.getSwitchConfigByKey(optName));
            }
            // override above loaded values with the supplied command 
            // line options. Command line options take precedence.
            if (commandLine.getOptionValue(optName) != null) {
                optionMap.put(optName, commandLine.getOptionValue(optName));
            }
        }

        String[] argArr = commandLine.getArgs();
        // Leaves command null, which main turns into help.
        if(argArr.length == 0){
            LogUtils.logInfo(WpmMsgBundle.ARGUMENTS_REQUIRED);
        }else{
            // Example: arguments install pkgA pkgB:1.2 give command install and packagesArgs
            // [pkgA, pkgB:1.2].
            command = argArr[0];
            packagesArgs = new ArrayList<>();
            packagesArgs.addAll(Arrays.asList(argArr).subList(1, argArr.length));
        }
    }

    // Resolves the repository, installs, logs the result, checks dependencies on success, then
    // removes clones unless asked to keep them. Returns the install response, whose status decides
    // main's exit code.
    private static IResponse install() throws WpmException {

        LogUtils.logTrace(WpmMsgBundle.INSTALL_START);
        
        // scan branches option, read but not used yet
        String scanBranches = optionMap.get("scan_branches");
        // target installation folder
        String targetInstallation = optionMap.get("target_installation");
        // keep the local repo cloned
        String keepLocalRepos = optionMap.get("keep_local_repo");
        // git_repo alias from wpm.yml
        String repo = optionMap.get("git_repo");
        
        // An explicit registry server forces option-driven mode even when wpm.yml exists and names
        // the alias.
        if (optionMap.get("wpr_server") != null){
        	usingYml = false;
        }
        
        if(usingYml && (optionMap.get("wpr_server") == null)) {
            // In yml mode the alias is replaced by what CommandUtils.resolveRepository returns for
            // the install command.
            repo = CommandUtils.resolveRepository(coreConfig,repo,INSTALL_COMMAND);
        }
        
        Set<IPackage> packages = readPackages();
        
        // set the target installation in core config
        coreConfig.setServerPath(targetInstallation);
        LogUtils.logInfo(WpmMsgBundle.INSTALLING_PACKAGES, new Object[]{packages.stream().map(IPackage::getName).collect(Collectors.joining(", "))});
        
        IResponse iResponse;
        // In yml mode the config type behind the alias chooses registry or git; in option-driven
        // mode, the presence of wpr_server decides.
        if((usingYml ? coreConfig.getRepoConfigByAlias(repo) instanceof WprRepoConfig : optionMap.get("wpr_server") != null)){
        	WprRepoConfig wprRepoConfig = CommandUtils.getWprRepoConfig(coreConfig, optionMap, usingYml, INSTALL_COMMAND);
        	iResponse = installFromRegistry(wprRepoConfig, packages);
        }else{
        	GitRepository gitRepository = CommandUtils.getGitRepoConfig(coreConfig,optionMap, usingYml, INSTALL_COMMAND);
        	iResponse = api.install(gitRepository, packages);
        }
        
        logResult(iResponse,WpmMsgBundle.INSTALLATION_RESULT);
        if(Status.SUCCESS == iResponse.getStatus()){
            // Runs only after success and scans the target's packages folder on disk, not just the
            // packages installed here.
            checkPackageDependency(packages, new File(targetInstallation));
        }
        // Runs after logging, so clean messages follow the installation messages.
        doCleanUp(iResponse, keepLocalRepos);
        return iResponse;
    }

    // Reads manifest.v3 from each package folder under installDir/packages and maps each
    // requirement to the packages that need it. Folders come in listFiles order, so a requirement
    // is first marked missing when its package appears later. The second pass drops those.
    // Example: A requires B, listed A then B, gives missing={B:[A]}, which the pass clears. If A
    // requires C and C is absent, the log names C with dependent A. Only logs; it never fails the
    // command.
    private static void checkPackageDependency(Set<IPackage> packages, File installDir) throws WpmException {
        HashMap<String, Values> isPkgs = new HashMap<>();
        HashMap<String, ArrayList<String>> missing = new HashMap<String, ArrayList<String>>();
        File pkgDir = new File(installDir, "packages");
        // listFiles returns null when the folder does not exist, which skips the scan.
        File pkgs[] = pkgDir.listFiles();
        if (pkgs != null) {
            for (File f : pkgs) {
                if (f.isDirectory()) {
                    String pkgName = f.getName();
                    File manifest = new File(f, "manifest.v3");
                    if (manifest.exists()) {
                        try {
                            Coder coder = new XMLCoder(true);
                            // A manifest that cannot be read is logged in the catch below; that
                            // package is then not recorded as present.
                            Values manvals = coder.readFromFile(manifest);
                            Values dependencies = manvals.getValues("requires");
                            // Recorded even with a null requires section, so the package counts as
                            // present for later lookups.
                            isPkgs.put(pkgName, dependencies);
                            if(dependencies != null){
                                Enumeration e = dependencies.keys();
                                while (e.hasMoreElements()) {
                                    String key = (String)e.nextElement();
                                    // Compared only against packages read so far; the pass after
                                    // the loop corrects this order effect.
                                    if(!isPkgs.containsKey(key)) {
                                        ArrayList<String> par = missing.get(key);
                                        if (par == null) {
                                            par = new ArrayList<>();
                                        }
                                        // Keeps each dependent listed once, even if a manifest
                                        // repeated the requirement.
                                        if (!par.contains(pkgName)) {
                                            par.add(pkgName);
                                        }
                                        missing.put(key, par);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.CRITICAL, e);
                        }
                    }
                }
            }
        }
        if (!missing.isEmpty()) {
            // Keys to drop are gathered first and removed after the loop, because removing while
            // iterating keySet would throw ConcurrentModificationException.
            ArrayList<String> found = new ArrayList<String>();
            for (String d : missing.keySet()) {
                if (isPkgs.containsKey(d)) {
                    found.add(d);
                }
            }
            for(String f :found){
                missing.remove(f);
            }
        }
        if (!missing.isEmpty()) {
            for (String d : missing.keySet()) {
                ArrayList<String> par = missing.get(d);
                LogUtils.logInfo(WpmMsgBundle.MISSING_PACKAGE_DEPENDENCY, new Object[]{d, par.stream().collect(Collectors.joining(", "))});
            }
        }
    }

    // Same flow as install, except that the dependency check runs before the result is logged and
    // start is logged at info level.
    private static IResponse update() throws WpmException {

            LogUtils.logInfo(WpmMsgBundle.UPDATE_START);
            // target installation folder
            String targetInstallation = optionMap.get("target_installation");
            // keep the local repo cloned
            String keepLocalRepos = optionMap.get("keep_local_repo");
            // git_repo alias from wpm.yml
            String repo = optionMap.get("git_repo");
            
            if (optionMap.get("wpr_server") != null){
            	usingYml = false;
            }
        
            // wpr_server has already cleared usingYml above, so this matches install's two-part
            // condition.
            if(usingYml) {
                repo = CommandUtils.resolveRepository(coreConfig,repo,INSTALL_COMMAND);
            }
            
            // set the target installation in core config
            coreConfig.setServerPath(targetInstallation);
            
            Set<IPackage> packages = readPackages();
            LogUtils.logTrace(WpmMsgBundle.UPDATING_PACKAGES, new Object[]{packages.stream().map(IPackage::getName).collect(Collectors.joining(", "))});

            IResponse iResponse;
            if((usingYml ? coreConfig.getRepoConfigByAlias(repo) instanceof WprRepoConfig : optionMap.get("wpr_server") != null)){
            	WprRepoConfig wprRepoConfig = CommandUtils.getWprRepoConfig(coreConfig, optionMap, usingYml, UPDATE_COMMAND);
            	iResponse = updateFromRegistry(wprRepoConfig, packages);
            }else{
            	GitRepository gitRepository = CommandUtils.getGitRepoConfig(coreConfig,optionMap, usingYml, UPDATE_COMMAND);
            	iResponse = api.update(gitRepository, packages);
            }
            
            if(Status.SUCCESS == iResponse.getStatus()){
                checkPackageDependency(packages, new File(targetInstallation));
            }
                        
            logResult(iResponse,WpmMsgBundle.UPDATE_RESULT);
            doCleanUp(iResponse, keepLocalRepos);

            return iResponse;
    }

    // Needs no repository config. api.remove receives a GitLocalRepository named removeRepo
    // together with the package set.
    private static IResponse remove() throws WpmException {

        LogUtils.logTrace(WpmMsgBundle.REMOVE_START);
        String targetInstallation = optionMap.get("target_installation");
        // Guards direct calls; main already rejects a null path or one without IntegrationServer
        // for remove.
        if((targetInstallation == null) || (targetInstallation.isEmpty())){
            throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
        }
        coreConfig.setServerPath(targetInstallation);

        GitRepository gitRepository = new GitLocalRepository("removeRepo");
        Set<IPackage> packages = readPackages();
        LogUtils.logInfo(WpmMsgBundle.REMOVING_PACKAGES, new Object[]{packages.stream().map(IPackage::getName).collect(Collectors.joining(", "))});
        
        IResponse iResponse = api.remove(gitRepository, packages);
        
        if(Status.SUCCESS == iResponse.getStatus()){
            checkPackageDependency(packages, new File(targetInstallation));
        }
        logResult(iResponse,WpmMsgBundle.REMOVAL_RESULT);

        return iResponse;
    }

    // Requires exactly one positional argument as the search expression and a git_repo alias
    // present in the config. Credentials from the config entry replace the option values.
    private static void search() {
        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String repo = optionMap.get("git_repo");
        List<String> additionalArgs = packagesArgs;

        if (additionalArgs.isEmpty()) {
            throw new IllegalStateException("Search expression must be supplied when using wpm search.");
        } else if (additionalArgs.size() > 1) {
            throw new IllegalStateException("Only 1 additional argument can be supplied when using wpm search");
        }

        String searchExp = additionalArgs.get(0);

        LogUtils.logInfo(WpmMsgBundle.LIST_START);
        
        if ((repo != null) && !repo.isEmpty()) {
        	// The cast throws ClassCastException if the alias belongs to another repository type.
        	GitRepoConfig gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);
            // Every branch of this block throws, so the code after it only runs with a config
            // entry.
            if (gitRepoConfig == null) {
                if ((username != null) && !username.isEmpty()) {
                    if ((password == null) || password.isEmpty()) {
                        throw new IllegalStateException ("Username must be supplied when using wpm list"
                                                       + " with a repository URL.");
                    } else {
                        throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
                    }
                } else {
                    throw new IllegalStateException ("Username  must be supplied when using wpm list"
                                                    + "with a repository URL.");
                }

            } else {
                username = gitRepoConfig.getUser();
                password = gitRepoConfig.getPassword();
            }
            
            GitRepository gitRepository = new GitRemoteRepository(repo);
            gitRepository.setLocation(gitRepoConfig.getLocation());
            gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));
            IResponse iResponse = api.search(gitRepository,searchExp);
            logResult(iResponse,WpmMsgBundle.SEARCH_RESULT);

        } else {
            throw new IllegalStateException("Repo alias must be supplied when using wpm list");
        }
    }
    
    // Like search but with no expression: the alias must be configured, and its credentials
    // replace username and password from the options.
    private static void list() {
        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String repo = optionMap.get("git_repo");

        LogUtils.logInfo(WpmMsgBundle.LIST_START);
        
        if ((repo != null) && !repo.isEmpty()) {
            GitRepoConfig gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);
            if (gitRepoConfig == null) {
                if ((username != null) && !username.isEmpty()) {
                    if ((password == null) || password.isEmpty()) {
                        throw new IllegalStateException ("Username must be supplied when using wpm list"
                                                       + " with a repository URL.");
                    } else {
                        throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
                    }
                } else {
                    throw new IllegalStateException ("Username  must be supplied when using wpm list"
                                                    + "with a repository URL.");
                }

            } else {
                username = gitRepoConfig.getUser();
                password = gitRepoConfig.getPassword();
            }
            
            GitRepository gitRepository = new GitRemoteRepository(repo);
            gitRepository.setLocation(gitRepoConfig.getLocation());
            gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));
            IResponse iResponse = api.list(gitRepository);
            logResult(iResponse,WpmMsgBundle.LIST_RESULT);

        } else {
            throw new IllegalStateException("Repo alias must be supplied when using wpm list");
        }
    }

    // The alias must be configured. Unlike list, username and password stay as given in the
    // options, while the config entry supplies location and working directory.
    private static void upload(){

        LogUtils.logInfo(WpmMsgBundle.UPLOAD_START);

        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String repo = optionMap.get("git_repo");

        if((repo != null) && !repo.isEmpty()){
        	GitRepoConfig gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);
            if(gitRepoConfig == null){
                if((username != null) && !username.isEmpty()){
                    if((password == null) || password.isEmpty()){
                        throw new IllegalStateException("Username must be supplied when using wpm upload" 
                                                      + "with a repository URL.");
                    }else{
                        throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
                    }
                }else{
                    throw new IllegalStateException("Username must be supplied when using wpm upload"
                                                  + "with a repository URL.");
                }
            }

            GitRepository gitRepository = new GitRemoteRepository(repo);
            gitRepository.setLocation(gitRepoConfig.getLocation());
            gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));
            gitRepository.setWorkingDir(new File(gitRepoConfig.getWorkingDir()));

            Set<IPackage> packages = new HashSet<>();
            for(String packageName: packagesArgs){
                packages.add(new ISPackage(packageName));
            }

        }else{
            throw new IllegalStateException("Repo alias must be supplied when using wpm upload");
        }

    }


    private static void printHelp() throws IOException {
        StringBuilder out = new StringBuilder();
        // Checked only when the JVM runs with assertions enabled.
        assert inputStream != null;
        // Restores one newline per line read, then prints the whole text at once.
        // try-with-resources closes the shared stream.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\n");
            }
        }
        System.out.println(out);
    }


    // Validates the named packages against a local repository built from the config entry's
    // location and working directory. Throws when git_repo is missing, empty or not configured.
    private static void validate(){

        String repo = optionMap.get("git_repo");
        
        LogUtils.logInfo(WpmMsgBundle.VALIDATE_START);
        if ((repo != null) && !repo.isEmpty()) {
            GitRepoConfig gitRepoConfig = (GitRepoConfig)coreConfig.getRepoConfigByAlias(repo);
            if(gitRepoConfig == null){
               throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
            }
            GitRepository gitRepository = new GitLocalRepository(repo);
            gitRepository.setLocation(gitRepoConfig.getLocation());
            gitRepository.setWorkingDir(new File(gitRepoConfig.getWorkingDir()));

            Set<IPackage> packages = new HashSet<>();
            for(String packageName: packagesArgs){
                packages.add(new ISPackage(packageName));
            }
            IResponse iResponse = api.validate(gitRepository, packages);
            logResult(iResponse,WpmMsgBundle.VALIDATE_RESULT);
  
        } else {
            throw new IllegalStateException("Repo alias must be supplied when using wpm validate");
        }
    }
    
    // Exact, case-sensitive match on alias; returns false for an empty config list.
    private static boolean findRepo(String repoAlias){
    	boolean findRepo = false;
    	List<BaseRepoConfig> repos = coreConfig.getRepoConfigs();
    	for (BaseRepoConfig repo: repos) {
    		if (repo.getAlias().equals(repoAlias) ) {
    			findRepo = true;
    			break;
    		}
    	}
    	return findRepo;
    }
    
    
    // Uses port 443. A null registry, or one named default in any letter case, skips
    // authorization. Otherwise a stored token is looked up by alias, and a failed authorize call
    // returns its failure response without installing.
    private static IResponse installFromRegistry(WprRepoConfig wmrRepoConfig, Set<IPackage> packages) {
    	String requestedRegistry = wmrRepoConfig.getRegistry();
    	RemoteRegistry registry = new RemoteRegistry(requestedRegistry, wmrRepoConfig.getLocation(), 443);
    	LogUtils.logTrace(WpmMsgBundle.DEBUG, new Object[]{"Initiating install from wpr registry " + requestedRegistry });
    	if (requestedRegistry != null && !("default").equalsIgnoreCase(requestedRegistry)) {
    		String authToken = FileUtils.getWmrAuthToken(wmrRepoConfig.getAlias());
    		IResponse errorResponse = authorize(OperationType.INSTALL, authToken, wmrRepoConfig, registry);
    		if (errorResponse != null){
    			return errorResponse;
    		}
    	}
    	return api.install(registry, packages);
    }

    // Same registry and authorization steps as installFromRegistry, ending in api.update.
    private static IResponse updateFromRegistry(WprRepoConfig wmrRepoConfig, Set<IPackage> packages) {
    	String requestedRegistry = wmrRepoConfig.getRegistry();
    	RemoteRegistry registry = new RemoteRegistry(requestedRegistry, wmrRepoConfig.getLocation(), 443);
    	LogUtils.logTrace(WpmMsgBundle.DEBUG, new Object[]{"Initiating update from wpr registry " + requestedRegistry });
    	if (requestedRegistry != null && !("default").equalsIgnoreCase(requestedRegistry)) {
    		String authToken =  FileUtils.getWmrAuthToken(wmrRepoConfig.getAlias());
    		IResponse errorResponse = authorize(OperationType.UPDATE, authToken, wmrRepoConfig, registry);
    		if (errorResponse != null){
    			return errorResponse;
    		}
    	}
    	return api.update(registry, packages);
    }

	// Returns null to let the caller proceed, or a FAILURE response when login fails. A token
	// found by the caller is only logged; the registry is left as is. Otherwise the config token
	// is set, or user and password are used to log in, or access proceeds without authorization
	// when none of these exist.
	private static RepoResponse authorize(OperationType operationType, String authToken, WprRepoConfig wmrRepoConfig,
			RemoteRegistry registry) {
		if (authToken == null) {
			if (wmrRepoConfig.getToken() != null) {
				LogUtils.logDebug(WpmMsgBundle.DEBUG, new Object[]{"Using existing token"});
				registry.setAuthorizationToken(wmrRepoConfig.getToken().toString());
			}else if (wmrRepoConfig.getUser() != null && wmrRepoConfig.getPassword() != null ){
				LogUtils.logDebug(WpmMsgBundle.DEBUG, new Object[]{"Attempting to login to the server using the credentials supplied for repository " + wmrRepoConfig.getAlias()});
				try {
					registry.login(wmrRepoConfig.getUser(), wmrRepoConfig.getPassword());
					LogUtils.logDebug(WpmMsgBundle.DEBUG, new Object[]{"Login successful."});
				} catch (WpmAuthException e) {
					// A failed standard login is retried with loginEmpower before giving up.
					try {
						registry.loginEmpower(wmrRepoConfig.getUser(), wmrRepoConfig.getPassword());
						LogUtils.logDebug(WpmMsgBundle.DEBUG, new Object[]{"Empower login successful."});
					} catch (WpmAuthException authException) {
						// Logs the message of the first login failure, not the second.
						LogUtils.logDebug(WpmMsgBundle.DEBUG, new Object[]{"Login attempt failed. Error: " + e.getMessage()});
						// The failure is returned as a response rather than thrown, so main exits
						// with 1 through its status check.
						return new RepoResponse(new GitLocalRepository("Wpr repo"), 
								new OperationState(operationType, Collections.singletonList(new Messages(MessageType.OUT, "Failed to login to registry " + registry.getName())), Status.FAILURE));
					}
					
				}
			} else {
	    		LogUtils.logDebug(WpmMsgBundle.DEBUG, new Object[]{"Attempting to access registry " + registry.getName() + " without authorization."});
			}							
		} else {
    		LogUtils.logDebug(WpmMsgBundle.DEBUG, new Object[]{"Authorization token for registry " + registry.getName() + " found. Using it to access the registry."});
		}	
		return null;
	}
    
    // Splits each spec at its first colon into two constructor arguments. Example: pkgA:1.2 gives
    // pkgA and 1.2, and a:b:c gives a and b:c. A spec without a colon uses the one-argument
    // constructor.
    private static Set<IPackage> readPackages(){
        Set<IPackage> packages = new HashSet<>();
        for(String packageName: packagesArgs){
            if(packageName.indexOf(':') > -1){
                packages.add(new ISPackage(packageName.substring(0, packageName.indexOf(':')), packageName.substring(packageName.indexOf(':') + 1)));
            }else{
                packages.add(new ISPackage(packageName));
            }
        }
        return packages;
    }

    // With git_repo, cleans only the listed aliases; without it, cleans all and first registers
    // the default clone directory. Failure messages are logged at error level, and success
    // messages at info.
    private static IResponse clean() throws WpmException {

        LogUtils.logInfo(WpmMsgBundle.CLEAN_START);

        String repos = optionMap.get("git_repo");
        String localRepo = optionMap.get("local_repo");
        
        IResponse iResponse = null;
        
        if((repos != null) && !repos.isEmpty()){
            // Comma-separated with no trimming. Example: r1,r2 gives {r1, r2}, while r1, r2 gives
            // r1 and " r2".
            String[] repoList = repos.split(",");
            LogUtils.logInfo(WpmMsgBundle.CLEAN_DELETING_REPOS, new Object[]{Arrays.asList(repoList)});
            
            if(usingYml) {
            	iResponse = api.clean(new HashSet<>(Arrays.asList(repoList)));
            } else {
		            	// main never fills local_repo for clean, so the default directory is used
		            	// only if it already exists on disk.
		            	if(localRepo == null) {
		            		if(!new File(getDefaultLocalRepoPath()).exists()) {
		            			throw new WpmClientException(WpmMsgBundle.REPO_NOT_FOUND_IN_DEFAULT);
		            		} else {
			            		optionMap.put("local_repo", getDefaultLocalRepoPath());
			            		localRepo = optionMap.get("local_repo");
		            		}
		            	}
		            iResponse = api.clean(new HashSet<>(Arrays.asList(repoList)), localRepo);
            }
        }else{
            LogUtils.logInfo(WpmMsgBundle.CLEAN_DELETING_ALL);
            Map<String, BaseRepoConfig> repoConfigs = CoreManager.instance().getCoreConfig().getRepoConfigsMap();
            // Adds the default clone directory to the map before cleanAll, but only if it exists.
            checkDefaultRepo(repoConfigs);
            iResponse = api.cleanAll();
        }
    if (iResponse != null) {
            if( Status.FAILURE == iResponse.getStatus()){
                for(IMessage imsg: iResponse.getMessages()){
                   for(String msg: imsg.getText()){
                       LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.ERROR, msg);
                   }
               }
            }else{
                logResultAtInfo(iResponse, WpmMsgBundle.CLEAN_RESULT);
            }
        }
        
        return iResponse;
    }


    private static void checkDefaultRepo(Map<String, BaseRepoConfig> repoConfigs) {
    	File workingDir = new File(getDefaultLocalRepoPath());
		if(workingDir.exists()) {	
			// Registered under the same name as the directory, so cleanAll can find it.
			repoConfigs.put(DEFAULT_REPO_NAME, new LocalRepoConfig(DEFAULT_REPO_NAME, "localRepo", getDefaultLocalRepoPath()));
		}		
	}


    @SuppressWarnings("ConstantConditions")
    private static void doCleanUp(IResponse iResponse, String keepLocalRepos) throws WpmException {
        // A null keep_local_repo counts as not keeping, so clones are cleaned by default. Only
        // true, in any case, keeps them.
        if((Status.SUCCESS == iResponse.getStatus()) && !"true".equalsIgnoreCase(keepLocalRepos)) {
            // Reassigns only the local parameter; the caller's response, and so the exit code, is
            // unaffected by the clean result.
            iResponse = api.clean(iResponse);
            logResultAtInfo(iResponse, WpmMsgBundle.CLEAN_RESULT);
        }
    }

    // Null-safe for the response, its message list and each message's text list.
    private static void logResult(IResponse response, int messageCode){
        if((response != null) && (response.getMessages() != null)) {
        	response.getMessages().forEach(msg->{
        		if(msg.getText() != null){
        		msg.getText().stream().forEach(text-> {
        				LogUtils.logInfo(messageCode, new Object[]{text});
        			});
        		}
        	});
        }
    }

    // Checks only the response for null; it expects the message list and each text list to be
    // non-null.
    private static void logResultAtInfo(IResponse response, int messageCode){
        if(response != null) {
            for (IMessage message : response.getMessages()) {
                for(String text: message.getText())
                LogUtils.logInfo(messageCode, new Object[]{text});
            }
        }
    }
}
