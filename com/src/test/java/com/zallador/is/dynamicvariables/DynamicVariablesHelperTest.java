package com.zallador.is.dynamicvariables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * Tests of DynamicVariablesHelper messages, key masking and value types.
 */
class DynamicVariablesHelperTest {

    @Test
    void looksUpEveryMessage() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle(DynamicVariablesMsgBundle.class.getName());
        assertEquals("Configuration file {0} not found.", bundle.getString("4"));
        assertEquals("Configuration file /x/y.cnf not found.", DynamicVariablesHelper.getMessage(4, new Object[] { "/x/y.cnf" }));
        // Every static int field of the bundle class needs a message under its number. Otherwise
        // getString throws MissingResourceException.
        int constants = 0;
        for (Field field : DynamicVariablesMsgBundle.class.getFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                bundle.getString(String.valueOf(field.getInt(null)));
                constants++;
            }
        }
        // Must be raised whenever a message constant is added.
        assertEquals(69, constants);
    }

    @Test
    void masksSecretKeysAndKeepsValueTypes() {
        assertTrue(DynamicVariablesHelper.isKeyMasked("db.PassPhrase"));
        assertTrue(DynamicVariablesHelper.isKeyMasked("java.naming.security.credentials"));
        assertFalse(DynamicVariablesHelper.isKeyMasked("url"));
        // The new string takes the old value's type when it parses. "x" cannot become a number, so
        // it stays a string.
        assertEquals(Boolean.TRUE, DynamicVariablesHelper.checkDynamicVariablesType("TRUE", Boolean.FALSE));
        assertEquals(7L, DynamicVariablesHelper.checkDynamicVariablesType("7", 1L));
        assertEquals("x", DynamicVariablesHelper.checkDynamicVariablesType("x", 1));
        assertEquals("5", DynamicVariablesHelper.checkDynamicVariablesType("5", "4"));
    }
}
