/*
 * Checks a set of proto3 files and, by following their import statements, collects the raw text of
 * every file reached into a ProtobufParserResult, together with each file's package, java_package
 * and java_outer_classname values. A hand-written tokenizer (skipWhiteSpace, getNextToken,
 * nextIdent) reads one line at a time through cursor fields shared by all methods.
 * Recursive-descent methods for each grammar element pull tokens from it and rebuild the statement
 * in a phrase string that echo prints when enabled. packageProtoFiles drives the work: it
 * validates inputs, parses each base file, then parses entries of the import list as they are
 * added. Grammar errors are signalled by filling error fields on the result and throwing an
 * unchecked exception, which packageProtoFiles turns into a numeric cause code.
 */
package com.wm.util.coder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Class to provide an implementation for parsing the proto3 grammar
 */
public class ProtobufPackager {

    /**
     * Keyword spellings compared against tokens; the same strings are passed to malformed and
     * unsupported as the element names stored in the result.
     */
    static final String SYNTAX = "syntax";
    static final String OPTION = "option";
    static final String ENUM = "enum";
    static final String MESSAGE = "message";
    static final String IMPORT = "import";
    static final String PACKAGE = "package";
    static final String SERVICE = "service";
    static final String FIELD = "field";
    static final String NAME = "name";
    /**
     * Labels with no keyword role, used only as error element or sub-element names when a parse
     * fails.
     */
    static final String FLOATING_POINT = "floating-point";
    static final String LITERAL = "string-literal";
    static final String HEX = "hexadecimal";
    static final String OCT = "octal";
    static final String IDENT = "identifier";
    static final String CONSTANT = "constant";
    static final String RPC = "rpc";
    static final String ONEOF = "oneof";
    static final String MAP = "map";
    static final String REPEATED = "repeated";
    static final String OPTIONAL = "optional";
    static final String WEAK = "weak";
    static final String PUBLIC = "public";
    static final String STREAM = "stream";
    static final String RESERVED = "reserved";
    static final String RETURNS = "returns";
    static final String TO = "to";
    static final String MAX = "max";
    static final String RANGE = "range";
    /**
     * The two option names whose constant values parseOption copies into the result for the
     * current file.
     */
    static final String JAVA_PACKAGE = "java_package";
    static final String JAVA_OUTER = "java_outer_classname";
    /**
     * parseField rejects a field of this type as unsupported; the tokenizer keeps dots inside
     * identifiers, so the full name arrives as one token.
     */
    static final String ANY = "google.protobuf.Any";

    /**
     * Single-character punctuation; getNextToken returns each character of "{}()=;[]," as a token
     * of its own.
     */
    static final String EQ = "=";
    static final String SEMI = ";";
    static final String COMMA = ",";
    static final String RIGHT = "}";
    static final String LEFT = "{";
    static final String RIGHTP = ")";
    static final String LEFTP = "(";
    static final String LEFTB = "[";
    static final String RIGHTB = "]";

    /**
     * Lookup sets filled once by the static initializer below.
     */
    static HashSet<String> topLevel = new HashSet<>();
    static HashSet<String> messageMembers = new HashSet<>();
    static HashSet<String> baseTypes = new HashSet<>();

    static {
        // Statements accepted at file level; parseFile reports any other first token as an invalid
        // top level.
        String[] tempTopLevel = {IMPORT, SYNTAX, OPTION, PACKAGE, MESSAGE, ENUM, SERVICE};

        for (String elem: tempTopLevel) {
            topLevel.add(elem);
        }

        // MESSAGE appears twice here, but a HashSet keeps one copy.
        String[] tempMessage = {ENUM, OPTION, MESSAGE, PACKAGE, MESSAGE, MAP, ONEOF};

        for (String elem: tempMessage) {
            messageMembers.add(elem);
        }

        // Scalar type names; isValueValid accepts a map value from this set and isKeyValid accepts
        // a key from it except float, double and bytes.
        String[] tempBaseTypes = {"double", "float", "int32", "int64", "uint32", "uint64", "sint32", "sint64",
                                  "fixed32", "fixed64", "sfixed32", "sfixed64", "bool", "string", "bytes"
                                 };

        for (String elem: tempBaseTypes) {
            baseTypes.add(elem);
        }
    };

    /**
     * Every raw line read by nextLine, each followed by a newline; init replaces it for each file,
     * and its text is copied into the result after that file parses.
     */
    StringBuilder fileContents = new StringBuilder();
    /**
     * One result object is created with the instance; every error field and collected list is
     * written into it.
     */
    ProtobufParserResult result = new ProtobufParserResult();

    /**
     * Import directories in the order given; resolveFileToDirectory returns an index into this
     * array.
     */
    File[] importDirectoryFiles;
    boolean inBlockComment = false;
    boolean inQuote = false;
    /**
     * Tokenizer modes: inTerm while building an identifier, inInt, inOct, inHex or inFloat while
     * building a number; each is cleared when its token is returned.
     */
    boolean inTerm = false;
    boolean inInt = false;
    boolean inOct = false;
    boolean inHex = false;
    boolean inFloat = false;
    /**
     * Characters of the token being built; reset to empty whenever a token is returned.
     */
    String currentTerm = "";
    String term = "";
    ArrayList<Object> phraseList = new ArrayList<>();
    /**
     * Current line with a space appended by nextLine; pos is the cursor into it and endPos its
     * length. The appended space ends any token at the end of the line and keeps a lookahead at
     * pos + 1 in range.
     */
    String curLine = null;
    BufferedReader reader = null;
    int pos;
    int endPos;
    /**
     * phrase holds the statement rebuilt for echo; token is the last token read and is shared, so
     * a caller can leave a token for its callee to use, as parseMessage does for parseField.
     */
    String phrase;
    String token;
    /**
     * Set after '<' inside an identifier so spaces, commas and '>' are kept, which returns
     * "map<string, Foo>" as a single token.
     */
    boolean inParm = false;
    /**
     * Last character examined; nextIdent leaves it on the character after the identifier, which
     * nextFullIdent and optionName test for '.' and ')'.
     */
    char cur;
    /**
     * Lines read from the current file, counting skipped empty lines; reported as errorLineNumber.
     */
    int lineNo;
    /**
     * +1 or -1 after a '+' or '-' was read, else 0; reset at the start of each getNextToken. The
     * sign is consumed but is not part of the returned token text.
     */
    int sign;
    /**
     * Whether the number being built already has a decimal point or an exponent, so that a second
     * one can be rejected.
     */
    boolean hasPoint;
    boolean hasExp;
    boolean echoTokens;
    boolean doNotResolveImports;

