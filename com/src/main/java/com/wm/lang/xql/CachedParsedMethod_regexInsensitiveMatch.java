/*
 * Whole-text counterpart of the regexinsensitive method. It compiles the single literal argument
 * once, with the compile flag true, and accepts a target only when matcher.matches() succeeds
 * rather than find(). getValue returns the matching raw text or null. The string forms reproduce
 * the call as regexinsensitivematch.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Matcher;
import com.wm.util.regex.is.Pattern;

class CachedParsedMethod_regexInsensitiveMatch extends CachedParsedMethod {
  CachedParsedExpression param;
  Pattern pattern;

  CachedParsedMethod_regexInsensitiveMatch(CachedParsedExpression leftOperand, List paramList, int dotResultType)
        throws WattExpressionException {
    super(leftOperand, dotResultType);

    // A missing list or anything other than exactly one argument is reported under
    // "regexinsensitivematch".
    if (paramList == null || paramList.size() != 1) {
      reportInvalidParamCount("regexinsensitivematch");
    }

    param = (CachedParsedExpression)paramList.elementAt(0);
    // Only a quoted literal is accepted, so the pattern can be compiled here and not at every
    // evaluation.
    if (!(param instanceof CachedParsedText)) {
      throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXINSENSITIVEMATCH_QUOTED_STRING, "");
    }


    String sParameter = ((CachedParsedText)param).getText();
    try {
      // The same flagged compile as the regexinsensitive method. Failures become a
      // WattExpressionException holding the PatternException's text.
      pattern = Pattern.compile(sParameter, true);
    }
    catch (PatternException pse) {
      throw new WattExpressionException(pse.toString());
    }
  }

  int getResultType() {
    return 3;
  }

  boolean isRelative() {
    return true;
  }

  /**
   * This uses matches(), where the regexinsensitive method uses find(). When it succeeds, the raw
   * attribute or node text is returned unchanged. Otherwise, and for a null target, the result is
   * null.
   */
  Object getValue(CachedObjectModel model, Object target) throws com.wm.lang.xml.WMDocumentException
  {

    // 6 denotes an attribute target
    if (targetType == 6) {
      if (target != null) {
        String val = model.getAttributeRawText(target);
        Matcher matcher = pattern.matcher(val);
        if (val != null && matcher.matches()) {
          return val;
        }
      }
    }
    else {
      if (target != null) {
        String val = model.getNodeRawText(target);
        Matcher matcher = pattern.matcher(val);
        if (val != null && matcher.matches()) {
          return val;
        }
      }
    }

    return null;
  }

  /**
   * The argument is written one tab deeper than the REGEXINSENSITIVEMATCH wrapper.
   */
  String toXmlString(int t) {
    return tab(t) + "<REGEXINSENSITIVEMATCH>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEXINSENSITIVEMATCH>\n";
  }

  String toXqlString() {
    return "regexinsensitivematch(" + param.toXqlString() + ")";
  }
};
