package com.wm.util.xform;

import com.wm.lang.xml.token.WMTokenSource;
import com.wm.net.EncodeURL;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.Regex;
import com.wm.util.regex.RegexFactory;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * This class provides helpful functions to transform String objects and other
 * associated handling. These functions are provided through the String Data Transformer.
 */

public class StringDT {

	// Named entities understood by HTMLDecode.
	private static HashMap EntityHash = new HashMap(5);

	static {
		EntityHash.put("&gt;", ">");
		EntityHash.put("&lt;", "<");
		EntityHash.put("&amp;", "&");
		EntityHash.put("&quot;", "\"");
		EntityHash.put("&apos;", "'");
	}

    /**
     * Converts and returns all of the characters in this String to uppercase
     * using the rules of the locale defined by the language and country codes passed.
     *
     * @param inString String to be converted to uppercase.
     * @param language Lower case two-letter ISO-639 code.
     * @param country Upper case two-letter ISO-3166 code.
     * @param variant Vendor and browser specific code.
     * @return A String containing the string converted to uppercase.
     */
 	public static String toUpper(String inString, String language, String country, String variant) {
 		if (inString == null)
 			return null;
 		else if (language != null && country != null) {
 			Locale mylocale;

 			if (variant == null)
 				mylocale = new Locale(language, country);
 			else
 				mylocale = new Locale(language, country, variant);

 			return inString.toUpperCase(mylocale);
 		}
 		else
 			return inString.toUpperCase();
 	}

    /**
     *  Converts and returns all of the characters in this String to lowercase
     *  using the rules of the locale defined by the language and country codes passed.
     *
     * @param inString  String to be converted to lowercase.
     * @param language  Lower case two-letter ISO-639 code.
     * @param country  Upper case two-letter ISO-3166 code.
     * @param variant  Vendor and browser specific code.
     * @return A String containing the string converted to lowercase.
     */
 	public static String toLower(String inString, String language, String country, String variant) {
 		if (inString == null)
 			return null;
 		else if (language != null && country != null) {
 			Locale mylocale;

 			if (variant == null)
 				mylocale = new Locale(language, country);
 			else
 				mylocale = new Locale(language, country, variant);

 			return inString.toLowerCase(mylocale);
 		}
 		else
 			return inString.toLowerCase();
 	}

    /**
     * Returns a new String that is a substring of this String based on the
     * indices specified.
     *
     * @param inString Source string from which the substring is extracted.
     * @param beginIndex The beginning index, start of substring. If null or empty, assigned zero.
     * @param endIndex The ending index of the substring, exclusive. If null, empty or beyond the end, assigned to end of string.
     * @return A String containing the substring.
     * @throws Exception If an index is not a number, if beginIndex is out of the range zero to the
     * length of the string, or if endIndex is less than beginIndex.
     */
 	public static String substring(String inString, String beginIndex, String endIndex) {
 		if (inString == null)
 			return null;

 		int beginI;
 		// Null or empty indices mean "from the start" or "to the end". A non-numeric index throws
 		// NumberFormatException.
 		if (beginIndex != null && beginIndex.length() != 0)
 			beginI = Integer.parseInt(beginIndex);
 		else
 			beginI = 0;

 		if (endIndex != null && endIndex.length() != 0) {
 			int endI = Integer.parseInt(endIndex);

 			// An end past the string clamps to its length. A negative end, or a begin outside
 			// 0..length, still throws StringIndexOutOfBoundsException.
 			if (endI > inString.length())
 				return inString.substring(beginI);

 			return inString.substring(beginI, endI);
 		}
 		return inString.substring(beginI);
 	}

    /**
     * Returns the length (number of characters) of the String.
     *
     * @param inString The String the length of which is desired.
     * @return A String containing the length.
     */
 	public static String length(String inString) {
 		if (inString == null)
 			return null;

 		return Integer.toString(inString.length());
 	}