    public ProtobufPackager() {
    }

    /**
     * Processes protobuf file(s) looking for errors. The base files and, unless disabled,
     *      all files they import are parsed and their contents collected in the result.
     * @param baseProtoFiles absolute paths of the proto files to process
     * @param importDirectories absolute paths of the directories used to resolve imports
     * @returns ProtobufParserResult
     */
    public ProtobufParserResult packageProtoFiles(File[] baseProtoFiles, File[] importDirectories) {
        // FAIL:wmpublic:causecode:1:proto file or import directory must have absolute path
        // FAIL:wmpublic:causecode:2:import directory is not a directory
        // FAIL:wmpublic:causecode:3:file does not exist
        // FAIL:wmpublic:causecode:4:proto file is not in an import directory
        // FAIL:wmpublic:causecode:5:syntax must be proto3
        // FAIL:wmpublic:causecode:6:input file could not be processed
        // FAIL:wmpublic:causecode:7:IO Exception ioexception
        // FAIL:wmpublic:causecode:8:Runtime exception text

        result.success = false;
        // validate_input
        for (int i = 0; i < baseProtoFiles.length; i++) {
            // Each base file must be absolute (code 1) and exist (code 3); the first file that
            // fails is returned as errorFile.
            if (!baseProtoFiles[i].isAbsolute()) {
                result.errorFileCode = 1;
            } else {
                if (!baseProtoFiles[i].exists()) {
                    result.errorFileCode = 3;
                }
            }

            if (result.errorFileCode != 0) {
                result.errorFile = baseProtoFiles[i];
                return result;
            }
        }

        // A null import directory array is treated as an empty list of directories.
        final File importDirs[];
        if (importDirectories != null) {
            importDirs = importDirectories;
        } else {
            importDirs = new File[0];
        }

        // errorFile is set before the checks so that on break it names the failing directory; only
        // directories that pass are recorded in providedImportDirNames.
        for (File f: importDirs) {
            result.errorFile = f;
            if (!f.isAbsolute()) {
                result.errorFileCode = 1;
                break;
            }
            if (!f.isDirectory()) {
                result.errorFileCode = 2;
                break;
            }

            result.providedImportDirNames.add(f.toString());
        }

        if (result.errorFileCode != 0) {
            return result;
        }

        result.errorFile = null;


        // The same array goes to the result and stays here for resolveFileToDirectory, which
        // resolves import statements.
        importDirectoryFiles = importDirs;
        result.setImports(importDirectoryFiles);

        int baseIndex[] = new int[baseProtoFiles.length];

        // parse each base proto files
        for (int i = 0; i < baseProtoFiles.length; i++) {
            // save original
            result.originProtoFileNames.add(baseProtoFiles[i].toString());
            // resolve import
            String baseDirPath = baseProtoFiles[i].getParentFile().getAbsolutePath();

            // Maps the base file's parent directory to an import directory index; a negative value
            // means no directory matched, code 4.
            int baseDir = result.resolveToImportDirectory(baseDirPath);
            if (baseDir < 0) {
                // file is not in an import directory
                result.errorFile = baseProtoFiles[i];
                result.errorFileCode = 4;
                return result;
            }
            result.errorFile = null;

            try {
                getRelativeFile(result.importDirectoryNames[baseDir], baseProtoFiles[i]);
            } catch (Exception e) {
                System.out.println("badness " + e.toString());
            }


            // A null relative path means the canonical path could not be computed or cut, and is
            // also reported as code 4.
            String path = getRelativeFile(result.importDirectoryNames[baseDir], baseProtoFiles[i]);
            if (path == null) {
                result.errorFile = baseProtoFiles[i];
                result.errorFileCode = 4;
                return result;
            }
            // The entry is added before parsing, so the index lookup below finds it when marking
            // the file as processed.
            result.addFile(path, baseDir);

            // errorFile names the file while it is parsed, for the error handlers and for
            // isValueValidMessage; it is cleared only after a clean parse. init returns false for
            // a file with no non-empty line, and then nothing is parsed.
            try {
                result.errorFile = baseProtoFiles[i];
                if (init(baseProtoFiles[i])) {
                    // parse the base file
                    if (!parseFile()) {
                        // parseFile returns false only for an unresolved strong import, whose file
                        // and code parseImport already stored.
                        return result;
                    }
                }
                result.errorFile = null;
            } catch (IOException ioe) {
                // I/O failure: code 7, with the number of the last line read.
                result.ioException = ioe;
                result.errorLineNumber = lineNo;
                result.errorFile = baseProtoFiles[i];
                result.errorFileCode = 7;
                return result;
            } catch (RuntimeException rte) {
                // Parse errors arrive as RuntimeException. A code already set by the thrower, such
                // as 5 from parseSyntax, is kept; otherwise a message-less exception from
                // malformed gives 6, and one with a message (unsupported, a bad character, a
                // wrapped read failure) gives 8.
                result.errorLineNumber = lineNo;
                result.errorFile = baseProtoFiles[i];
                if (result.errorFileCode == 0) {
                    if (rte.getMessage() == null) {
                        result.errorFileCode = 6;
                    } else {
                        result.errorFileCode = 8;
                    }
                }
                return result;
            }

            // fileContents now holds the whole file exactly as read, one newline per line.
            result.importedFileContents.add(fileContents.toString());
            // The base file's own entry is marked, so the later import loop skips base files.
            result.importProcessed.set(result.importedFileNames.indexOf(path), true);

            if (result.errorFile != null) {
                result.success = false;
                return result;
            }
            // In this method each of these lists and importedFileContents gains one entry per
            // parsed file in the same order, so one index describes one file across them.
            result.javaOuterClasses.add(result.curJavaOuter);
            result.packages.add(result.curPackage);
            result.javaPackages.add(result.curJavaPackage);

        }
        // Process imports
        if (doNotResolveImports) {
            // With import resolution off, only the base files are parsed, and the call reports
            // success.
            result.success = true;
            return result;
        }

        // for each imported file: parse it except one already processed above
        for (int i = 0; i < result.importedFileNames.size(); i++) {
            // The loop re-reads size() on each pass, so entries added to importedFileNames while
            // parsing imports are parsed as well; entries already marked are skipped.
            if (!result.importProcessed.get(i)) {
                File imported = null;
                try {
                    // The import's location is rebuilt from the directory index stored with the
                    // entry plus its relative name.
                    imported = new File(result.importDirectoryNames[result.importedFileParentDir.get(i)],
                                result.importedFileNames.get(i));

                    result.errorFile = imported;
                    if (init(imported)) {
                        if (!parseFile()) {
                            return result;
                        }
                    }
                    result.errorFile = null;
                } catch (IOException ioe) {
                    result.ioException = ioe;
                    result.errorFileCode = 7;
                    result.errorLineNumber = lineNo;
                    result.errorFile = imported;
                    return result;
                } catch (RuntimeException rte) {   // catch all for runtimeExceptions
                    // Same mapping of runtime failures to codes 6 and 8 as for base files, keeping
                    // any code already set.
                    if (result.errorFileCode == 0) {
                        if (rte.getMessage() == null) {
                            result.errorFileCode = 6;
                        } else {
                            result.errorFileCode = 8;
                        }
                    }
                    result.errorLineNumber = lineNo;
                    result.errorFile = imported;
                    return result;
                }

                // Same bookkeeping as for a base file; marking the entry stops it from being
                // parsed a second time.
                result.importedFileContents.add(fileContents.toString());
                result.javaOuterClasses.add(result.curJavaOuter);
                result.packages.add(result.curPackage);
                result.javaPackages.add(result.curJavaPackage);
                result.importProcessed.set(i, true);

            }
        }
        result.success = true;
        return result;
    }

