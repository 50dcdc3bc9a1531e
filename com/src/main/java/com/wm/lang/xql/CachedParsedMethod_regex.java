/*
 * Compiles one quoted regex argument when the method is parsed, then reuses it at evaluation to
 * filter a target's raw text. getValue returns the matching text itself, not a boolean, and null
 * otherwise. toXmlString and toXqlString turn the method back into its markup form or its call
 * syntax.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Matcher;
import com.wm.util.regex.is.Pattern;

class CachedParsedMethod_regex extends CachedParsedMethod {
  CachedParsedExpression param;
  Pattern pattern;

  CachedParsedMethod_regex(CachedParsedExpression leftOperand, List paramList, int dotResultType)
        throws WattExpressionException {
    super(leftOperand, dotResultType);

    // Exactly one argument is accepted. Any other count, or no list at all, goes to
    // reportInvalidParamCount with the method's name.
    if (paramList == null || paramList.size() != 1) {
      reportInvalidParamCount("regex");
    }

    param = (CachedParsedExpression)paramList.elementAt(0);
    // Only a literal text argument is allowed, because the pattern must be known at parse time to
    // be compiled once here.
    if (!(param instanceof CachedParsedText)) {
      throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.METHOD_REGEX_QUOTED_STRING, "");
    }


    String sParameter = ((CachedParsedText)param).getText();
    try {
      // Compiling in the constructor means a bad pattern fails while the expression is parsed.
      // PatternException is rethrown as a WattExpressionException that carries its text.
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
   * The raw text comes from the attribute or from the node, depending on targetType. If
   * matcher.find() succeeds, that same text is returned. A null target returns null.
   */
  Object getValue(CachedObjectModel model, Object target) throws com.wm.lang.xml.WMDocumentException
  {

    // 6 denotes an attribute target
    if (targetType == 6) {
      if (target != null) {
        String val = model.getAttributeRawText(target);
        Matcher matcher = pattern.matcher(val);
        if (val != null && matcher.find()) {
          return val;
        }
      }
    }
    else {
      if (target != null) {
        String val = model.getNodeRawText(target);
        Matcher matcher = pattern.matcher(val);
        if (val != null && matcher.find()) {
          return val;
        }
      }
    }

    return null;
  }

  /**
   * The argument is rendered one tab level deeper than the enclosing REGEX element.
   */
  String toXmlString(int t) {
    return tab(t) + "<REGEX>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEX>\n";
  }

  String toXqlString() {
    return "regex(" + param.toXqlString() + ")";
  }
};