    /**
     * Returns a string resulting from replacing all occurrences of searchString
     * in the inString with replaceString. If useRegex is true, the function
     * uses the Regex Data Transformer to do the processing, and searchString and
     * replaceString can include regular expressions.
     *
     * @param inString The original string to be transformed.
     * @param searchString The String or String pattern to replace.
     * @param replaceString The String to be substituted for each occurrence of searchString.
     * @param useRegex Boolean flag to decide if searchString and replaceString are regular expressions.
     * @return A string resulting from replacing all occurrences of searchString in inString with replaceString.
     * @throws PatternException If searchString is not a valid regular expression or searchString or replaceString
     * uses regular expression syntax that is not supported by the installed implementation.
     */
 	public static String replace(String inString, String searchString, String replaceString, boolean useRegex) throws PatternException {
 		if (inString == null)
 			return null;
 		// An empty search string would match at every index, so input is returned unchanged
 		// instead.
 		if (searchString == null || searchString.length() == 0)
 			return inString;
 		// A null replacement deletes each match.
 		if (replaceString == null)
            replaceString = "";

 		if( useRegex ){
  			return RegexFactory.getRegex().replaceAll( inString, searchString, replaceString );
 		}
 		else {
 		    int oldlength = searchString.length();
 		    StringBuffer sb = new StringBuffer ();

 		    int lastFound = 0;
 		    int index = 0;
 		    while( (lastFound = inString.indexOf( searchString, index )) >= 0 ){
 		        sb.append( inString.substring(index, lastFound) );
 		        sb.append( replaceString );
 		        // Searching resumes after the whole match, so matches never overlap. "aaa" with
 		        // "aa" replaced by "b" gives "ba".
 		        index = lastFound + oldlength;
            }
 		    sb.append( inString.substring(index) );

 		    return sb.toString();
 		}
 	}

    /**
     * Returns a string resulting from padding inString with pad characters on
     * the left in order for the resulting string to have that length specified.
     * If inString is longer than the specified length, it will be truncated and
     * characters the length of inString longer than the specified length will
     * be dropped from the beginning.
     *
     * @param inString Original string to be padded on the left.
     * @param padString Pad characters used in padding.
     * @param length Length of the resulting padded string.
     * @return The resulting padded string.
     * @throws Exception If length is negative.
     */
 	public static String padLeft(String inString, String padString, String length) {
 		if (inString == null)
 			return null;
 		if (padString == null || padString.length() == 0)
 			padString = " ";
 		int slength = inString.length();
 		int padlength = padString.length();
 		int targetlength = Integer.parseInt(length);
 		int filllength = targetlength - slength;

 		// Whole copies of padString go first, then a leading prefix of it. For "abc" with pad "xy"
 		// and length 8, fill is 5: "xyxy", then "x", then "abc" gives "xyxyxabc".
 		if (filllength > 0) {
 			StringBuffer sb = new StringBuffer(targetlength);
 			for (int i = 0; i < filllength/padlength; i++)
                 sb.append(padString);
             sb.append(padString.substring(0, filllength % padlength));
 			sb.append(inString);
 			return sb.toString();
 		}
 		if (filllength == 0)
 			return inString;

 		// Truncation keeps the rightmost characters, so "abcdef" with length 4 gives "cdef". A
 		// negative length makes the index exceed slength and throws.
 		return inString.substring(slength - targetlength);
 	}

    /**
     * Returns a string resulting from padding inString with pad characters on
     * the right in order for the resulting string to have that length specified.
     * If inString is longer than the specified length, it will be truncated and
     * characters the length of inString longer than the specified length will
     * be dropped from the end.
     *
     * @param inString  Original string to be padded on the right.
     * @param padString  Pad characters used in padding.
     * @param length  Length of the resulting padded string.
     * @return The resulting padded string.
     * @throws Exception If length is negative.
     */
 	public static String padRight(String inString, String padString, String length) {
 		if (inString == null)
 			return null;
 		if (padString == null || padString.length() == 0)
 			padString = " ";
 		int slength = inString.length();
 		int padlength = padString.length();
 		int targetlength = Integer.parseInt(length);
 		int filllength = targetlength - slength;

 		if (filllength > 0) {
 			StringBuffer sb = new StringBuffer(targetlength);
 			sb.append(inString);
 			// A suffix of padString goes first, so the repeating pattern lines up with the
 			// string's end. For "abc" with pad "xy" and length 8, fill is 5 and 2 - 5 % 2 = 1,
 			// giving "y". Then "xyxy" follows, for "abcyxyxy". When fill divides evenly the suffix
 			// is the empty substring(padlength).
 			sb.append(padString.substring(padlength - filllength % padlength));
 			for (int i = 0; i < filllength/padlength; i++)
                 sb.append(padString);
 			return sb.toString();
 		}
 		if (filllength == 0)
 			return inString;

 		// Truncation keeps the leftmost characters, so "abcdef" with length 4 gives "abcd".
 		return inString.substring(0, targetlength);
 	}

