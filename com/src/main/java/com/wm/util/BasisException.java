/*
 * Carries an error as a message id, a bundle base name, optional string parameters, error and
 * reason codes, a default text and a wrapped cause, and builds its text only when asked.
 * getMessage resolves the bundle for a locale and class loader and formats the id's pattern with
 * the parameters. It falls back to the default text and then to the id. getAsData and setFromData
 * move every field except the wrapped cause into and out of a keyed record, so the cause does not
 * travel with the record.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An exception whose message is looked up by id in a resource bundle, with parameters, codes and
 * a default text.
 */
public class BasisException extends Exception implements IDataPortable {

    private String id;
    private String bundle;
    private int errorCode;
    private int reasonCode;
    private String[] parms;
    private String defaultMessage;
    private Throwable wrapped;

    public BasisException() {
        this(null, null, 0, 0, null, null, null);
    }

    public BasisException(String id, String bundle) {
        this(id, bundle, 0, 0, null, null, null);
    }

    public BasisException(String id, String bundle, String[] parms) {
        this(id, bundle, 0, 0, parms, null, null);
    }

    public BasisException(String id, String bundle, int errorCode, int reasonCode) {
        this(id, bundle, errorCode, reasonCode, null, null, null);
    }

    public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms) {
        this(id, bundle, errorCode, reasonCode, parms, null, null);
    }

    public BasisException(String id, String bundle, String dfltMsg) {
        this(id, bundle, 0, 0, null, dfltMsg, null);
    }

    public BasisException(String id, String bundle, String[] parms, String dfltMsg) {
        this(id, bundle, 0, 0, parms, dfltMsg, null);
    }

    public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String dfltMsg) {
        this(id, bundle, errorCode, reasonCode, parms, dfltMsg, null);
    }

    public BasisException(String id, String bundle, Throwable t) {
        this(id, bundle, 0, 0, null, null, t);
    }

    public BasisException(String id, String bundle, String[] parms, Throwable t) {
        this(id, bundle, 0, 0, parms, null, t);
    }

    public BasisException(String id, String bundle, String dfltMsg, Throwable t) {
        this(id, bundle, 0, 0, null, dfltMsg, t);
    }

    public BasisException(String id, String bundle, String[] parms, String dfltMsg, Throwable t) {
        this(id, bundle, 0, 0, parms, dfltMsg, t);
    }

    /**
     * Every other constructor delegates here, passing 0 for absent codes and null for absent
     * parameters, default text and cause. The cause is kept in wrapped rather than handed to
     * Exception, so getCause returns null.
     */
    public BasisException(String id, String bundle, int errorCode, int reasonCode, String[] parms, String dfltMsg, Throwable t) {
        this.id = id;
        this.bundle = bundle;
        this.errorCode = errorCode;
        this.reasonCode = reasonCode;
        this.parms = parms;
        this.defaultMessage = dfltMsg;
        this.wrapped = t;
    }

    public String getId() {
        return id;
    }

    public String[] getParms() {
        return parms;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public Throwable getWrappedException() {
        return wrapped;
    }

    public void setWrappedException(Throwable t) {
        this.wrapped = t;
    }

    public String getMessage(Locale locale) {
        return getMessage(locale, null);
    }

    public String getMessage(ClassLoader loader) {
        return getMessage(null, loader);
    }

    /**
     * @return the bundle's text for the id formatted with the parameters, else the default text,
     *         else the id
     */
    public String getMessage(Locale locale, ClassLoader loader) {
        try {
            // A null locale means the JVM default locale.
            Locale in = locale == null ? Locale.getDefault() : locale;
            // With no loader, getBundle searches with this class's loader; a given loader lets
            // bundles be found on another class path.
            ResourceBundle texts = loader == null ? ResourceBundle.getBundle(bundle, in) : ResourceBundle.getBundle(bundle, in, loader);
            // The cast hands parms to MessageFormat as the whole argument array instead of as one
            // argument; for example, pattern "Cannot open {0}" with parms {"a.txt"} gives "Cannot
            // open a.txt".
            return MessageFormat.format(texts.getString(id), (Object[]) parms);
        } catch (MissingResourceException | NullPointerException e) {
            // A missing bundle or key throws MissingResourceException, and a null bundle name or
            // id throws NullPointerException. In either case the default text is returned, or the
            // id when there is no default text, and that id may be null.
            return defaultMessage != null ? defaultMessage : id;
        }
    }

    @Override
    public IData getAsData() {
        // Both codes are boxed as Integer and parms stays a String array; the wrapped cause is
        // left out.
        return new Values(new Object[][] { { "id", id }, { "bundle", bundle }, { "parms", parms }, { "errorCode", errorCode },
                { "reasonCode", reasonCode }, { "defaultMessage", defaultMessage } });
    }

    @Override
    public void setFromData(IData data) {
        Values values = Values.use(data);
        // Every exported field is overwritten from the record, while the wrapped cause keeps its
        // current value.
        id = values.getString("id");
        bundle = values.getString("bundle");
        parms = values.getStringArray("parms");
        errorCode = values.getInt("errorCode");
        reasonCode = values.getInt("reasonCode");
        defaultMessage = values.getString("defaultMessage");
    }
}
