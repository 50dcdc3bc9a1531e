/*
 * Cached method that compiles its one literal pattern at parse time, without the extra compile
 * flag, and tests targets with matcher.matches(). A target passes by returning its raw text, and
 * null means no match. toXmlString and toXqlString rebuild the call as regexmatch.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Matcher;
import com.wm.util.regex.is.Pattern;

class CachedParsedMethod_regexMatch extends CachedParsedMethod {
  CachedParsedExpression param;
  Pattern pattern;

  CachedParsedMethod_regexMatch(CachedParsedExpression leftOperand, List paramList, int dotResultType)
        throws WattExpressionException {
    super(leftOperand, dotResultType);

    // Exactly one argument is required. Other counts, or a null list, are reported under
    // "regexmatch".
    if (paramList == null || paramList.size() != 1) {
      reportInvalidParamCount("regexmatch");
    }

    param = (CachedParsedExpression)paramList.elementAt(0);
    // Rejecting non-literal arguments keeps the pattern fixed, so compiling it once is valid.
    if (!(param instanceof CachedParsedText)) {
      throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXMATCH_QUOTED_STRING, "");
    }


    String sParameter = ((CachedParsedText)param).getText();
    try {
      // This is the one-argument compile, as in CachedParsedMethod_regex. A PatternException is
      // turned into a WattExpressionException while parsing.
      pattern = Pattern.compile(sParameter);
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
   * The check uses matches(), as in the insensitive match variant, and the text is read from the
   * attribute or the node per targetType. A successful match returns the text, and anything else
   * returns null.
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
   * The argument's markup is indented one level inside the REGEXMATCH element.
   */
  String toXmlString(int t) {
    return tab(t) + "<REGEXMATCH>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEXMATCH>\n";
  }

  String toXqlString() {
    return "regexmatch(" + param.toXqlString() + ")";
  }
};
