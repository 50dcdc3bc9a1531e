/*
 * Turns SOAP encoding arrayType strings such as xsd:int[2,3] into an ArrayType that holds the
 * element schema type and one int per dimension, and builds the same kind of value from a Java
 * object array. parse handles instance values, keeps the sizes from the last bracket group and
 * throws SoapCoderRuntimeException. parseDeclaration handles schema declarations, keeps only the
 * dimension count with every size set to -1, and throws WSDException. Both first validate the name
 * before the first [ and the bracket part against the shared regex parsers, and switch to anyType
 * once the bracket part passes a nesting threshold that each counts its own way. parseArrayPoint
 * reads an element position such as [1,2].
 */
package com.wm.soap.coder;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.IntegerList;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.XMLUtils;
import com.wm.util.XOPObject;

import java.util.StringTokenizer;

public class ArrayTypeParser {

//  ----------------------------------------------------------------------------
//  Constants / Data Members
//  ----------------------------------------------------------------------------**
    
    private static final boolean _debug = false;
    /**
     * StringTokenizer treats each character of a delimiter string separately, so this splits on
     * every [ and leaves the ] characters inside the tokens.
     */
    private static final String TYPE_DELIMITERS = "[";

    /**
     * Instance form: any number of rank groups made only of commas, such as [] or [,], followed by
     * one final group with optional comma-separated sizes, as in [][3] or [2,3].
     */
    private static String[] patterns = new String[] {
        "(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]"
    };
    /**
     * The declaration forms add a bare sequence of comma-only rank groups, such as [][,], and a
     * sequence of sized groups, such as [2][3].
     */
    private static String[] declPatterns = new String[] {
        "(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]",
        "(\\[,*\\])*",
        "(\\[((\\d+,)*\\d+)?\\])*"
    };

    /**
     * Both parsers are created once when the class loads and are shared by every call.
     */
    private static final PlugableRegex regexParser = 
        PlugableRegex.create(Datatype2Keys.PERL_REGEX,
                             patterns);
    private static final PlugableRegex declRegexParser = 
        PlugableRegex.create(Datatype2Keys.PERL_REGEX,
                             declPatterns);
    /**
     * These are three single delimiter characters, not a regex class: [, the comma and ]. So [2,3]
     * splits into 2 and 3, and [] gives no tokens.
     */
    private static final String POINT_DELIMITERS = "[,]";

    /**
     * All three validation failures below log the same journal entry with the full string and
     * throw INVALID_ARRAY_TYPE.
     */
    public static final ArrayType parse(Name encodingStyle,
                                        String arrayType, 
                                        ElementNode contextNode) 
        throws SoapCoderRuntimeException {
        
        // get the first '['
        int bracket = arrayType.indexOf("[");
        if(bracket < 0) {
            //No '[' found.
            JournalLogger.log(21, 76, 2, arrayType);
            throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class,
                                                SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE,
                                                "",
                                                arrayType);
        }
        String qname = arrayType.substring(0,bracket);