    /**
     * Returns the index within this string of the first occurrence of the specified substring,
     * starting at the specified index. If the string argument occurs as a substring within this
     * String object at a starting index no smaller than fromIndex, then the index of the first
     * character of the first such substring is returned; otherwise, -1 is returned. For example, "mississippi".indexOf("issi", 2) returns 4.
     *
     * @param inString The source string to be examined.
     * @param subString The String the index of which is needed.
     * @param fromIndex The string index which starts the search.
     * @return If the substring is found, it's index is returned. Otherwise, -1 is returned.
     * Null is returned if inString or subString is null or empty.
     * @throws Exception If fromIndex is not a number.
     */
 	public static String indexOf(String inString, String subString, String fromIndex) {
 		if (inString == null || inString.length() == 0)
 			return null;
 		if (subString == null || subString.length() == 0)
 			return null;
 		int fromI;
 		if (fromIndex != null && fromIndex.length() != 0)
 			fromI = Integer.parseInt(fromIndex);
 		else
 			fromI = 0;
 		// A miss returns the string "-1", not null. Null is reserved for null or empty inputs.
 		return Integer.toString(inString.indexOf(subString, fromI));
 	}

    /**
     * Concatenates the specified string to the end of this string.
     *
     * @param inString1 First string to be used in the concatenation.
     * @param inString2 Second string to be used in the concatenation.
     * @return Appended String.
     */
 	public static String concat(String inString1, String inString2) {
 		if (inString1 == null && inString2 == null)
 			return null;

 		if (inString2 == null)
 			return inString1;

 		if (inString1 == null)
 			return inString2;

 		return inString1 + inString2;
 	}

    /**
     * Returns a copy of the string, with leading and trailing whitespace omitted, using
     * java.lang.String's trim() method.
     *
     * @param inString The String to be converted.
     * @return Trimmed copy of the String.
     */
 	public static String trim(String inString) {
 		if (inString == null)
 			return null;
 		return inString.trim();
 	}

    /**
     * Returns an array of tokens resulting from parsing inString using
     * java.util.StringTokenizer with the delimiter specified. The individual
     * characters in the delimiter are considered delimiters, not the delimiter
     * string itself, unless tokenizeUsingRegex is used.
     *
     * @param inString The String to be parsed.
     * @param delim String of delimiter characters.
     * @return Array of the Strings parsed from inString, empty if none found.
     */
 	public static String[] tokenize(String inString, String delim) {
 		StringTokenizer st;

 		if (delim != null && delim.length() != 0)
 			st = new StringTokenizer(inString, delim);
 		else
 			st = new StringTokenizer(inString);

 		// countTokens is taken before any token is consumed, so the array is sized exactly.
 		String[] result = new String[st.countTokens()];
 		int i = 0;
 		while (st.hasMoreTokens()) {
 			result[i] = st.nextToken();
 			i++;
		}
 		return result;
 	}

    /**
     * Returns an array of tokens resulting from parsing inString using java.util.Scanner with
     * the delimiter specified. The value for delim can be a regular expression in order to
     * tokenize the string based on a regular expression.
     *
     * @param inString The String to be parsed.
     * @param delim String of delimiter characters.
     * @return Array of the Strings parsed from inString, empty if none found.
     */
 	public static String[] tokenizeUsingRegex(String inString, String delim) {
		Scanner sn;
 		if (delim != null && delim.length() != 0) {
 			sn = new Scanner(inString);
 			sn.useDelimiter(delim);
 		}
		else
 			sn = new Scanner(inString);

 		ArrayList lst = new ArrayList();
 		while (sn.hasNext()) {
 			lst.add(sn.next());
		}
 		sn.close();

 		return (String[])lst.toArray(new String[lst.size()]);
 	}