    // 10
    boolean parseFile() throws IOException {
        // The captured package and Java option values start empty for each file, so a file that
        // omits them records empty strings.
        boolean importFailure = false;
        result.curPackage = "";
        result.curJavaOuter = "";
        result.curJavaPackage = "";

        // Stray semicolons between statements are skipped; a null token means the file is
        // exhausted.
        while ((token = getNextToken()) != null) {
            if (token.equals(SEMI)) {
                continue;
            }

            // malformed throws, so an unknown first token ends the parse here.
            if (!topLevel.contains(token)) {
                malformed("invalid top level:", token);
            }

            // phrase starts with the keyword, and each handler appends the rest of the statement.
            phrase = token;

            // hand off the impl of particular types of proto resource
            if (token.equals(SYNTAX)) {
                parseSyntax();
            } else if (token.equals(OPTION)) {
                parseOption();
            } else if (token.equals(ENUM)) {
                parseEnum();
            } else if (token.equals(MESSAGE)) {
                parseMessage();
            } else if (token.equals(IMPORT)) {
                // A missing strong import stops this file at once and makes the method return
                // false; every other error leaves as an exception.
                if (!parseImport()) {
                    importFailure = true;
                    break;
                }
            } else if (token.equals(PACKAGE)) {
                parsePackage();
            } else if (token.equals(SERVICE)) {
                parseService();
            } else {
                malformed(token);
            }
        }
        return !importFailure;
    }

    void malformed(String element)
    throws RuntimeException {
        // Records the failing element and throws a message-less RuntimeException, which
        // packageProtoFiles maps to code 6 unless a code is already set. Callers rely on it never
        // returning.
        result.errorElement = element;
        throw new RuntimeException();
    }

    void malformed(String element, String subElement)
    throws RuntimeException {
        // As above, also recording which part of the element failed.
        result.errorElement = element;
        result.subElement = subElement;
        throw new RuntimeException();
    }

    void unsupported(String element)
    throws RuntimeException {
        // The "unsupported" message makes packageProtoFiles report code 8 rather than 6.
        result.errorElement = element;
        throw new RuntimeException("unsupported");
    }

    void unsupported(String element, String subElement)
    throws RuntimeException {
        // As above, also recording the unsupported part.
        result.errorElement = element;
        result.subElement = subElement;
        throw new RuntimeException("unsupported");
    }

    void echo(String statement) {
        // Output goes to standard out only when setEchoTokens enabled it.
        if (echoTokens) {
            System.out.println(statement);
        }
    }

    // 11 syntax = "proto3" ;
    void parseSyntax() throws IOException {
        // parseFile has already consumed "syntax"; the statement must be exactly = "proto3" ;.
        token = getNextToken();
        if (!EQ.equals(token)) {
            malformed(SYNTAX);
        }
        phrase += " " + EQ;

        // A null token means the input ended after "=".
        token = getNextToken();
        if (token == null) {
            malformed(SYNTAX);
        }

        // The comparison includes the double quotes, so 'proto3' in single quotes or any other
        // version fails here.
        if (!token.equals("\"proto3\"")) {
            // Code 5 is set before throwing so that the catch in packageProtoFiles keeps it
            // instead of using 6.
            result.errorFileCode = 5;
            malformed(SYNTAX);
        }
        phrase += " " + token;

        token = getNextToken();
        if (!SEMI.equals(token)) {
            malformed(SYNTAX);
        }

        echo(phrase);
    }


    // 12 - package package_name
    void parsePackage() throws IOException {
        // skipWhiteSpace returns false only at end of input, so a name must follow "package".
        if (!skipWhiteSpace()) {
            malformed(PACKAGE);
        }

        // This local shadows the token field. nextFullIdent returns null at end of input and ""
        // when the next character is not a letter; both are rejected. Example: "package a.b;"
        // gives "a.b".
        String token = nextFullIdent();
        if (token == null) {
            malformed(PACKAGE);
        }
        if (token.isEmpty()) {
            malformed(PACKAGE);
        }
        // If a file has several package statements, the last one is kept.
        result.curPackage = token;
        phrase += " " + token;

        token = getNextToken();
        if (!SEMI.equals(token)) {
            malformed(PACKAGE);
        }

        phrase += SEMI;
        echo(phrase);
    }


    // 13 - import "name of proto";
    boolean parseImport() throws IOException {
        // strong is false only for "import weak"; a weak import is neither required to exist nor
        // added to the result.
        boolean strong = true;
        if (!skipWhiteSpace()) {
            malformed(IMPORT);
        }

        // weak or public or string-literal
        token = getNextToken();
        // Either a modifier or the file literal must follow.
        if (token == null) {
            malformed(IMPORT);
        }

        // weak or public
        if (token.equals(WEAK) || token.equals(PUBLIC)) {
            if (token.equals(WEAK)) {
                strong = false;
            }
            phrase += " " + token;

            // get the string literal
            token = getNextToken();
            if (token == null) {
                malformed(IMPORT);
            }
        }

        // An import with no file name, "import ;", is rejected.
        if (SEMI.equals(token)) {
            malformed(IMPORT);
        }

        // Quotes are removed and escapes decoded before lookup, so "\"a/b.proto\"" becomes
        // a/b.proto; null means the first and last characters differ or an escape is unknown.
        String file = getLiteralValue(token);
        if (file == null) {
            malformed(IMPORT);
        }

        // Index of the first import directory that holds the name as a regular file, or -1 when
        // none does.
        int i = resolveFileToDirectory(file);
        // A missing strong import fails only while imports are resolved. Returning false makes
        // packageProtoFiles return with code 3 and the import's relative name as errorFile.
        if ((i < 0) && (!doNotResolveImports) && (strong)) { // import not found
            // FAIL:wmpublic:causecode:3:import not found
            result.errorFile = new File(file);
            result.errorFileCode = 3;
            return false;
        }

        // With doNotResolveImports set, an unfound import is still added, with index -1; the
        // import loop that would use that index does not run in that mode.
        if (strong) {  // import was found - now we care
            result.addFile(file, i);
        }

        phrase += " " + token;

        token = getNextToken();
        if (!SEMI.equals(token)) {
            malformed(IMPORT);
        }

        echo(phrase);
        return true;
    }


