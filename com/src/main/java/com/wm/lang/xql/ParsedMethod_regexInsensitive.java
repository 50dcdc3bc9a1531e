/*
 * Implements the regexinsensitive method. The constructor compiles its single quoted-string
 * argument once into a Pattern, passing the flag true. getValue reuses that pattern for each
 * target: it reads raw attribute text when targetType is 6 and raw node text otherwise, and
 * returns that text when find() succeeds. toXmlString and toXqlString rebuild the call from the
 * stored param.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Matcher;
import com.wm.util.regex.is.Pattern;

class ParsedMethod_regexInsensitive
    extends ParsedMethod
{
    ParsedExpression param;
    Pattern pattern;

    ParsedMethod_regexInsensitive(ParsedExpression leftOperand, List paramList, int dotResultType)
        throws WattExpressionException
    {
        super(leftOperand, dotResultType);

        if (paramList == null || paramList.size() != 1)
            reportInvalidParamCount("regexinsensitive");

        param = (ParsedExpression)paramList.elementAt(0);
        // Only a ParsedText literal is accepted, because the pattern is compiled here at parse
        // time rather than on each evaluation.
        if (!(param instanceof ParsedText))
           throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXINSENSITIVE_QUOTED_STRING, "");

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
						    // The matched text itself is returned, not a boolean; this method uses
						    // find(), where the sibling match methods use matches().
						    if (val != null && matcher.find())
						      return val;
            }
        }
        else
        {
           if (target != null)
		   {
			    String val = model.getNodeRawText(target);
                Matcher matcher = pattern.matcher(val);
			    if (val != null && matcher.find())
			     return val;
		    }
        }
        // Reached for a null target, null text or a failed search.
        return null;
    }

    String toXmlString(int t)
    {
         return tab(t) + "<REGEXINSENSITIVE>\n"
            + param.toXmlString(t + 1) 
            + tab(t) + "</REGEXINSENSITIVE>\n";
    }


    String toXqlString()
    {
       return "regexinsensitive(" + param.toXqlString() + ")";
	}
}