    /**
     * Returns a string resulting from concatenating all of the individual strings
     * in the array passed into the method. If a separator is passed in, each
     * string in the array will be separated by the separator.
     *
     * @param stringList Array of strings to combine.
     * @param separator Separator string to place between concatenated strings.
     * @return Combined string.
     */
 	public static String makeString(String[] stringList, String separator) {
 		if (stringList == null)
 			return null;
 		if (separator == null)
 			separator = "";
 		StringBuilder sb = new StringBuilder();
 		boolean started = false;
 		for (int i = 0; i < stringList.length; i++)
 		{
 			// Null elements are skipped and get no separator. {"a", null, "b"} with "," gives
 			// "a,b". An array of only nulls gives "", not null.
 			if (stringList[i] != null)
 			{
				if (started)
				{
	 				sb.append(separator);
 					sb.append(stringList[i]);
 				}
 				else
 				{
 					sb.append(stringList[i]);
 					started = true;
 				}
 			}
 		}
 		return sb.toString();
 	}

    /**
     * Converts the String variable's element into a string based on the
     * pattern using java.text.MessageFormat. See MessageFormat for details
     * regarding number and date formatting.
     *
     * @param stringList Array of strings to be formatted. Keys include Numeric ordinal starting with 0.
     * @param pattern Formatting format pattern. Elements delimited with "{" and "}" use the argument
     * index and optional format type (number,date,time,choice). For example,
     * number input would use "{0,number}".
     * @return Resulting formatted string.
     * @throws IllegalArgumentException If the pattern is invalid or an argument cannot be formatted.
     */
    public static String messageFormat(String[] stringList, String pattern) {
        if (pattern != null && pattern.length() != 0) {
            // single quotes are doubled so that they are kept literally
            if( pattern.contains("'")){
                  pattern=pattern.replaceAll("'", "''");
            }

            return MessageFormat.format(pattern, (Object[]) stringList);
        }
        // Null or empty patterns are returned unchanged, without formatting.
        return pattern;
    }

    /**
     * Converts the String's contents into a numeric format based on the
     * pattern using java.text.DecimalFormat. See DecimalFormat for details
     * regarding number formatting.
     *
     * @param num String of number to format, e.g., "1.75".
     * @param pattern Pattern for formatting, e.g., "##0.00".
     * @return Resulting formatted number string.
     */
    public static String numericFormat(String num, String pattern) {
    	DecimalFormat df = new DecimalFormat(pattern);
    	// The number is parsed with Double.valueOf, so it must use '.' as the decimal point. The
    	// output uses DecimalFormat symbols for the default locale.
    	return(df.format(Double.valueOf(num).doubleValue()));
    }

    /**
     * Returns a HTML encoded string.
     *
     * @param inString The String to be converted.
     * @return A String containing the HTML encoded string.
     */
    public static String HTMLEncode(String inString) {
        return HTMLEncode( inString, true );
    }