    // 14 - enum ident enumbody
    void parseEnum() throws IOException {
        // nextIdent returns "" when the next character is not a letter, so a missing name is
        // rejected along with end of input.
        token = nextIdent();
        if (token == null || token.isEmpty()) {
            malformed(ENUM);
        }
        phrase += " " + token;

        token = getNextToken();
        if (token == null) {
            malformed(ENUM);
        }

        if (!token.equals(LEFT)) {
            malformed(ENUM);
        }
        phrase += token;

        // The header is echoed now, and phrase restarts for each enum member.
        echo(phrase);
        phrase = "";
        // enum body
        while (true) {
            // Each pass reads one member: "}" ends the enum, option goes to parseOption, ";" is
            // skipped, and anything else must be NAME = constant [options] ;.
            token = nextIdent();
            if (token == null) {
                malformed(ENUM);
            }

            // no idents - punctuation & or options
            if (token.isEmpty()) {
                token = getNextToken();
                if (token == null) {
                    malformed(ENUM);
                }

                // empty enum
                if (token.equals(SEMI)) {
                    continue;
                } else if (token.equals(RIGHT)) {
                    phrase = token;
                    echo(phrase);
                    return;
                } else {
                    malformed(ENUM);
                }
            }

            if (token.equals(RIGHT)) {
                phrase = token;
                echo(phrase);
                break;
            } else if (token.equals(OPTION)) {
                // parseOption resets phrase to "option" and consumes through its own ";".
                parseOption();
                continue;
            }

            phrase = token;

            // ident =
            token = getNextToken();
            if (token == null) {
                malformed(ENUM, FIELD);
            }

            if (!token.equals(EQ)) {
                malformed(ENUM, FIELD);
            }
            phrase += " " + EQ + " ";

            //  constant
            token = getNextToken();
            if (token == null) {
                malformed(ENUM, FIELD);
            }
            phrase += token;

            // [ or ; expected
            token = getNextToken();
            if (token == null) {
                malformed(ENUM, FIELD);
            }

            // parseOptions consumes through the closing "]"; on a false result this method returns
            // at once.
            if (token.equals(LEFTB)) {
                if (!parseOptions()) {
                    return;
                }
                token = getNextToken();
                if (token == null) {
                    malformed(ENUM, FIELD);
                }
            }

            // Every member must end with ";".
            if (!token.equals(SEMI)) {
                malformed(ENUM);
            }

            echo(phrase);
        }
    }

    // 15 enumfieldoptions
    boolean parseOptions() throws IOException {
        // After "[" was consumed, reads name = value pairs separated by commas until "]"; returns
        // false at end of input or when "=" is missing, leaving error reporting to the caller.
        // This local shadows the token field.
        String token;
        while (true) {
            // optionName checks for "(" at the cursor itself, which here sits just after "[" or
            // ",".
            token = optionName();
            if (token == null) {
                return false;
            }
            phrase += token;

            token = getNextToken();
            if (token == null) {
                return false;
            }

            if (!token.equals(EQ)) {
                return false;
            }
            phrase += token;

            token = getNextToken();
            if (token == null) {
                return false;
            }
            phrase += token;

            token = getNextToken();
            if (token == null) {
                return false;
            }

            // After a value, "," continues with another pair and "]" ends the list.
            if (token.equals(COMMA)) {
                continue;
            } else if (token.equals(RIGHTB)) {
                return true;
            }
        }
    }


    // 17 - service-name service-body
    void parseService() throws IOException {

        // service name
        if (!skipWhiteSpace()) {
            // A name must follow "service"; false from skipWhiteSpace means end of input.
            malformed(SERVICE);
        }

        // Same name rule as for enums: "" or null is rejected.
        token = nextIdent();
        if (token == null || token.isEmpty()) {
            malformed(SERVICE);
        }
        phrase += " " + token;

        token = getNextToken();
        if (token == null) {
            malformed(SERVICE);
        }

        // service body
        if (!token.equals(LEFT)) {
            malformed(SERVICE);
        }
        phrase += " " + LEFT;

        echo(phrase);

        // The body may hold options, rpc definitions and stray ";" until "}".
        while (true) {
            token = getNextToken();
            if (token == null) {
                malformed(SERVICE);
            }

            if (token.equals(OPTION)) {
                parseOption();
                continue;
            } else if (token.equals(RPC)) {
                parseRpc();
                continue;
            } else if (token.equals(RIGHT)) {
                phrase += RIGHT;
                echo(phrase);
                return;
            } else if (token.equals(SEMI)) {
                continue;
            }

            malformed(SERVICE);
        }
    }


    // 18 - option option-name = constant ;
    void parseOption() throws IOException {
        // phrase restarts here because options are parsed at file level and inside messages,
        // enums, services and rpc bodies.
        phrase = OPTION;

        // Puts the cursor on the first non-blank character, so optionName can see a leading "(".
        if (!skipWhiteSpace()) {
            malformed(OPTION);
        }

        // Accepted forms include java_package, (my.opt) and (my.opt).field.
        token = optionName();
        if (token == null || token.isEmpty()) {
            malformed(OPTION);
        }
        phrase += " " + token;
        String option = token;

        // =
        token = getNextToken();
        if (token == null) {
            malformed(OPTION);
        }
        if (!EQ.equals(token)) {
            malformed(OPTION);
        }
        phrase += " = ";

        // constant
        token = getNextToken();
        if (token == null) {
            malformed(OPTION);
        }

        // These options are captured wherever they appear, including inside messages; a later
        // occurrence replaces an earlier one. getLiteralValue strips the quotes and gives null
        // when the first and last characters differ, for example for true.
        if (option.equals(JAVA_OUTER)) {
            result.curJavaOuter = getLiteralValue(token);
        }
        if (option.equals(JAVA_PACKAGE)) {
            result.curJavaPackage = getLiteralValue(token);
        }
        phrase += token;

        // ;
        token = getNextToken();
        // A null token also fails this test, so end of input before ";" is malformed.
        if (!SEMI.equals(token)) {
            malformed(OPTION);
        }
        echo(phrase);
    }


