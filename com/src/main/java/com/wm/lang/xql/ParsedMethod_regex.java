/*
 * Non-cached counterpart of CachedParsedMethod_regex, built on ParsedExpression and ParsedText and
 * evaluated against an ObjectModel. The single literal pattern is compiled once in the
 * constructor. getValue returns the target's raw text when matcher.find() succeeds and null
 * otherwise. The string forms print the call as regex.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Matcher;
import com.wm.util.regex.is.Pattern;

class ParsedMethod_regex extends ParsedMethod {
  ParsedExpression param;
  Pattern pattern;

  ParsedMethod_regex(ParsedExpression leftOperand, List paramList, int dotResultType)
        throws WattExpressionException {
    super(leftOperand, dotResultType);

    // The method takes exactly one argument. Any other count, or a null list, goes to
    // reportInvalidParamCount as "regex".
    if (paramList == null || paramList.size() != 1) {
      reportInvalidParamCount("regex");
    }

    param = (ParsedExpression)paramList.elementAt(0);
    // The argument must be ParsedText, so its text is fixed at parse time.
    if (!(param instanceof ParsedText)) {
      throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.METHOD_REGEX_QUOTED_STRING, "");
    }


    String sParameter = ((ParsedText)param).getText();
    try {
      // Compile errors are reported while parsing, wrapped as a WattExpressionException.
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
   * Reads attribute or node raw text from the ObjectModel depending on targetType. It returns that
   * text when find() succeeds, and null for no match or a null target.
   */
  Object getValue(ObjectModel model, Object target) throws com.wm.lang.xml.WMDocumentException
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
   * The argument is rendered one indentation level inside the REGEX element.
   */
  String toXmlString(int t) {
    return tab(t) + "<REGEX>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEX>\n";
  }

  String toXqlString() {
    return "regex(" + param.toXqlString() + ")";
  }
};