    /**
     * Returns a HTML encoded string.
     *
     * @param inString The String to be converted.
     * @param encodeQuotes Set to true to encode double and single quotes.
     * @return A String containing the HTML encoded string.
     */
    public static String HTMLEncode(String inString, boolean encodeQuotes) {
        // Characters are encoded one at a time, so an existing entity like "&lt;" becomes
        // "&amp;lt;". Use HTMLEncodePreserveEntities to keep such entities.
        if (inString == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        char c;
        int iLength = inString.length();
        for (int i = 0; i < iLength; i++) {
            c = inString.charAt(i);
            if (c == '>') {
                sb.append("&gt;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (encodeQuotes && c == '"') {
                sb.append("&quot;");
            } else if (encodeQuotes && c == '\'') {
                sb.append(getAposValue());
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    public static String HTMLEncodePreserveEntities(String inString) {
        return HTMLEncodePreserveEntities( inString, true );
    }

    /**
     * Works like HTMLEncode, except that an '&' starting a well-formed character or entity
     * reference is kept as is instead of becoming "&amp;". temp holds everything read after the
     * '&', including the current character. mode tracks the parse: 0 is just after '&', 1 is after
     * "&#", 2 is hex digits after "&#x", 3 is decimal digits and 4 is a name.
     */
    public static String HTMLEncodePreserveEntities(String inString, boolean encodeQuotes) {

        if (inString == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        char c;
        int iLength = inString.length();
        boolean inRef = false;
        String temp = "";
        int mode = 0;
        for (int i = 0; i < iLength; i++) {
            c = inString.charAt(i);
            if( inRef ){
                temp = temp + c;
                switch( mode ){
                case 0:
                    if( c == '#' )
                        mode = 1;
                    else if( WMTokenSource.isNameStartChar(c) )
                        mode = 4;
                    else {
                        sb.append("&amp;");
                        sb.append(temp, 0, temp.length() - 1);
                        inRef = false;
                        // Decrementing i makes the loop read this character again with inRef
                        // false. A '<' that ends a reference is therefore still encoded as "&lt;".
                        i--; // the terminating character is encoded on its own
                    }
                    break;
                case 1:
                    if( c >= '0' && c <= '9' )
                        mode = 3;
                    else if( c == 'x' )
                        mode = 2;
                    else {
                        sb.append("&amp;");
                        sb.append(temp, 0, temp.length() - 1);
                        inRef = false;
                        i--; // the terminating character is encoded on its own
                    }
                    break;
                case 2:
                    if( (c >= '0' && c <= '9') || ( c >= 'a' && c <= 'f' ) || ( c >= 'A' && c <= 'F' ) )
                        break;
                    // otherwise the reference ends here
                    if( c == ';' && temp.length() > 3 )
                        sb.append("&").append(temp);
                    else {
                        sb.append("&amp;").append(temp, 0, temp.length() - 1);
                        i--; // the terminating character is encoded on its own
                    }
                    inRef = false;
                    break;
                case 3:
                    // Mode 3 is only entered after one digit, so "&#;" never reaches a bare ';'
                    // here; it is rejected in mode 1.
                    if( c >= '0' && c <= '9' )
                        break;
                    // otherwise the reference ends here
                    if( c == ';' )
                        sb.append("&").append(temp);
                    else {
                        sb.append("&amp;").append(temp, 0, temp.length() - 1);
                        i--; // the terminating character is encoded on its own
                    }
                    inRef = false;
                    break;
                case 4:
                    if( WMTokenSource.isNameChar(c) )
                        break;
                    // otherwise the reference ends here
                    if( c == ';' )
                        sb.append("&").append(temp);
                    else {
                        sb.append("&amp;").append(temp, 0, temp.length() - 1);
                        i--; // the terminating character is encoded on its own
                    }
                    inRef = false;
                    break;
                default:
                    break;
                }
            }
            else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '&') {
                inRef = true;
                mode = 0;
                temp = "";
            } else if (encodeQuotes && c == '"') {
                sb.append("&quot;");
            } else if (encodeQuotes && c == '\'') {
                sb.append(getAposValue());
            } else {
                sb.append(c);
            }
        }
        // An unterminated reference at the end of input, such as "a&amp" without ';', is encoded.
        // temp only ever holds digits, name characters, '#' or 'x', so nothing in it needs
        // escaping.
        if( inRef ){
            sb.append("&amp;").append(temp);
        }
        return sb.toString();
    }

    /**
     * The property is read on every call, so changing it takes effect without a restart. The
     * default is true, which gives "&apos;"; false gives the numeric form "&#39;".
     */
    private static String getAposValue() {
        boolean aposAsEntity = Config.getBooleanProperty(true, "watt.server.htmlEncode.aposAsEntity");
        return aposAsEntity ? "&apos;" : "&#39;";
    }

    /**
     * Takes a candidate such as "&amp;" or "&#65;", including the leading '&' and trailing ';'.
     * Returns the decoded text, or the input unchanged if it cannot be translated.
     */
    private static String translateEntity(String inString) {
    	int asciival;
        String entity = (String) EntityHash.get(inString);

        if ( entity != null)
            return entity;

        int len = inString.length();
        // Numeric form: "&#65;" has length 5, and substring(2, 4) is "65", giving 'A'. "&#x41;"
        // uses substring(3, 5) = "41" parsed as hex, which also gives 'A'. Only a lowercase 'x'
        // selects hex.
        if(len > 3 && (inString.charAt(1)) == '#') {
			try {
                if (inString.charAt(2) == 'x') {
                    // "&#x;" has no digits, so it is returned as is rather than parsing an empty
                    // string.
                    if( len <= 4 ) return inString;
                    asciival = Integer.parseInt(inString.substring(3, len - 1), 16);
				}
                else
                    asciival = Integer.parseInt(inString.substring(2, len - 1));
                return new String(Character.toChars(asciival));
            }
            catch(IllegalArgumentException nfe){
                return inString;
            }
        }
        else
            return inString;
    }

    /**
     * Returns a HTML decoded string.
     *
     * @param inString The HTML string to be decoded.
     * @return A String containing the decoded HTML string.
     */
    public static String HTMLDecode(String inString) {
        // Decodes only the five named entities in EntityHash and numeric references. Any other
        // text between '&' and ';' is copied unchanged.
        if (inString == null) {
            return null;
        }
        final int maxLegalEntityLength = 5;
        final int nextbeginLength = 1;
        final int nextendLength = 1;
        StringBuffer sb = new StringBuffer();
        int index = 0;
        int nextbegin;
        while ((nextbegin = inString.indexOf('&', index)) >= 0) {
            int nextend = inString.indexOf(';', nextbegin);
            // A ';' can never sit at or before index 0 once an '&' has been found, so this test
            // only catches -1, meaning no terminator.
            if(nextend <= 0 ) {
                break;                // no terminator left; the rest is copied below
            }
            int len = nextend - nextbegin;
            // The limit is 5 + 1 + 1 = 7, measured from the '&' to the ';' without counting the
            // ';'. "&quot;" gives 5 and is translated. "&#x1F600;" gives 8, so only the '&' is
            // copied and scanning resumes right after it. A later '&' inside that span can then
            // still be decoded.
            if(len > maxLegalEntityLength + nextbeginLength + nextendLength) { // too long for an entity; copy up to and including the '&'
                sb.append(inString.substring(index, nextbegin + nextbeginLength));
                index = nextbegin + nextbeginLength;
            } else {
                sb.append(inString.substring(index, nextbegin));
                sb.append(translateEntity(inString.substring(nextbegin, nextend + nextendLength)));
                index = nextend + nextendLength;
            }
        }
       sb.append(inString.substring(index));
       return sb.toString();
    }

    /**
     * Returns a URL encoded string using the EncodeURL Data Transformer.
     *
     * @param inString The String to be converted.
     * @return A String containing the encoded URL.
     */
    public static String URLEncode(String inString) {
        if (inString == null) {
            return null;
        }
        else {
            return EncodeURL.encode(inString);
        }
    }

    /**
     * Returns the URL decoded string using the EncodeURL Data Transformer.
     *
     * @param inString The encoded URL string.
     * @return A String containing the decoded URL.
     */
    public static String URLDecode(String inString) {
        if (inString == null) {
            return null;
        }
        else {
            return EncodeURL.decode(inString);
        }
    }

    /**
     * Returns a value based on a set of matching rules. The rules are looked up in a m*n table,
     * passed into the function, that has the mappings. The first column in the table is considered
     * column 0. The caller can specify which column to use as the matching rule (keyColumnIndex) and
     * which column to use as the output value (valueColumnIndex). The method also lets the caller
     * specify if the lookup needs to be an exact match (useRegex=false), or a regular expression
     * based match (useRegex=true). The value of useRegex should be true only when keyColumn, in the
     * table, is of the rule based type.
     *
     * @param lookupTable The table of pre-defined or previously set data number of rows by data number of columns.
     * @param keyColumnIndex The index to the columns used for matching.
     * @param valueColumnIndex The index to the columns used to obtain the returned value.
     * @param key The value to be matched with the keyColumn index in the lookupTable.
     * @param ignoreCase Boolean flag to indicate case sensitive or insensitive processing.
     * @param useRegex Boolean flag to indicate exact or regular expression pattern matching.
     * @return The value of valueColumnIndex in lookupTable corresponding to the keyColumnIndex with
     * value equivalent to key.
     * @throws PatternException If useRegex is true and there's a syntax error in a key column entry
     * or the current regular expression implementation does not support such syntax.
     */
    public static String lookupTable(String[][] lookupTable, String keyColumnIndex, String valueColumnIndex, String key, boolean ignoreCase, boolean useRegex) throws PatternException {

        if( lookupTable==null || key==null )
        	return null;

        // An index that is missing or non-numeric falls back to column 0 for the key and column 1
        // for the value.
        int keyCol;
        try{
        	keyCol = Integer.parseInt(keyColumnIndex);
        }catch (Exception e){
        	keyCol=0;
        }

        int valueCol;
        try{
        	valueCol = Integer.parseInt(valueColumnIndex);
        }catch (Exception e){
        	valueCol=1;
        }

        // Rows are scanned in order and the first match wins, so earlier rows take priority. In
        // regex mode, rows whose key cell is null are skipped. Exact mode passes the null cell to
        // equals, which returns false.
        if( useRegex ){
            Regex regex = RegexFactory.getRegex();
            if( ignoreCase ){
                for( int i=0; i<lookupTable.length; i++ ){
                    if( lookupTable[i][keyCol] != null ){
                        // The table cell is passed as the pattern, and the incoming key is the
                        // text searched.
                        if( regex.find( key, lookupTable[i][keyCol], true ) ){
                            return lookupTable[i][valueCol];
                        }
                    }
                }
            }
            else {
                for( int i=0; i<lookupTable.length; i++ ){
                    if( lookupTable[i][keyCol] != null ){
                        if( regex.find( key, lookupTable[i][keyCol], false ) ){
                            return lookupTable[i][valueCol];
                        }
                    }
                }
            }
        }
        else {
            if( ignoreCase ){
                for( int i=0; i<lookupTable.length; i++ ){
                    if( key.equalsIgnoreCase( lookupTable[i][keyCol] ) ){
                        return lookupTable[i][valueCol];
                    }
                }
            }
            else {
                for( int i=0; i<lookupTable.length; i++ ){
                    if( key.equals( lookupTable[i][keyCol] ) ){
                        return lookupTable[i][valueCol];
                    }
                }
            }
        }

        // Return null if no match found
        return null;
    }

    /**
     * Returns a value based on a set of matching rules. The rules are looked up
     * in a map table or dictionary, passed into the function, that has the mappings.
     *
     * @param hashtable A dictionary or hashtable of pre-defined or previously set data in key value.
     * @param key The key value to be matched with for getting the value. The key or matching rule MUST be a string
     * @return The value of corresponding to the key in hashtable.
     */
    public static String lookupDictionary(Hashtable hashtable, String key) {

        if( hashtable==null || key==null)
        	return null;

        Object o=hashtable.get(key);
        // A value that is not a String causes ClassCastException. A missing key returns null.
        return ( (String)o );
    }


    /**
     * This function has the functionality for the transformer to map over a values
     * object and html encode the values of every key. This function will html encode
     * the values of all the keys in a multi-dimentional array and recurse on the values
     * of the keys that are values objects too.
     *
     * @param output Final key and values output after conversion.
     * @return Final key and values html encoded output after conversion.
     */
    public static Values HTMLEncodeValues( Values output ) {
        // Arrays and nested Values are encoded in place, and the same output object is returned.
        // Callers holding those arrays will see the encoded strings. A key whose value has any
        // other type is left untouched.
        Enumeration e = output.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            // Each key matches at most one of the instanceof branches, since the types are
            // disjoint.
            Object obj = output.get(key);
            if (obj instanceof String) {
                output.put(key, HTMLEncode((String)obj));
            }

            if (obj instanceof String[]) {
                String[] slist = (String[])obj;
                for (int i = 0; i < slist.length; i++) {
                    slist[i] = HTMLEncode(slist[i]);
                }
                output.put(key, slist);
            }

            if (obj instanceof String[][]) {
                  String[][] stable = (String[][])obj;
                  for (int i = 0; i < stable.length; i++) {
                      for (int j = 0; j < stable[i].length; j++) {
                          stable[i][j] = HTMLEncode(stable[i][j]);
                      }
                  }
                  output.put(key, stable);
            }

            if (obj instanceof Values) {
                output.put(key, HTMLEncodeValues((Values)obj));
            }

            if (obj instanceof Values[]) {
                Values[] val = (Values[])obj;
                for (int i = 0; i < val.length; i++) {
                    val[i] = HTMLEncodeValues(val[i]);
                }
                output.put(key, val);
            }

            if (obj instanceof Values[][]) {
                  Values[][] valarray = (Values[][])obj;
                  for (int i = 0; i < valarray.length; i++) {
                      for (int j = 0; j < valarray[i].length; j++) {
                          valarray[i][j] = HTMLEncodeValues(valarray[i][j]);
                      }
                  }
                  output.put(key, valarray);
            }
        }
        return output;
    }

}