    // 16 - message message-name message_body
    void parseMessage() throws IOException {

        // token still holds "message" as read by the caller, whether that is parseFile or an
        // enclosing parseMessage.
        phrase = token; // "message"

        // message name
        token = getNextToken();
        if (token == null) {
            malformed(MESSAGE);
        }
        phrase += " " + token;

        // {
        token = getNextToken();
        if (token == null) {
            malformed(MESSAGE);
        }
        if (!token.equals(LEFT)) {
            malformed(MESSAGE);
        }
        phrase += token;
        echo(phrase);

        // message body
        while (true) {
            // first token
            token = getNextToken();
            // The input must not end inside a message body.
            if (token == null) {
                malformed(MESSAGE);
            }

            if (token.equals(SEMI)) {
                continue;
            }

            // "}" ends this message; control returns to the caller, which may be an enclosing
            // message.
            if (token.equals(RIGHT)) {
                echo(RIGHT);
                break;
            }

            phrase = token;

            // first token must be valid here
            if (token == null) {
                malformed(MESSAGE);
            }

            // enum
            if (token.equals(ENUM)) {
                // Each member is dispatched on its first token, and the handlers consume through
                // the member's end.
                parseEnum();
            } else if (token.equals(MESSAGE)) {
                parseMessage();
            } else if (token.equals(OPTION)) {
                parseOption();
            } else if (token.equals(ONEOF)) {
                parseOneOf();
            } else if (token.startsWith(MAP + "<")) {
                // The tokenizer returns "map<K, V>" as one token, so a prefix test selects map
                // fields.
                parseMapField();
            } else if (token.equals(REPEATED) || token.equals(OPTIONAL)) {
                // The label is dropped: the next token is the type, which parseField expects in
                // token.
                token = getNextToken();
                if (token == null) {
                    malformed(MESSAGE);
                }
                parseField();
            } else if (token.equals(RESERVED)) {
                parseReserved();
            } else {
                // Anything else is taken as a field type, for example int32 or foo.Bar, since dots
                // stay inside identifier tokens.
                parseField();
            }
        }
    }


    // 18.1 - rpc rpc-name ( context ) returns ( context ) rpc-opt-list
    void parseRpc() throws IOException {
        // Grammar handled: rpc Name ( Type ) returns ( [stream] Type ) followed by ";" or a body.
        // A streamed request is unsupported, while a streamed response is accepted.
        phrase = RPC;

        // rpcname
        token = nextIdent();
        if (token == null || token.isEmpty()) {
            malformed(RPC);
        }
        phrase += " " + token;

        // (
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        if (!token.equals(LEFTP)) {
            malformed(RPC);
        }
        phrase += " " + LEFTP;

        // context or stream
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        if (token.equals(STREAM)) {
            phrase += token;
            // unsupported throws, so nothing after a streamed request is parsed.
            unsupported(RPC, STREAM);
        }
        phrase += " " + token;

        // )
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        if (!token.equals(RIGHTP)) {
            malformed(RPC);
        }
        phrase += RIGHTP;

        // returns
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        if (!token.equals(RETURNS)) {
            malformed(RPC);
        }
        phrase += " " + RETURNS + " ";

        // (
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        if (!token.equals(LEFTP)) {
            malformed(RPC);
        }
        phrase += " " + LEFTP;

        // context
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        if (token.equals(STREAM)) {
            phrase += token;
            // A streamed response has its real type in the next token.
            if ((token = getNextToken()) == null) {
                malformed(RPC);
            }
            phrase += " " + token;
        }
        phrase += " " + token;

        // )
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        if (!token.equals(RIGHTP)) {
            malformed(RPC);
        }
        phrase += RIGHTP;

        // ';' or '{' ['not implemented option-list]
        if ((token = getNextToken()) == null) {
            malformed(RPC);
        }
        // ";" ends an rpc without a body; any other token is taken as the start of a body.
        if (token.equals(SEMI)) {
            phrase += SEMI;
            echo(phrase);
            phrase = "";
            return;
        }

        while (true) {
            token = getNextToken();
            if (token == null) {
                malformed(RPC);
            }
            // parseOption leaves the shared token at its closing ";", so the test below continues
            // the loop instead of reaching malformed.
            if (token.equals(OPTION)) {
                parseOption();
            }
            if (token.equals(SEMI)) {
                continue;
            }

            // "}" closes the body; any other token is malformed.
            if (token.equals(RIGHT)) {
                echo(phrase);
                phrase = "";
                break;
            } else {
                malformed(RPC);
            }
        }
    }

    // 10 - reserved tagrages | fieldnames
    enum TokenType {NONE, INT, TO, MAX, FIELD, COMMA}

    /**
     * Checks each reserved item against the kind of the item before it: a number may start the
     * list or follow "," or "to", "to" must follow a number, "max" must follow "to", a quoted name
     * may start the list or follow ",", and "," follows a number, name or max. "reserved 2, 9 to
     * 11, 40 to max;" passes and "reserved to 3;" fails.
     */
    void parseReserved() throws IOException {
        TokenType lastType = TokenType.NONE;
        TokenType currentType = TokenType.NONE;
        phrase += " ";

        String token = getNextToken();
        if (token == null) {
            malformed(RESERVED, RANGE);
        }

        while (true) {
            // The first character sets the kind: a digit for a number, a quote for a field-name
            // literal.
            char x = token.charAt(0);
            if (token.equals(COMMA)) {
                if ((lastType != TokenType.INT) && (lastType != TokenType.FIELD) && (lastType != TokenType.MAX)) {
                    malformed(RESERVED);
                }
                // Tokens are rewritten with spacing only for the echoed phrase.
                token = ", ";
                currentType = TokenType.COMMA;
            } else if (token.equals(TO)) {
                if (lastType != TokenType.INT) {
                    malformed(RESERVED);
                }
                token = " " + TO + " ";
                currentType = TokenType.TO;
            } else if (token.equals(MAX)) {
                if (lastType != TokenType.TO) {
                    malformed(RESERVED);
                }
                token = MAX + " ";
                currentType = TokenType.MAX;
            } else if (isDigit(x)) {
                if (lastType != TokenType.NONE && lastType != TokenType.COMMA && lastType != TokenType.TO) {
                    malformed(RESERVED);
                }
                currentType = TokenType.INT;
            } else if (isQuote(x)) {
                if (lastType != TokenType.NONE && lastType != TokenType.COMMA) {
                    malformed(RESERVED);
                }
                currentType = TokenType.FIELD;
            } else if (token.equals(SEMI)) {
                // Of the possible last items, only "to" is rejected before ";".
                if (lastType == TokenType.TO) {
                    malformed(RESERVED);
                }
                echo(phrase);
                return;
            } else {
                malformed(RESERVED);
            }

            phrase += " " + token;
            lastType = currentType;
            token = getNextToken();
            // The input must not end inside the list.
            if (token == null) {
                malformed(RESERVED, RANGE);
            }
        }
    }

