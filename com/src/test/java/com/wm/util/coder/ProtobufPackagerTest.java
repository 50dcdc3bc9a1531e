/*
 * Checks ProtobufPackager.packageProtoFiles, which takes proto3 base files and import directories.
 * It returns a ProtobufParserResult of parallel lists describing each file read, or a failure with
 * a numeric cause code, element, sub-element and line. Each test writes .proto sources into a
 * per-test temporary directory, mostly under one import directory, and checks either the lists or
 * the failure fields. The cases cover import resolution across several directories, cycles, weak
 * imports, unresolved mode, and which proto3 constructs are refused or accepted.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtobufPackagerTest {

    /**
     * Uses a package, java options, an import, a map field, reserved ranges and names, a nested
     * enum, comments and a service whose rpc returns a stream, all of which must parse.
     */
    static final String A = "syntax = \"proto3\"; package demo.v1;\n"
            + "option java_package = \"com.example.demo\"; option java_outer_classname = \"DemoProto\";\n"
            + "import \"sub/b.proto\";\n"
            + "message Person { string name = 1; map<string, Person> friends = 2; repeated int32 ids = 3;\n"
            + "  reserved 5, 8 to 10; reserved \"old\"; enum Kind { KIND_UNSPECIFIED = 0; KIND_A = 1; }\n"
            + "  Kind kind = 4; /* c */ }  // note\n"
            + "service Greeter { rpc Hello (Person) returns (stream Person); }\n";
    static final String B = "syntax = \"proto3\";\npackage demo.sub;\nmessage B { int64 n = 1; }\n";

    @TempDir
    Path tmp;

    /**
     * Sole import directory for run and proto; base files written elsewhere fall outside it.
     */
    File imp;

    @BeforeEach
    void dirs() throws Exception {
        imp = Files.createDirectories(tmp.resolve("imp")).toFile();
    }

    /**
     * Creates missing parent folders so names such as sub/b.proto work.
     */
    File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    ProtobufParserResult run(File... bases) {
        return new ProtobufPackager().packageProtoFiles(bases, new File[] { imp });
    }

    ProtobufParserResult proto(String body) throws Exception {
        return run(write(imp, "t.proto", "syntax = \"proto3\";\n" + body));
    }

    /**
     * A null element or sub, or a line of 0 or less, skips that check, so only the success flag
     * and the code are always compared.
     */
    static void assertFailure(ProtobufParserResult r, int code, String element, String sub, int line) {
        assertFalse(r.success);
        assertEquals(code, r.errorFileCode);
        if (element != null) {
            assertEquals(element, r.errorElement);
        }
        if (sub != null) {
            assertEquals(sub, r.subElement);
        }
        if (line > 0) {
            assertEquals(line, r.errorLineNumber);
        }
    }

    @Test
    void packagesAFileWithItsImports() throws Exception {
        File a = write(imp, "a.proto", A);
        write(imp, "sub/b.proto", B);
        ProtobufParserResult r = run(a);
        assertTrue(r.success, r.errorElement + " " + r.subElement + " " + r.errorFileCode);
        // Names are relative to the import directory and list the base file first, then its
        // import; the other per-file lists line up with them by index.
        assertEquals(List.of("a.proto", "sub/b.proto"), r.importedFileNames);
        // Each entry is the index of the import directory that held the file.
        assertEquals(List.of(0, 0), r.importedFileParentDir);
        assertEquals(List.of(true, true), r.importProcessed);
        assertEquals(List.of("demo.v1", "demo.sub"), r.packages);
        // A file without java_package or java_outer_classname gets an empty string, not null.
        assertEquals(List.of("com.example.demo", ""), r.javaPackages);
        assertEquals(List.of("DemoProto", ""), r.javaOuterClasses);
        assertEquals(List.of(A, B), r.importedFileContents);
        assertEquals(List.of(a.toString()), r.originProtoFileNames);
        assertEquals(List.of(imp.toString()), r.providedImportDirNames);

        File d1 = Files.createDirectories(tmp.resolve("d1")).toFile();
        File d2 = Files.createDirectories(tmp.resolve("d2")).toFile();
        File main = write(d1, "x/main.proto", "syntax = \"proto3\";\nimport \"lib.proto\";\n");
        write(d2, "lib.proto", "syntax = \"proto3\";\n");
        ProtobufParserResult two = new ProtobufPackager().packageProtoFiles(new File[] { main }, new File[] { d1, d2 });
        assertTrue(two.success);
        assertEquals(List.of("x/main.proto", "lib.proto"), two.importedFileNames);
        // main.proto is found in d1 (index 0) under x/, and lib.proto only in d2 (index 1).
        assertEquals(List.of(0, 1), two.importedFileParentDir);

        ProtobufPackager unresolved = new ProtobufPackager();
        // The import is still listed but marked unprocessed, and its package is not collected.
        unresolved.setDoNotResolveImports(true);
        ProtobufParserResult listed = unresolved.packageProtoFiles(new File[] { a }, new File[] { imp });
        assertEquals(List.of(true, false), listed.importProcessed);
        assertEquals(List.of("demo.v1"), listed.packages);
    }

    @Test
    void parsesEveryBaseFileAndEachImportOnce() throws Exception {
        File a = write(imp, "a.proto", A);
        write(imp, "sub/b.proto", B);
        File any = write(imp, "any.proto", "syntax = \"proto3\";\nmessage Thing { string t = 1; }");
        ProtobufParserResult r = run(a, any);
        assertTrue(r.success);
        assertEquals(List.of("a.proto", "sub/b.proto", "any.proto"), r.importedFileNames);
        assertEquals(List.of(true, true, true), r.importProcessed);
        // packages follow a different order than the names: both base files come before the
        // imported file.
        assertEquals(List.of("demo.v1", "", "demo.sub"), r.packages);
        assertEquals(3, r.importedFileContents.size());

        write(imp, "c1.proto", "syntax = \"proto3\";\nimport \"c2.proto\";\n");
        write(imp, "c2.proto", "syntax = \"proto3\";\nimport \"c1.proto\";\n");
        ProtobufParserResult circular = run(new File(imp, "c1.proto"));
        assertTrue(circular.success);
        // c1 and c2 import each other, yet each is listed once and the run succeeds.
        assertEquals(List.of("c1.proto", "c2.proto"), circular.importedFileNames);
    }

    @Test
    void givesACauseCodeForEachFailure() throws Exception {
        // Code 1: a relative base file path, which is kept in errorFile; the same code is expected
        // for a relative import directory.
        ProtobufParserResult relative = run(new File("rel.proto"));
        assertFailure(relative, 1, null, null, 0);
        assertEquals(new File("rel.proto"), relative.errorFile);
        assertFailure(new ProtobufPackager().packageProtoFiles(new File[] { write(imp, "ok.proto", "syntax = \"proto3\";\n") },
                new File[] { new File("imp") }), 1, null, null, 0);
        File notDir = write(tmp.toFile(), "file.txt", "x");
        // Code 2: an import directory that is a plain file.
        assertFailure(new ProtobufPackager().packageProtoFiles(new File[] { new File(imp, "ok.proto") }, new File[] { notDir }), 2, null, null, 0);
        // Code 3: a missing base file or an import no directory holds; errorFile then holds the
        // import path as written.
        assertFailure(run(new File(imp, "missing.proto")), 3, null, null, 0);
        ProtobufParserResult missingImport = proto("import \"nothere.proto\";\n");
        assertFailure(missingImport, 3, null, null, 0);
        assertEquals(new File("nothere.proto"), missingImport.errorFile);
        // A weak import that cannot be found does not fail the run.
        assertTrue(proto("import weak \"nothere.proto\";\n").success);
        // Code 4: a base file outside every import directory.
        assertFailure(run(write(tmp.toFile(), "outside.proto", "syntax = \"proto3\";\n")), 4, null, null, 0);
        assertFailure(run(write(imp, "p2.proto", "syntax = \"proto2\";\n")), 5, "syntax", null, 1);
        // Code 6 covers syntax errors, here a field without '='; an unknown top-level word is
        // reported with the word as sub-element.
        assertFailure(proto("message M { string a 1; }\n"), 6, "message", null, 2);
        assertFailure(proto("foo bar;\n"), 6, "invalid top level:", "foo", 0);
        // Code 7: the base path is a directory, and the I/O exception is kept in the result.
        ProtobufParserResult directory = run(Files.createDirectories(tmp.resolve("imp/dir.proto")).toFile());
        assertFailure(directory, 7, null, null, 0);
        assertInstanceOf(FileNotFoundException.class, directory.ioException);
        // Code 8 marks refused constructs: oneof, a streamed rpc request (the streamed response in
        // A passes) and an unexpected character.
        assertFailure(proto("message M {\n oneof c { string a = 1; }\n}\n"), 8, "message", "oneof", 3);
        assertFailure(proto("message M { }\nservice S { rpc F (stream M) returns (M); }\n"), 8, "rpc", "stream", 0);
        assertFailure(proto("@\n"), 8, null, null, 0);
    }

    @Test
    void rejectsAnyFieldsByType() throws Exception {
        // An Any field is refused by its type whether single or repeated, while a field merely
        // named any is fine.
        assertFailure(proto("message M {\n google.protobuf.Any x = 1;\n}\n"), 8, "field", "google.protobuf.Any", 3);
        assertFailure(proto("message M {\n repeated google.protobuf.Any x = 1;\n}\n"), 8, "field", "google.protobuf.Any", 3);
        assertTrue(proto("message M {\n string any = 1;\n}\n").success);
    }

    @Test
    void acceptsRpcOptionsAndMessageNamesStartingWithMap() throws Exception {
        assertTrue(proto("message M { }\nservice S { rpc F (M) returns (M) { option deprecated = true; } }\n").success);
        // A message whose name starts with map must not be taken for a map field; a double map key
        // is a syntax error.
        assertTrue(proto("message mapping { int32 v = 1; }\nmessage M { mapping m = 1; }\n").success);
        assertTrue(proto("message M { repeated int32 a = 1 [packed = true, deprecated = true]; }\n").success);
        assertFailure(proto("message M { map<double, string> m = 1; }\n"), 6, "map", null, 0);
    }

    @Test
    void acceptsOnlyOctalDigitsInOctalNumbers() throws Exception {
        // 08 is a leading-zero number with a non-octal digit, so it fails in both an enum and an
        // option; 07 is accepted.
        assertFailure(proto("enum E {\n A = 0;\n B = 08;\n}\n"), 6, "enum", null, 4);
        assertFailure(proto("option x = 08;\n"), 6, "option", null, 0);
        assertTrue(proto("enum E {\n A = 0;\n B = 07;\n}\n").success);
    }
}
