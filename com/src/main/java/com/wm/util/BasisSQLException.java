/*
 * An SQLException that hands its id, parameters, error and reason codes, localized messages and
 * IData conversion to a wrapped BasisException. Constructors that take a Throwable also pass that
 * throwable's full stack trace up as the SQLException reason and call init to gather the related
 * SQL exceptions into excList. getMessage joins the messages of excList, and printStackTrace adds
 * the traces of the chained entries. isSQLException reports whether init found any SQLException.
 */
package com.wm.util;

import com.webmethods.sc.StringUtils;
import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class BasisSQLException extends SQLException implements IDataPortable {
  //--------------------------------------------------
  // Fields
  public static String BUNDLE = "com.wm.resources.CoreExcpMsgs";
  /**
   * Every constructor sets this; the code and locale-based message getters still test it for null,
   * while getId, getParms and the data methods call it directly.
   */
  private BasisException ex;
  private boolean sqlExc;
  /**
   * Filled only by init, in the order found and without repeats; constructors without a Throwable
   * leave it empty.
   */
  ArrayList<Throwable>  excList = new ArrayList<Throwable>();
	
  public BasisSQLException() {
    ex = new BasisException();
  }

  public BasisSQLException(String id, String bundle) {
    ex = new BasisException(id, bundle);
  }

  public BasisSQLException(String id) {
    ex = new BasisException(id, BUNDLE);
  }

  public BasisSQLException(String id, String[] parms) {
    ex = new BasisException(id, BUNDLE, parms);
  }

  public BasisSQLException(String id, String bundle, int errorCode, int reasonCode) {
    ex = new BasisException(id, bundle, errorCode, reasonCode);
  }

  public BasisSQLException(String id, String bundle, String[] parms) {
    ex = new BasisException(id, bundle, parms);
  }

  public BasisSQLException(String id, String bundle, int errorCode, int reasonCode, String[] parms) {
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms);
  }

  public BasisSQLException(String id, String bundle, String dfltMsg) {
    ex = new BasisException(id, bundle, dfltMsg);
  }

  public BasisSQLException(String id, String bundle, String[] parms, String dfltMsg) {
    ex = new BasisException(id, bundle, parms, dfltMsg);
  }

  public BasisSQLException(String id, String bundle, int errorCode, int reasonCode,
                        String[] parms, String dfltMsg) {
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms, dfltMsg);
  }

  /**
   * Returns null for a null throwable, so the superclass then gets a null reason.
   */
  private static String getTrace(Throwable excpt) {
    String trace = null;
    
    if (excpt != null) {
      StringWriter sWriter = new StringWriter();
      excpt.printStackTrace(new PrintWriter(sWriter));
      trace = sWriter.toString();
      try {
        sWriter.close();
      }
      catch (IOException e) {
        return "IOException Occurred : "+e.getMessage();
      }
    }

    return trace;
  }

  public BasisSQLException(Throwable excpt) {
    // The SQLException reason becomes the whole trace text, although getMessage reports excList
    // instead.
    super(getTrace(excpt), excpt);
    ex = new BasisException("BAC.0002.0000", BUNDLE, excpt);
    init(excpt);
  }

  public BasisSQLException(String id, String bundle, Throwable excpt) {
    super(getTrace(excpt), excpt);
    ex = new BasisException(id, bundle, excpt);
    init(excpt);
  }

  public BasisSQLException(String id, String bundle, String[] parms, Throwable excpt) {
    super(getTrace(excpt), excpt);
    ex = new BasisException(id, bundle, parms, excpt);
    init(excpt);
  }

  public BasisSQLException(String id, String bundle, String dfltMsg, Throwable excpt) {
    super(getTrace(excpt), excpt);
    ex = new BasisException(id, bundle, dfltMsg, excpt);
    init(excpt);
  }

  public BasisSQLException(String id, String bundle, String[] parms, String dfltMsg,
                     Throwable excpt) {
    super(getTrace(excpt), excpt);
    ex = new BasisException(id, bundle, parms, dfltMsg, excpt);
    init(excpt);
  }

  public BasisSQLException(String id, String bundle, int errorCode, int reasonCode,
                     String[] parms, String dfltMsg, Throwable excpt) {
    super(getTrace(excpt), excpt);
    ex = new BasisException(id, bundle, errorCode, reasonCode, parms, dfltMsg, excpt);
    init(excpt);
  }

  // Collects the exception and its SQL chain (or its cause's SQL chain) for message building.
  private void init(Throwable t) {
	  if (t == null) {
		  return;
	  }
	  // Only the throwable and its direct cause are checked, not deeper causes.
	  Throwable cause = t.getCause();
	  boolean tSQL = true;
	  boolean cSQL = true;
	  
	  if ((!(t instanceof SQLException))) {
		  tSQL = false;
	  }
	  if ((!(cause instanceof SQLException))) { 
		  cSQL = false;
	  }
	  
	  // Example: t is SQLException A with next exception B and cause SQLException C; excList
	  // becomes A, B, C, with the cause's chain after t's own.
	  if (tSQL) {
		  sqlExc=true;
		  SQLException sqlE = (SQLException)t;
		  while(sqlE != null) {
			  if (!excList.contains(sqlE)) { 
				  excList.add(sqlE);
			  }
			  // Follows the next-exception chain until it ends in null, so the whole SQL chain is
			  // collected.
			  sqlE = sqlE.getNextException();
		  }
	  }
	  if (cSQL) {
		  sqlExc=true;
		  SQLException sqlE = (SQLException) cause;
		  while (sqlE != null) {
			  // The contains check stops the cause's chain from adding entries already gathered
			  // from t's chain.
			  if (!excList.contains(sqlE)) {
				  excList.add(sqlE);
			  }
			  sqlE = sqlE.getNextException();
		  }
	  }
	  // Example: an IOException with no cause ends up as the single entry, so getMessage shows its
	  // message.
	  if (!tSQL && !cSQL) {
		  if (!excList.contains(t)) {
			  excList.add(t);
		  }
	  }
  }
  
  public String getId() {
    return ex.getId();
  }

  public String[] getParms() {
    return ex.getParms();
  }

  public int getErrorCode() {
    if (ex != null) {
      return ex.getErrorCode();
    }
    else {
      // -99 marks the case where no BasisException is present.
      return -99;
    }
  }

  public int getReasonCode() {
    if (ex != null) {
      return ex.getReasonCode();
    }
    else {
      return -99;
    }
  }

  public Throwable getWrappedException() {
    return ex.getWrappedException();
  }

  public void setWrappedException(Throwable excpt) {
    ex.setWrappedException(excpt);
  }

  /**
   * Joins excList messages, one per line, and uses the class name for any blank message.
   * Constructors without a Throwable leave excList empty, so they return the id's message.
   */
  public String getMessage() {
	  String nl = System.getProperty("line.separator");
	  StringBuilder sb = new StringBuilder();
	  int sz = excList.size();
	  if (sz == 0) {
		  return getMessage((Locale) null);
	  }
	  
	  for (int idx=0;idx < sz;idx++) {
		  String msg = excList.get(idx).getMessage();
		  // Example: entries with messages "x" and null (from an IOException) give "x", a line
		  // separator, then "java.io.IOException".
		  if (StringUtils.isEmpty(msg)) {
			  msg = excList.get(idx).getClass().getName();
		  }
		  sb.append(msg);
		  // The separator goes only between entries, so nothing trails the last one.
		  if ((idx+1) < sz) {
			  sb.append(nl);
		  }
	  }
	  return sb.toString();
  }
 
  public boolean isSQLException() {
	  return sqlExc;
  }
  
  public String getMessage(Locale loc) {
    String msg;
    if (ex != null) {
      msg = ex.getMessage(loc);
    }
    else {
      // Used only when ex is null, and then returns the trace text passed up by the constructor.
      msg = super.getMessage();
    }
    return msg;
  }

  public String getMessage(java.lang.ClassLoader loader) {
    String msg;
    if (ex != null) {
      msg = ex.getMessage(loader);
    }
    else {
      msg = super.getMessage();
    }
    return msg;
  }

  public String getMessage(Locale loc, java.lang.ClassLoader loader) {
    String msg;
    if (ex != null) {
      msg = ex.getMessage(loc, loader);
    }
    else {
      msg = super.getMessage();
    }
    return msg;
  }

  /**
   * Prints this exception's own trace with its cause, then those of the chained excList entries
   * after the first.
   */
  public void printStackTrace(PrintStream ps) {
	  super.printStackTrace(ps);
	  // Starting at 1 skips entry 0, which is either the wrapped throwable or its cause, so
	  // super's own output already shows it in its cause section.
	  for (int idx=1;idx < excList.size();idx++) {
		  excList.get(idx).printStackTrace(ps);
	  }
   
    return;
  }

  public IData getAsData() {
    return ex.getAsData();
  }

  public void setFromData(IData data) {
    ex.setFromData(data);
  }

  
}
