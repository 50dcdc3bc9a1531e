/*
 * Tests BasisSQLException, which is built either around a Throwable or from a message id, a
 * resource bundle name and parameters, optionally with error and reason codes and a default
 * message. The tests check how getMessage() differs from getMessage(Locale), how an instance is
 * copied through getAsData and setFromData, and how printStackTrace prints chained SQLExceptions.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class BasisSQLExceptionTest {

    /** A message bundle of the caller's. */
    public static class Messages extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            // A single key, T.1, whose {0} is filled from the first parameter.
            return new Object[][] { { "T.1", "Table {0} not found" } };
        }
    }

    static final String BUNDLE = Messages.class.getName();

    @Test
    void wrapsAThrowable() {
        SQLException s1 = new SQLException("duplicate key");
        s1.setNextException(new SQLException("constraint PK_X violated"));
        // The messages of a setNextException chain are joined with the platform line separator.
        String both = "duplicate key" + System.getProperty("line.separator") + "constraint PK_X violated";
        BasisSQLException e = new BasisSQLException(s1);
        // getMessage() gives the wrapped SQL text, while getMessage(Locale) gives the localized
        // text for the fixed id; both codes default to 0.
        assertEquals(both, e.getMessage());
        assertTrue(e.isSQLException());
        assertEquals("BAC.0002.0000", e.getId());
        assertSame(s1, e.getCause());
        assertSame(s1, e.getWrappedException());
        assertEquals("Database access error", e.getMessage(Locale.ENGLISH));
        assertEquals(0, e.getErrorCode());
        assertEquals(0, e.getReasonCode());

        // The SQLException is found one cause deep inside a RuntimeException; a non-SQL throwable
        // with no message yields its class name, and isSQLException is false.
        BasisSQLException wrapped = new BasisSQLException(new RuntimeException("wrap", s1));
        assertEquals(both, wrapped.getMessage());
        assertTrue(wrapped.isSQLException());
        BasisSQLException io = new BasisSQLException(new IOException());
        assertEquals("java.io.IOException", io.getMessage());
        assertFalse(io.isSQLException());
    }

    @Test
    void looksItsMessageUpById() {
        // With an id, the text is looked up in BUNDLE and the parameters are filled in, either by
        // locale or by class loader; getMessage() uses the default locale.
        BasisSQLException e = new BasisSQLException("T.1", BUNDLE, new String[] { "ORDERS" });
        assertEquals("Table ORDERS not found", e.getMessage(Locale.ENGLISH));
        assertEquals("Table ORDERS not found", e.getMessage(getClass().getClassLoader()));
        assertEquals(e.getMessage(Locale.getDefault()), e.getMessage());

        // T.9 is not in the bundle, so the default message is used in its place.
        BasisSQLException fallback = new BasisSQLException("T.9", BUNDLE, 12, 34, new String[] { "p" }, "fallback text");
        assertEquals("fallback text", fallback.getMessage(Locale.ENGLISH));
        assertEquals(12, fallback.getErrorCode());
        assertEquals(34, fallback.getReasonCode());
        // getAsData carries the id, bundle, parameters, both codes and the default message, and
        // setFromData restores them into an instance made empty.
        assertEquals("{id=T.9, bundle=" + BUNDLE + ", parms=[p], errorCode=12, reasonCode=34, defaultMessage=fallback text}",
                fallback.getAsData().toString());
        BasisSQLException copy = new BasisSQLException();
        copy.setFromData(fallback.getAsData());
        assertEquals("T.9", copy.getId());
        assertArrayEquals(new String[] { "p" }, copy.getParms());
        assertEquals(12, copy.getErrorCode());
        assertEquals(34, copy.getReasonCode());
        assertEquals("fallback text", copy.getMessage(Locale.ENGLISH));

        // When a SQLException is also given, getMessage() returns its text, while
        // getMessage(Locale) still resolves the id.
        BasisSQLException boom = new BasisSQLException("T.1", BUNDLE, new String[] { "X" }, new SQLException("boom"));
        assertEquals("boom", boom.getMessage());
        assertEquals("Table X not found", boom.getMessage(Locale.ENGLISH));
    }

    /**
     * Captures what printStackTrace writes and returns it as a string.
     */
    static String trace(BasisSQLException e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(out, true));
        return out.toString();
    }

    @Test
    void printsItsTraceOnceAndTheChainedExceptions() {
        // With a null cause, getMessage() falls back to the default-locale text, and the trace
        // begins with this class's name.
        BasisSQLException none = new BasisSQLException((Throwable) null);
        assertEquals(none.getMessage(Locale.getDefault()), none.getMessage());
        assertTrue(trace(none).startsWith(BasisSQLException.class.getName()), trace(none));

        SQLException s1 = new SQLException("duplicate key");
        s1.setNextException(new SQLException("constraint PK_X violated"));
        String t = trace(new BasisSQLException(s1));
        String header = BasisSQLException.class.getName() + ":";
        // The exception's own header appears only once, and the SQLException chained with
        // setNextException is printed as well.
        assertEquals(t.indexOf(header), t.lastIndexOf(header), t);
        assertTrue(t.contains("java.sql.SQLException: constraint PK_X violated"), t);
    }
}