        if (!XMLUtils.validateQName(qname)) {
            //Array Type QName does not validate
            JournalLogger.log(21, 76, 2, arrayType);
            throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class,
                                                SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE,
                                                "",
                                                arrayType);
        }

        // ranksize keeps everything from the first [ onward, for example [2,3] for xsd:int[2,3].
        String ranksize = arrayType.substring(bracket);

        if(!regexParser.match(ranksize)) {
            //Array Type rank, size does not validate
            JournalLogger.log(21, 76, 2, arrayType);
            throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class,
                                                SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE,
                                                "",
                                                arrayType);
        }

        QName schemaType = null;
        StringTokenizer tokenizer;

        tokenizer = new StringTokenizer(arrayType, TYPE_DELIMITERS);
        // countTokens does not move the tokenizer. For xsd:int[2,3] the tokens are xsd:int and
        // 2,3], giving count 2, while xsd:int[][3] gives xsd:int, ] and 3], giving count 3.
        int count = tokenizer.countTokens();

        // More than two '['-separated tokens means nested array ranks;
        // the element type is then treated as anyType.
        if(count > 2) {
            schemaType = SoapConstants.ANY_TYPE;
        }else {
            try {
                // Only this branch consumes the first token, so the loop below starts at the rank
                // part; in the anyType branch the loop walks from the type name.
                schemaType = QName.computeQName(tokenizer.nextToken(),
                                                contextNode);
            }
            catch(WMDocumentException wmd) {
                throw new SoapCoderRuntimeException(wmd);
            }
            catch(RuntimeException re) {
                throw new SoapCoderRuntimeException(
                                                SoapCoderRuntimeExceptionBundle.class,
                                                SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION,
                                                "",
                                                qname);
            }
        }                                
            
        // Go to the last one from the Tokenizer.
        String lastToken = null;
        // Only the last group carries sizes, so earlier rank groups are dropped: lastToken is 2,3]
        // for xsd:int[2,3] and 3] for xsd:int[][3].
        while (tokenizer.hasMoreTokens()){
                lastToken = tokenizer.nextToken();
        }
        tokenizer = new StringTokenizer(lastToken, POINT_DELIMITERS);
        count = tokenizer.countTokens();

        int[] dimensions = null;
        // An unsized last group such as ] yields no tokens and records one dimension of unknown
        // size, -1.
        if (count == 0){
            // this means "[]" at the leaf node of array's declaration
            dimensions = new int[1];
            dimensions[0] = -1;
        } else {
            dimensions = new int[count];
            int i = 0;
            while(tokenizer.hasMoreTokens()) {
                String next = tokenizer.nextToken();
                try {
                    // The regex allows any run of digits, so a size beyond int range still reaches
                    // this point and fails as NUMBER_FORMAT_EXCEPTION naming that token.
                    dimensions[i++] = Integer.parseInt(next);
                } catch(NumberFormatException ex) {
                    throw new SoapCoderRuntimeException(
                        SoapCoderRuntimeExceptionBundle.class,
                        SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION,
                        "",
                        next);
                }
            }
        }
        return new ArrayType(schemaType, dimensions);
    }

    public static final ArrayType parseDeclaration(Name encodingStyle,
                                                   String arrayType,
                                                   ElementNode contextNode) 
        throws WSDException {
            // Without an attribute node, prefixes resolve only against contextNode.
            return parseDeclaration(encodingStyle,arrayType,null,contextNode);

    }

    /**
     * Each validation failure has its own message key and reports the full string together with
     * the failing part.
     */
    public static final ArrayType parseDeclaration(Name encodingStyle,
                                                   String arrayType, 
                                                   WmAttribute attrNode,
                                                   ElementNode contextNode) 
        throws WSDException {
        
        // get the first '['
        int bracket = arrayType.indexOf("[");
        if(bracket < 0) {
            throw new WSDException(WSDMessageBundle.class,
                                   WSDMessageBundle.ARRAY_TYPE_NO_BRACKET,
                                   "",
                                   arrayType);
        }
        String qname = arrayType.substring(0,bracket);

        if (!XMLUtils.validateQName(qname)) {
            throw new WSDException(WSDMessageBundle.class,
                                   WSDMessageBundle.ARRAY_TYPE_INVALID_QNAME,
                                   "",
                                   new Object[] {arrayType, qname});
        }

        String ranksize = arrayType.substring(bracket);

        if(!declRegexParser.match(ranksize)) {
            throw new WSDException(WSDMessageBundle.class,
                                   WSDMessageBundle.ARRAY_TYPE_INVALID_RANK_SIZE,
                                   "",
                                   new Object[]{arrayType, ranksize});
        }
        
        QName schemaType = null;

        // Count the brackets and commas.
        int count = 0;
        // count is the number of [ and comma characters, which becomes the number of dimensions:
        // xsd:int[] gives 1, xsd:int[2,3] and xsd:int[][] give 2, and xsd:int[,,] gives 3, which
        // selects anyType.
        int len = ranksize.length();
        for( int i = 0; i < len; i++ ) {
            char ch = ranksize.charAt(i);
            if ( ch == '[' || ch == ',')
                count++;
        }
        if ( count > 2 ){
            schemaType = SoapConstants.ANY_TYPE;
        }else{
            try {
                // The prefix is resolved against the attribute node first, and any exception there
                // retries against contextNode; only failures of that retry reach the catches
                // below.
                if (attrNode != null) {
                   try{
                      schemaType=QName.computeQName(qname,attrNode);
                  }catch(Exception e){
                      schemaType=QName.computeQName(qname,contextNode);
                  }
                }else{
                  schemaType = QName.computeQName(qname,contextNode);
                }
            }
            catch(WMDocumentException wmd) {
                throw new WSDException(wmd);
            }
            catch(RuntimeException re) {
                throw new WSDException(WSDMessageBundle.class,
                                       WSDMessageBundle.ARRAY_TYPE_INVALID_QNAME,
                                       "",
                                       new Object[]{arrayType, qname});
            }
        }

        int[] dimensions;
        if (count == 0){
            dimensions = new int[1];
            dimensions[0] = -1;
        } else {
            // Declared sizes are not kept, so xsd:int[2,3] yields {-1, -1}.
            dimensions = new int[count];
            for(int i=0; i<count; ++i)
                dimensions[i] = -1;
        }
        return new ArrayType(schemaType,dimensions);
    }

    /**
     * Describes a Java object array: the sizes come from walking its nesting levels and the schema
     * type from the leaf component class, unless an XOPObject element is found.
     */
    public static final ArrayType parse(Object[] array,
                                        EncodingRegistry encodingRegistry,
                                        QName targetNamespace,
                                        String key) {
        
        IntegerList iList = new IntegerList();
        Class clazz = array.getClass();

        Object[] anArray = array;

        QName schemaType = null;
        
        // Arrays holding XOPObject instances use the schema type registered for XOPObject.
        for (Object object : anArray) {
            // Only top-level elements are checked, and the first match decides.
            if (object instanceof XOPObject) {
                schemaType = encodingRegistry.getSchemaType(XOPObject.class);
                break;
            }
        }
        
        // Records the length at each level and descends through element 0, so new String[2][3]
        // gives {2, 3} with clazz String. Other sub-arrays are not checked, every level that holds
        // arrays needs an array at index 0, and a primitive leaf such as int[][] cannot be cast to
        // Object[].
        while (true){
            iList.addInteger(anArray.length);
            clazz = clazz.getComponentType();
            if(clazz.isArray()) {
               anArray = (Object[]) anArray[0];
            } else {
                break;
            }
        }
        int[] dimensions = new int[iList.size()];
        iList.copyInto(dimensions);

        // if type is XOPObject, schema type has already been resolved
        if (schemaType == null) {
            schemaType = encodingRegistry.getSchemaType(clazz);
        }
        // Arrays of Character fall back to a type named by key in the target namespace.
        if (schemaType == null && clazz.equals(Character.class) && 
                                  targetNamespace != null) {
            schemaType = QName.create(targetNamespace.getNamespace(),key);
        }
        // When nothing else applies, a journal entry names the class and the schema type
        // registered for String is used instead.
        if (schemaType == null) {
            JournalLogger.log(22, 76, 2, new Object[]{clazz});
            schemaType = encodingRegistry.getSchemaType(String.class);
        }
        return new ArrayType(schemaType,dimensions);
        
    }

    /**
     * Uses the same walk as the overload above, but a type from typeInfo comes before the registry
     * lookup, and with no String fallback the schema type can still be null.
     */
    public static final ArrayType parse(Object[] array,
                                        TypeInformation typeInfo,
                                        EncodingRegistry encodingRegistry,
                                        QName targetNamespace,
                                        String key) {

        IntegerList iList = new IntegerList();
        Class clazz = array.getClass();

        Object[] anArray = array;

        QName schemaType = null;
        
        // Arrays holding XOPObject instances use the schema type registered for XOPObject.
        for (Object object : anArray) {
            if (object instanceof XOPObject) {
                schemaType = encodingRegistry.getSchemaType(XOPObject.class);
                break;
            }
        }
        
        while (true){
            iList.addInteger(anArray.length);
            clazz = clazz.getComponentType();
            if(clazz.isArray()) {
               anArray = (Object[]) anArray[0];
            } else {
                break;
            }
        }
        int[] dimensions = new int[iList.size()];
        iList.copyInto(dimensions);

        // if type is XOPObject, schema type has already been resolved
        if (schemaType == null) {
            schemaType = typeInfo.getSchemaType();
        }
        if(schemaType == null) {
            schemaType = encodingRegistry.getSchemaType(clazz);
        }
        if (schemaType == null && clazz.equals(Character.class) && 
                                  targetNamespace != null) {
            schemaType = QName.create(targetNamespace.getNamespace(),key);
        }
        return new ArrayType(schemaType,dimensions);
        
    }

    /**
     * Reads a position such as [1,2] into {1, 2}; [] gives an empty array, and a non-numeric or
     * out-of-range part throws NUMBER_FORMAT_EXCEPTION.
     */
    static final int[] parseArrayPoint( String arrayPoint )
        throws SoapCoderRuntimeException {
        StringTokenizer tokenizer = 
            new StringTokenizer(arrayPoint, POINT_DELIMITERS);

        int count = tokenizer.countTokens();
        int[] point = new int[count];
        int i = 0;
        while(tokenizer.hasMoreTokens()) {
            String next = tokenizer.nextToken();
            try {
                point[i++] = Integer.parseInt(next);
            } catch(NumberFormatException ex) {
                throw new SoapCoderRuntimeException(
                        SoapCoderRuntimeExceptionBundle.class,
                        SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION,
                        "",
                        next);
            }
        }
        return point;
    }
}