    // 18.2 field; 18.3 mapfield
    void parseField() throws IOException {
        // On entry token holds the field type; this reads the field name, then parseFieldDef reads
        // = number [options] ;.
        if (token.equals(ANY)) {
            unsupported(FIELD, ANY);
        }
        // The name is taken as any token.
        token = getNextToken();
        if (token == null) {
            malformed(MESSAGE);
        }
        phrase += " " + token;

        parseFieldDef();
    }

    // 18.2 - field def
    void parseFieldDef() throws IOException {

        // =
        token = getNextToken();
        // A null token also fails this test.
        if (!EQ.equals(token)) {
            malformed(MESSAGE);
        }
        phrase += " " + EQ;

        // field number
        token = getNextToken();
        if (token == null) {
            malformed(MESSAGE);
        }
        phrase += " " + token;

        // [ or ;
        token = getNextToken();
        if (token == null) {
            malformed(MESSAGE);
        }

        // field options
        if (token.startsWith(LEFTB)) {
            if (!parseOptions()) {
                malformed(MESSAGE);
            }
            token = getNextToken();
            if (token == null) {
                malformed(MESSAGE);
            }
        }

        // ;
        if (token.equals(SEMI)) {
            phrase += SEMI;
            echo(phrase);
        }
    }

    // 22 - -  optionname := ( full_ident) | ( full_ident) . full_ident
    String optionName()
    throws IOException {

        // Reads an option name of the form name, (full.ident) or (full.ident).tail; qual records
        // the parenthesis. Example: "(my.ext).sub" returns "(my.ext).sub".
        boolean qual = false;
        String id = "";
        // optional parens
        cur = curLine.charAt(pos);
        if (cur == '(') {
            qual = true;
            pos++;
            id += LEFTP;

            skipWhiteSpace();
        }

        // nextIdent leaves cur on the character after the identifier, which drives the '.' loop.
        String head = nextIdent();
        if (head == null) {
            malformed(OPTION, NAME);
        }
        id += head;

        // identifier sequence
        while (cur == '.') {
            pos++;
            String next = nextIdent();
            if (next == null) {
                malformed(OPTION, NAME);
            }
            id += '.' + next;
        }

        if (qual) {
            // ")" must directly follow the name.
            if (cur != ')') {
                malformed(OPTION, NAME);
            }
            pos++;
            id += RIGHTP;
            // cur is reloaded after skipping ")" so the '.' test below sees the character after
            // it.
            cur = curLine.charAt(pos);      // prime
        }

        // optional identifier sequence
        if (cur == '.') {
            pos++;
            String tail = nextIdent();
            if (tail == null) {
                malformed(OPTION, NAME);
            }
            id += '.' + tail;

        }
        return id;
    }


    // 23 - ident = letter { letter | unicode_digit }
    String nextIdent()
    throws IOException {

        // Returns null at end of input, "" when the first non-blank character is not a letter
        // (cursor unchanged), otherwise a letter followed by letters, digits or underscores.
        // Unlike getNextToken it stops at '.', so "foo.bar" gives "foo" with cur on '.'.
        if (!skipWhiteSpace()) {
            return null;
        }
        // must start with a letter
        while (true) {
            cur = curLine.charAt(pos);
            if (inTerm) {
                if (isLetterOrUS(cur)) {
                    term += cur;
                    pos++;
                    continue;
                }

                inTerm = false;

                String temp = term;
                term = "";
                return temp;
            }

            // The first character must be a letter; a digit or underscore cannot start an
            // identifier.
            if (!isLetter(cur)) {
                return "";
            }

            term = String.valueOf(cur);
            inTerm = true;
            pos++;
        }
    }


    // 24 - full_ident = ident { "." ident }
    String nextFullIdent()
    throws IOException {

        // Joins dot-separated identifiers; returns null at end of input, and a part that does not
        // start with a letter, as in "a..b" or "a.1", is malformed.
        String head = nextIdent();
        if (head == null) {
            return null;
        }
        while (cur == '.') {
            pos++;
            String next = nextIdent();
            if (next == null) {
                return null;
            }
            if (next.isEmpty()) {
                malformed("bad full ident");
            }
            head += "." + next;
        }
        return head;
    }


    // skip over white space
    boolean skipWhiteSpace()
    throws IOException {

        // Moves the cursor past whitespace and comments, reading new lines when the current one is
        // used up. It returns true with cur on the first significant character, or false at end of
        // input.
        while (pos < endPos || nextLine()) {
            if (inBlockComment) {
                int endOf = curLine.indexOf("*/", pos);
                if (endOf < 0) {
                    pos = endPos;
                    continue;
                }
                pos = endOf + 2;
                inBlockComment = false;
                continue;
            }
            cur = curLine.charAt(pos);
            if (cur == '/') {
                // pos + 1 is in range because a real character is never the last one: nextLine
                // appends a space to every line.
                char next = curLine.charAt(pos + 1);
                if (next == '/') {
                    // rest of line
                    pos = endPos;
                    continue;
                } else if (next == '*') {
                    inBlockComment = true;
                    pos += 2;
                    continue;
                }
            }

            if (!isWhiteSpace(cur)) {
                break;
            }
            pos++;
        }
        // The loop leaves with pos < endPos only after finding a significant character; otherwise
        // nextLine reported end of input.
        if (pos < endPos) {
            return true;
        } else {
            return false;
        }
    }

