/*
 * Implements regexmatch. The single quoted-string argument is compiled once with the one-argument
 * Pattern.compile, unlike the insensitive variants, which pass true. getValue reads raw attribute
 * text when targetType is 6 and raw node text otherwise, and returns it when matches() succeeds,
 * else null. toXmlString nests param's XML inside a REGEXMATCH element at depth t + 1.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Matcher;
import com.wm.util.regex.is.Pattern;

class ParsedMethod_regexMatch
    extends ParsedMethod
{
    ParsedExpression param;
    Pattern pattern;

    ParsedMethod_regexMatch(ParsedExpression leftOperand, List paramList, int dotResultType)
        throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList == null || paramList.size() != 1)
            reportInvalidParamCount("regexmatch");

        param = (ParsedExpression)paramList.elementAt(0);
        // Only a ParsedText literal passes, so the pattern text is fixed at parse time and
        // compiled just once.
        if (!(param instanceof ParsedText))
           throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXMATCH_QUOTED_STRING, "");

        String sParameter = ((ParsedText)param).getText();
        try
        {
           // No second argument is passed here, in contrast to the true flag in regexinsensitive
           // and regexinsensitivematch.
           pattern = Pattern.compile(sParameter);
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
              // Returning the text itself makes the result a string value, matching the type 3
              // that getResultType reports.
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
        // A null target, null text or no match gives null.
        return null;
    }

    String toXmlString(int t)
    {
         return tab(t) + "<REGEXMATCH>\n"
            + param.toXmlString(t + 1) 
            + tab(t) + "</REGEXMATCH>\n";
    }


    String toXqlString()
    {
       return "regexmatch(" + param.toXqlString() + ")";
	}
}
