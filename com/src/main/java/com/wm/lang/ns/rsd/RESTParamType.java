package com.wm.lang.ns.rsd;

import com.webmethods.sc.StringUtils;
import com.wm.util.coder.InvalidDatatypeException;

/**
 * Maps Swagger type/format pairs to parameter kinds. Several kinds share a type and differ only by
 * format, e.g. INTEGER is integer/int32 and LONG is integer/int64, while INT has no format.
 */
public enum RESTParamType{
	STRING("string"),
	BYTE("string", "byte"),
	URI("string", "uri"),
	URL("string", "url"),
	DATE("string","date"),
	DATE_TIME("string","date-time"),
	EMAIL("string","email"),
	BINARY("string","binary"),
	PASSWORD("string","password"),
	FLOAT("number","float"),
	DOUBLE("number", "double"),
	DECIMAL("number"),
	INTEGER("integer", "int32"),
	LONG("integer", "int64"),
	INT("integer"),
	BOOLEAN("boolean"),
	OBJECT("object"),
	REFERENCE("ref"),
	FILE("file");
	
	//the param type as per the swagger spec
	private String type;
	
	//the optional param format as per the swagger spec
	private String format;
	
	private RESTParamType(String type){
		this.type = type;
	}
	
	private RESTParamType(String type, String format){
		this(type);
		this.format = format;
	}
	
	public String getFormat() {
		return format;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns a matching RESTParamType for the given combination of type and format
	 * The default type for a given type is returned if the format does not match any definitions
	 * based on the type parameter.
	 * @param type - swagger param type; null yields {@link #OBJECT}
	 * @param format - swagger param format
	 * @return RESTParamType based on the parameter combinations specified {@link RESTParamType}. 
	 */
	public static RESTParamType getRestParamType(String type, String format){
		return getRestParamType(type, format, false, false);
	}
	
	/**
	 * The flags only affect integer or number types with an empty or unknown format. With them,
	 * such integers become LONG instead of INT and such numbers become DOUBLE instead of DECIMAL.
	 */
	public static RESTParamType getRestParamType(String type, String format, boolean generateAsLong, boolean generateAsDouble){
		RESTParamType restParamType = null;
		
		// A null type is treated as an object rather than an error.
		if(type == null){
			restParamType = OBJECT;
		} else if("string".equals(type)){
			if(StringUtils.isEmpty(format)){
				restParamType = STRING;
			} else if("byte".equals(format)){
				restParamType = BYTE;
			} else if("binary".equals(format)) {
				restParamType = BINARY;
			} else if("uri".equals(format)){
				restParamType = URI;
			} else if("url".equals(format)){
				restParamType = URL;
			} else if("date".equals(format)){
				restParamType = DATE;
			} else if("date-time".equals(format)) {
				restParamType = DATE_TIME;
			} else if("email".equals(format)){
				restParamType = EMAIL;
			} else if("password".equals(format)){
				restParamType = PASSWORD;
			} else {
				// An unknown string format falls back to plain STRING instead of failing.
				restParamType = STRING;
			}
		} else if("integer".equals(type)){
			if(StringUtils.isEmpty(format)){
				if(generateAsLong) restParamType = LONG; 
				else restParamType = INT;				
			} else if("int32".equals(format)){
				restParamType = INTEGER;
			} else if("int64".equals(format)){
				restParamType = LONG;
			} else {
				if(generateAsLong) restParamType = LONG; 
				else restParamType = INT;				
			}
		} else if("number".equals(type)){
			if(StringUtils.isEmpty(format)){
				if(generateAsDouble) restParamType = DOUBLE; 
				else restParamType = DECIMAL;								
			} else if("float".equals(format)){
				restParamType = FLOAT;
			} else if("double".equals(format)){
				restParamType = DOUBLE;
			} else {
				if(generateAsDouble) restParamType = DOUBLE; 
				else restParamType = DECIMAL;																
			}
		} else if("boolean".equals(type)){
			restParamType = BOOLEAN;
		} else if("object".equals(type)){
			restParamType = OBJECT;
		} else if("ref".equals(type)){
			restParamType = REFERENCE;
		} else if("file".equals(type)){
			restParamType = FILE;
		}
		
		// Only a non-null type outside the listed names reaches here; the message reports both
		// type and format.
		if(restParamType == null){
			throw new InvalidDatatypeException("Format '"+format+"' not supported for data type '"+type+"'");
		}
		
		return restParamType;
	}
	
	
}