    // tokenizer: returns the next token, or null at the end of the input
    String getNextToken()
    throws IOException {
        if (!skipWhiteSpace()) {
            return null;
        }

        // Token kinds: one punctuation character, a quoted literal with its quotes, an identifier
        // that starts with a letter and may hold letters, digits, '_', '.' and a <...> part, or a
        // number (decimal, 0-led octal, 0x hex, float).
        sign = 0;
        while (true) {
            cur = curLine.charAt(pos);
            if (inTerm) {
                // Dots stay in identifiers so qualified types such as foo.Bar are one token; '<'
                // starts a map parameter list.
                if (isLetterOrUS(cur) || cur == '.' || cur == '<') {
                    term += cur;
                    if (cur == '<') {
                        inParm = true;
                    }
                    pos++;
                    continue;
                } else {
                    // Inside <...> spaces and commas are kept; any other character ends the
                    // identifier without being consumed.
                    if (inParm) {
                        if (cur == ' ' || cur == ',') {
                            term += cur;
                            pos++;
                            continue;
                        } else if (cur == '>') {
                            term += cur;
                            pos++;
                            inParm = false;
                            continue;
                        }
                    }
                    inTerm = false;
                    String temp = term;
                    term = "";
                    return temp;
                }
            } else if (inOct) {
                // A leading 0 starts octal mode, but "0.5" or "0e3" switches to float at the '.'
                // or 'e'.
                if (cur == '.') {
                    term += cur;
                    inOct = false;
                    inFloat = true;
                    hasPoint = true;
                    pos++;
                    continue;
                } else if (cur == 'e' || cur == 'E') {
                    term += cur;
                    inOct = false;
                    inFloat = true;
                    hasExp = true;
                    pos++;
                    continue;
                } else if (isOctal(cur)) {
                    pos++;
                    term += cur;
                    continue;
                } else {
                    inOct = false;
                    String temp = term;
                    term = "";
                    return temp;
                }
            } else if (inInt) {
                // Decimal mode; "12.5" switches to float at '.', and "3e4" switches at 'e'.
                if (cur == '.') {
                    term += cur;
                    inInt = false;
                    inFloat = true;
                    hasPoint = true;
                    pos++;
                    continue;
                } else if (cur == 'e' || cur == 'E') {
                    term += cur;
                    inInt = false;
                    inFloat = true;
                    hasExp = true;
                    pos++;
                    continue;
                } else if (isDigit(cur)) {
                    pos++;
                    term += cur;
                    continue;
                } else {
                    inInt = false;
                    String temp = term;
                    term = "";
                    return temp;
                }
            } else if (inFloat) {
                // Float mode: a second '.', a '.' after the exponent, a second exponent, or a
                // trailing letter is malformed; "1.5e3" is accepted and "1.5.2" is not.
                if (isDigit(cur)) {
                    term += cur;
                    pos++;
                    continue;
                } else if (cur == '.' && (hasPoint || hasExp)) {  // trailing '.'
                    malformed(CONSTANT, FLOATING_POINT);
                } else if ((cur == 'e' || cur == 'E') && hasExp) {
                    malformed(CONSTANT, FLOATING_POINT);
                } else if (cur == '.') {
                    term += cur;
                    hasPoint = true;
                    pos++;
                    continue;
                } else if (cur == 'E' || cur == 'e') {
                    term += cur;
                    hasExp = true;
                    pos++;
                    continue;
                } else if (isLetterOrUS(cur) || isDigit(cur)) {
                    malformed(CONSTANT, FLOATING_POINT);
                } else {
                    inFloat = false;
                    String temp = term;
                    term = "";
                    return temp;
                }
            } else if (inHex) {
                // Hex digits continue the token; the first other character ends it unconsumed.
                if (isHex(cur)) {
                    pos++;
                    term += cur;
                    continue;
                } else {
                    inHex = false;
                    String temp = term;
                    term = "";
                    return temp;
                }
            } else {
                // Comment markers are checked here only between tokens.
                if (cur == '/') {
                    char next = curLine.charAt(pos + 1);
                    if (next == '/') {
                        // rest of line
                        pos = endPos;
                        continue;
                    }
                    if (next == '*') {
                        // block comment
                        inBlockComment = true;
                        pos += 2;
                        continue;
                    }
                }

                // Punctuation is returned at once as a one-character token.
                int x = "{}()=;[],".indexOf(cur);
                if (x >= 0) {
                    pos++;
                    return String.valueOf(cur);
                }

                if (isLetter(cur)) {
                    // A sign before an identifier, as in "-abc", is malformed.
                    if (sign != 0) {
                        malformed(IDENT);
                    }
                    term = String.valueOf(cur);
                    inTerm = true;
                    pos++;
                    continue;
                }

                // Whitespace between a sign and its number is skipped without clearing sign.
                if (isWhiteSpace(cur)) {
                    pos++;
                    continue;
                }

                if (isQuote(cur)) {
                    // findEndQuote returns the index just past the closing quote, so the literal
                    // keeps both quotes; a literal must close on the line where it opens.
                    int endQuote = findEndQuote(curLine, pos);
                    String temp = curLine.substring(pos, endQuote);
                    pos = endQuote;
                    return temp;
                }

                if (isDigit(cur)) {
                    term = String.valueOf(cur);
                    if (cur == '0') {
                        // Lookahead at pos + 1 stays in range because of the appended space.
                        char next = curLine.charAt(pos + 1);
                        if ((next == 'x' || next == 'X')) {
                            if (sign != 0) {
                                // Only decimal integers and floats may carry a sign; a signed hex
                                // or octal literal is malformed.
                                malformed(CONSTANT, HEX);
                            }
                            inHex = true;
                            term += next;
                            // For "0x1F" this step and the one below move the cursor past both '0'
                            // and 'x', leaving term as "0x".
                            pos++;
                        } else {
                            if (sign != 0) {
                                malformed(CONSTANT, OCT);
                            }
                            inOct = true;
                            hasExp = false;
                            hasPoint = false;
                        }
                    } else {
                        inInt = true;
                        hasExp = false;
                        hasPoint = false;
                    }
                    pos++;
                    continue;
                }

                // The sign is recorded and skipped; the number that follows is returned without
                // it.
                if (cur == '+') {
                    sign = 1;
                    pos++;
                    continue;
                }

                if (cur == '-') {
                    sign = -1;
                    pos++;
                    continue;
                }

                // Any other character aborts with a message, which packageProtoFiles reports as
                // code 8.
                throw new RuntimeException("protobuf bad character: " + cur + " in: " + curLine);
            }
        }
    }

    // routine to handle embedded escapes
    String getLiteralValue(String input) {
        // Strips the surrounding quotes and decodes backslash escapes; returns null if the first
        // and last characters differ or an escape is unknown. Example: "\"a\\tb\"" gives a, tab,
        // b.
        String li = input;
        String item = li.trim();
        char first = item.charAt(0);
        int l = item.length();
        if (item.charAt(l - 1) != first) {
            return null;
        }
        String out = "";
        for (int i = 1; i < l - 1; i++) {
            char x = item.charAt(i);
            if (x != '\\') {
                out += x;
            } else {
                if (i > l - 2) {
                    return null;
                }
                // The escape letter's index in the first table picks the character at the same
                // index in the second, so 'n' becomes a newline and 't' a tab.
                int k = "abfnrtv'\"\\".indexOf(item.charAt(i + 1));
                if (k < 0) {
                    return null;
                }
                out += "\007\b\f\n\r\t\013'\"\\".charAt(k);
                i++;
            }
        }
        return out;
    }

