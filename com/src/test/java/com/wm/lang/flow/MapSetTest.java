/*
 * Exercises MapSet, which writes a constant value into a target document at a slash-separated path
 * and can replace %name% references in it from the pipeline, global variables and package
 * variables. Each test builds a MapSet from a value, its flags and a MapWmPathInfo made by path(),
 * calls set(target, pipeline, flowState) and reads the target back. The static parseVars,
 * processPath and substituteVars steps are also checked on their own. The fields pipe, t and fs
 * are rebuilt before each test. The GlobalVariables and PackageVariables singletons and a system
 * property outlive a test unless clear() resets them.
 */
package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.GlobalVariables;
import com.wm.util.PackageVariables;
import com.wm.util.Values;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MapSetTest {

    Values pipe;
    Values t;
    FlowState fs;

    @BeforeEach
    void fixture() {
        // Source pipeline: user is a nested document with name "Ann" and amt is "5", so
        // %user/name% becomes "Ann" and %amt% becomes "5".
        pipe = new Values(new Object[][] { { "user", new Values(new Object[][] { { "name", "Ann" } }) }, { "amt", "5" } });
        t = new Values();
        fs = new FlowState();
    }

    /**
     * Shuts down both variable singletons and drops the throw-on-missing property, so values put
     * by one test don't reach the next.
     */
    @AfterEach
    void clear() {
        GlobalVariables.getInstance();
        GlobalVariables.shutdown();
        PackageVariables.getInstance();
        PackageVariables.shutdown();
        System.clearProperty("watt.server.globalVariables.throwServiceException");
    }

    static MapWmPathInfo path(String p) {
        return MapWmPathInfo.create(p);
    }

    /**
     * Keys and values alternate; an odd argument count fails on pairs[i + 1].
     */
    static Values doc(Object... pairs) {
        Values v = new Values();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], pairs[i + 1]);
        }
        return v;
    }

    /**
     * amt also exists in the pipeline, so a test can show which source wins.
     */
    void globals() throws Exception {
        GlobalVariables.getInstance().put("g1", "G1", false);
        GlobalVariables.getInstance().put("amt", "GLOBAL", false);
    }

    @Test
    void parsesVariableReferences() {
        // Literal text and variable names alternate, always starting and ending with a literal,
        // which is empty when a reference sits at either end.
        assertArrayEquals(new String[] { "Hello ", "user/name", ", you owe ", "amt", "!" }, MapSet.parseVars("Hello %user/name%, you owe %amt%!"));
        assertArrayEquals(new String[] { "", "a", "x" }, MapSet.parseVars("%a%x"));
        assertArrayEquals(new String[] { "", "a", "" }, MapSet.parseVars("%a%"));
        // A doubled %% stays inside the literal and does not open a reference.
        assertArrayEquals(new String[] { "50%% off ", "x", "" }, MapSet.parseVars("50%% off %x%"));
        // A lone %, an unclosed reference, text without references and null all yield null rather
        // than an array.
        for (String none : new String[] { "100%", "%open", "no vars", null }) {
            assertNull(MapSet.parseVars(none), none);
        }
        // The full-width percent sign U+FF05 delimits a reference just like %, and both kinds may
        // mix.
        assertArrayEquals(new String[] { "", "a", "-", "b", "" }, MapSet.parseVars("\uff05a\uff05-%b%"));
    }

    @Test
    void substitutesPathsFromThePipeline() {
        // Each odd-index variable slot becomes a MapWmPathInfo while the literals stay, so five
        // entries hold two paths.
        Object[] list = MapSet.processPath(MapSet.parseVars("Hi %user/name% %nope%"));
        assertEquals(5, list.length);
        assertInstanceOf(MapWmPathInfo.class, list[1]);
        assertInstanceOf(MapWmPathInfo.class, list[3]);
        // A path with no pipeline value, %nope%, is written back with its percent signs.
        assertEquals("Hi Ann %nope%", MapSet.substituteVars(list, pipe));
        assertNull(MapSet.processPath(null));
    }

    @Test
    void setsAtTheTopLevel() throws Exception {
        t.put("a", "old");
        // With the overwrite flag false an existing key keeps its value.
        new MapSet("new", false, false, path("a")).set(t, pipe, null);
        assertEquals("old", t.get("a"));
        new MapSet("new", false, true, path("a")).set(t, pipe, null);
        assertEquals("new", t.get("a"));
        new MapSet(new String[] { "x" }, false, true, path("list")).set(t, pipe, null);
        assertArrayEquals(new String[] { "x" }, (String[]) t.get("list"));
    }

    @Test
    void setsInsideDocuments() throws Exception {
        t.put("doc", doc("name", "old"));
        new MapSet("new", false, false, path("doc/name")).set(t, pipe, null);
        assertEquals("old", t.getValues("doc").get("name"));
        new MapSet("new", false, true, path("doc/name")).set(t, pipe, null);
        assertEquals("new", t.getValues("doc").get("name"));

        // The ;1;1 suffix gives dimension 1, so the String array lands under out as a list, with
        // %amt% in it replaced by 5.
        new MapSet(new String[] { "%amt%", "x" }, true, true, path("out/list;1;1")).set(t, pipe, null);
        assertEquals("{list=[5, x]}", t.get("out").toString());
        // Writing the array again through a path without the suffix clashes with the list already
        // there.
        assertEquals("Data doesn't have the same type or dimension.", assertThrows(RuntimeException.class,
                () -> new MapSet(new String[] { "x" }, true, true, path("out/list")).set(t, pipe, null)).getMessage());
        // Dimension 2 takes a String table, and substitution reaches each inner row.
        new MapSet(new String[][] { { "%amt%", "a" }, { "b" } }, true, true, path("m;1;2")).set(t, pipe, null);
        assertArrayEquals(new String[][] { { "5", "a" }, { "b" } }, (String[][]) t.get("m"));
        new MapSet(new IData[] { doc("k", "%amt%") }, true, true, path("x/docs;2;1")).set(t, pipe, null);
        assertEquals("{docs=[{k=5}]}", t.get("x").toString());

        String before = t.toString();
        // A null value writes nothing, not even a null entry.
        new MapSet(null, true, true, path("nothing")).set(t, pipe, null);
        assertEquals(before, t.toString());
    }

    @Test
    void substitutesIntoACopyOfTheConstant() throws Exception {
        new MapSet("Hi %user/name%", true, true, path("greeting")).set(t, pipe, null);
        assertEquals("Hi Ann", t.get("greeting"));

        Values c = doc("who", "%user/name%", "n", "1", "inner", doc("amt", "%amt%"));
        // The parent documents a and b are created, and substitution reaches nested documents.
        new MapSet(c, true, true, path("a/b/doc")).set(t, pipe, null);
        assertEquals("{b={doc={who=Ann, n=1, inner={amt=5}}}}", t.get("a").toString());
        // The constant itself is unchanged, so what was written is a substituted copy.
        assertEquals("{who=%user/name%, n=1, inner={amt=%amt%}}", c.toString());
        Values plain = new Values();
        new MapSet(c, false, true, path("doc")).set(plain, pipe, null);
        assertEquals("%user/name%", plain.getValues("doc").get("who"));

        // A resolving full-width reference is replaced; one that does not resolve keeps its
        // full-width signs.
        new MapSet("\uff05amt\uff05", true, true, path("fw")).set(t, pipe, null);
        assertEquals("5", t.get("fw"));
        new MapSet("\uff05nope\uff05", true, true, path("fw")).set(t, pipe, null);
        assertEquals("\uff05nope\uff05", t.get("fw"));
        new MapSet("%nope%", true, true, path("fw")).set(t, pipe, null);
        assertEquals("%nope%", t.get("fw"));
    }

    @Test
    void substitutesGlobalAndPackageVariables() throws Exception {
        globals();
        // The second flag turns on global lookup; the pipeline's amt "5" wins over "GLOBAL", while
        // g1 comes from the globals.
        new MapSet("%amt%/%g1%", true, true, true, path("v")).set(t, pipe, null);
        assertEquals("5/G1", t.get("v"));
        new MapSet("%g1%", true, false, true, path("v")).set(t, pipe, null);
        assertEquals("%g1%", t.get("v"));

        // The namespace puts demo:svc in PkgA and the flow state's current element is rooted at
        // that service, which lets set find PkgA's own g1.
        PackageVariables.getInstance().addEntryToPkgGlobalVariablesMap("PkgA");
        PackageVariables.getInstance().put("PkgA", "g1", "P1", false);
        Namespace ns = new Namespace();
        ns.putNode(new NSService(NSName.create("demo:svc"), new NSPackage("PkgA")));
        fs.setNamespace(ns);
        fs.setCurrent(new FlowElement(new FlowRoot("demo:svc")));
        // An unqualified name takes the package value P1 before the global, server: forces G1 and
        // package: forces P1.
        new MapSet("%g1% %server:g1% %package:g1%", false, true, true, path("v")).set(t, pipe, fs);
        assertEquals("P1 G1 P1", t.get("v"));
        assertFalse(fs.isDone());
        // Without a flow state there is no package, so g1 falls back to the global and package:g1
        // stays literal.
        new MapSet("%g1% %package:g1%", false, true, true, path("v")).set(t, pipe, null);
        assertEquals("G1 %package:g1%", t.get("v"));
    }

    @Test
    void recordsAMissingGlobalVariable() throws Exception {
        globals();
        // A missing global stays unreplaced and, given a flow state, ends the flow with a FAILURE
        // exit whose args hold the missing name.
        new MapSet("%g1%-%g2%", false, true, true, path("gv")).set(t, pipe, fs);
        assertEquals("G1-%g2%", t.get("gv"));
        assertTrue(fs.isDone());
        assertEquals("{from=$flow, signal=FAILURE}", fs.getExit().getValues().toString());
        assertEquals("GLOBAL_VARIABLE_DOES_NOT_EXIST", fs.getExit().getCode());
        assertArrayEquals(new Object[] { "g2" }, fs.getExit().getArgs());
        assertNull(fs.getError());

        // With this property the miss becomes a ServiceException error on the flow state, also
        // stored with its message in the last error info, and no exit is set.
        System.setProperty("watt.server.globalVariables.throwServiceException", "true");
        FlowState thrown = new FlowState();
        new MapSet("%g1%-%g2%", false, true, true, path("gv")).set(t, pipe, thrown);
        assertEquals("G1-%g2%", t.get("gv"));
        assertTrue(thrown.isDone());
        assertInstanceOf(ServiceException.class, thrown.getError());
        assertEquals("Global variable g2 does not exist", thrown.getError().getMessage());
        assertSame(thrown.getError(), ((Values) thrown.getLastErrorInfo()).get("error"));
        assertEquals("Global variable g2 does not exist", ((Values) thrown.getLastErrorInfo()).get("message"));
        assertNull(thrown.getExit());

        new MapSet("%g1%-%g2%", false, true, true, path("gv2")).set(t, pipe, null);
        assertEquals("G1-%g2%", t.get("gv2"));
    }

    @Test
    void pathsCopiesNodesAndPositions() {
        // Depth counts the parent documents a and b, and the data name drops the suffix; a bare
        // name has path character 1 and dimension 0.
        MapWmPathInfo nested = path("a/b/c;1;1");
        assertEquals(0, nested.getPathCharacter());
        assertEquals(2, nested.getPathDepth());
        assertEquals("c", nested.getDataName());
        assertEquals(1, nested.getDataDimension());
        assertEquals(1, path("greeting").getPathCharacter());
        assertEquals(0, path("greeting").getDataDimension());

        Values original = doc("k", new String[] { "v" }, "d", doc("x", "y"));
        // The copy is deep: changing its array element and nested value leaves the original's
        // untouched.
        Values copy = (Values) MapUtil.cloneData(original);
        ((String[]) copy.get("k"))[0] = "changed";
        copy.getValues("d").put("x", "changed");
        assertEquals("v", ((String[]) original.get("k"))[0]);
        assertEquals("y", original.getValues("d").get("x"));

        // null comes back both when a middle key is missing and when a middle value is a string,
        // not a document.
        assertNull(IDataWmPathProcessor.getNode(pipe, path("user/missing/name").getPathItems()));
        assertNull(IDataWmPathProcessor.getNode(pipe, path("amt/name").getPathItems()));

        Values dup = new Values(new Object[][] { { "a", "1" }, { "b", "2" } });
        // The existing b is replaced in place, keeping key order, and the new key c is appended.
        IDataWmPathProcessor.put(dup, "B", new WmPathItem("b", null, 1, -1, -1, 1, 0), dup);
        IDataWmPathProcessor.put(dup, "C", new WmPathItem("c", null, 0, -1, -1, 1, 0), dup);
        assertEquals("{a=1, b=B, c=C}", dup.toString());
    }
}
