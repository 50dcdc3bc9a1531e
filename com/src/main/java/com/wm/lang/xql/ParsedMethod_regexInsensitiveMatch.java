/*
 * Implements regexinsensitivematch, the matches() counterpart of regexinsensitive. The single
 * quoted-string argument is compiled once, with the flag true, into a Pattern. getValue applies
 * that pattern to each target's raw attribute text (targetType 6) or raw node text. It returns the
 * text when matches() succeeds and null otherwise, and the two string methods print the call back
 * from param.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Matcher;
import com.wm.util.regex.is.Pattern;

class ParsedMethod_regexInsensitiveMatch
    extends ParsedMethod
{
    ParsedExpression param;
    Pattern pattern;

    ParsedMethod_regexInsensitiveMatch(ParsedExpression leftOperand, List paramList, int dotResultType)
        throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList == null || paramList.size() != 1)
            reportInvalidParamCount("regexinsensitivematch");

        param = (ParsedExpression)paramList.elementAt(0);
        // Rejecting non-literal arguments keeps pattern compilation at parse time, so evaluation
        // never compiles.
        if (!(param instanceof ParsedText))
           throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXINSENSITIVEMATCH_QUOTED_STRING, "");

        String sParameter = ((ParsedText)param).getText();
        try
        {
           pattern = Pattern.compile(sParameter, true);
        }
        catch (PatternException pse)
        {
           throw new WattExpressionException(pse.toString());
        }
    }

    int getResultType()
    {
        // string result
        return 3;
    }

    boolean isRelative() { return true; }

    Object getValue(ObjectModel model, Object target)
        throws WMDocumentException
    {
        // 6: the target is an attribute
        if (targetType == 6)
        {
            if (target != null)
		    {
			 String val = model.getAttributeRawText(target);
             Matcher matcher = pattern.matcher(val);
              // Unlike regexinsensitive, which calls find(), this checks with matches(); success
              // yields the raw text as the result value.
              if (val != null && matcher.matches())
                 return val;
           }
        }
        else
        {
           if (target != null)
		   {
			  String val = model.getNodeRawText(target);
              Matcher matcher = pattern.matcher(val);
              if (val != null && matcher.matches())
			     return val;
		   }
        }
        // A null target, null text and a failed match all end here.
        return null;
    }

    String toXmlString(int t)
    {
         return tab(t) + "<REGEXINSENSITIVEMATCH>\n"
            + param.toXmlString(t + 1) 
            + tab(t) + "</REGEXINSENSITIVEMATCH>\n";
    }


    String toXqlString()
    {
       return "regexinsensitivematch(" + param.toXqlString() + ")";
	}
}