    void parseOneOf()
    throws IOException {
        // oneof members are rejected as unsupported.
        unsupported(MESSAGE, ONEOF);
    }

    void parseMapField()
    throws IOException {
        // For "map<int32, Bar>" the parameters are "int32, Bar", split into key "int32" and value
        // "Bar" after trimming.
        String parms = token.substring(4, token.length() - 1); // strip "map<" and ">"
        String parts[] = parms.split(",");
        // Exactly two parts are required; the key must be an allowed scalar and the value must
        // pass isValueValid.
        if (parts.length != 2 || !isValueValid(parts[1].trim()) || !isKeyValid(parts[0].trim())) {
            malformed(MAP);
        }
        // token still holds the whole map text; parseField treats it as the type and reads the
        // field name next.
        parseField();
    }

    /**
     * A map value is valid if it is not a nested map and is either a base type
     * or a message or enum defined in the file currently being parsed.
     * If there is no current file, any non-map value is accepted.
     */
    private boolean isValueValid(String value) {
        boolean result = false;
        // A nested map is rejected before the scalar and defined-type checks.
        if (!value.startsWith("map<") && (baseTypes.contains(value) || isValueValidMessage(value))) {
            result = true;
        }
        return result;
    }

    private boolean isValueValidMessage(String value) {
        boolean validMessage = false;
        try {
            List<String> fileContents = null;
            // errorFile names the file being parsed, so the check rereads it from disk and strips
            // all whitespace, turning "message Bar {" into "messageBar{" before the search.
            if (result.errorFile != null) {
                fileContents = Files.readAllLines(result.errorFile.toPath());
                String data = fileContents.toString().replaceAll("\\s+", "");
                if (data.contains("message" + value + "{") || data.contains("enum" + value + "{")) {
                    validMessage = true;
                }
            } else {
                validMessage = true; // no file to check against
            }
            return validMessage;
        } catch (IOException e) {
            // A read failure becomes a RuntimeException with a message, reported as code 8.
            throw new RuntimeException(e);
        }
    }

    private boolean isKeyValid(String key) {
        boolean result = false;
        // Keys may be any scalar except the floating types and bytes.
        if (!"float".equals(key) && !"double".equals(key) && !"bytes".equals(key) && baseTypes.contains(key)) {
            result = true;
        }
        return result;
    }

    static boolean isLetter(char c) {
        // Only ASCII letters count.
        if (c >= 'a' && c <= 'z') {
            return true;
        }
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        return false;
    }

    // file input reader
    boolean init(File file)
    throws IOException {

        // Opens the file, resets the content buffer and line count, and reads the first non-empty
        // line; returns false when the file has none. nextLine closes the reader at end of input.
        FileReader fr = new FileReader(file);
        reader = new BufferedReader(fr);
        fileContents = new StringBuilder();
        lineNo = 0;
        endPos = 0;
        result.errorFile = file;

        return nextLine();

    }

    // read another line
    boolean nextLine() throws IOException {
        do {
            // Empty lines are counted and stored in fileContents but skipped for parsing; a line
            // of only spaces is not empty and is returned.
            curLine = reader.readLine();
            lineNo++;
            if (curLine == null) {
                // The reader is closed once input ends.
                reader.close();
                return false;
            }
            fileContents.append(curLine + "\n");

        } while (curLine.isEmpty());
        // The appended space ends any token at line end and keeps lookahead at pos + 1 in range.
        curLine += " ";
        endPos = curLine.length();
        pos = 0;

        return true;
    }

    static boolean isLetterOrUS(char c) {
        // Letters, digits and underscore: the characters that may follow the first letter of an
        // identifier.
        if (c >= 'a' && c <= 'z') {
            return true;
        }
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        if (c >= '0' && c <= '9') {
            return true;
        }
        if (c == '_') {
            return true;
        }
        return false;
    }

    static boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }

    static boolean isHex(char c) {
        return (c >= '0' && c <= '9') ||  (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    static boolean isOctal(char c) {
        return (c >= '0' && c <= '7');
    }

    static boolean isLower(char c) {
        if (c >= 'a' && c <= 'z') {
            return true;
        }
        return false;
    }

    static boolean isWhiteSpace(char c) {
        // Uses Java's whitespace test, so tabs and other whitespace characters count as well as
        // spaces.
        return Character.isWhitespace(c);
    }

    static boolean isQuote(char c) {
        return (c == '"' || c == '\'');
    }


    int findEndQuote(String input, int startPos) {
        // Scans for the quote character that opened the literal, stepping over escapes so \" does
        // not end it; returns the index just past the closing quote. This local endPos shadows the
        // field.
        char quote = input.charAt(startPos);
        int endPos = input.length();
        for (int curPos = startPos + 1; curPos < endPos; curPos++) {
            char curChar = input.charAt(curPos);
            if (curChar == quote) {
                return curPos + 1;
            }

            if (curChar == '\\') {
                char nextChar = input.charAt(curPos + 1);
                // An escape letter outside the known set is malformed.
                if ("abfnrtv'\"\\".indexOf(nextChar) < 0) {
                    malformed("bad literal");
                }
                curPos++;
            }
        }
        // No closing quote on this line is malformed; malformed throws, so the -1 is never
        // returned.
        malformed(LITERAL);
        return -1;
    }

    private int resolveFileToDirectory(String name) {
        // The first directory in the given order that holds the name as a regular file wins.
        for (int i = 0; i < importDirectoryFiles.length; i++) {
            File f = new File(importDirectoryFiles[i], name);
            if (f.exists() && !f.isDirectory()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Causes the packager to print each token
     */
    public void setEchoTokens(boolean printTokens) {
        this.echoTokens = printTokens;
    }

    /**
     * Causes the packager to not resolve or add imports.
     */
    public void setDoNotResolveImports(boolean doNotResolve) {
        // Read by packageProtoFiles to skip the import loop, and by parseImport to allow imports
        // that do not resolve.
        this.doNotResolveImports = doNotResolve;
    }


    String getRelativeFile(String dirName, File member) {
        try {
            // Drops the directory name plus one separator character: "/imports" with
            // "/imports/a/b.proto" gives "a/b.proto". An exception, such as a path shorter than
            // the directory name, is printed and gives null.
            return member.getCanonicalPath().substring(dirName.length() + 1);
        } catch (Exception e) {
            System.out.println("badness " + e.toString());
        }
        return null;
    }
}
