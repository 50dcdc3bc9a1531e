/*
 * Builds a constraint descriptor (length bounds, regex pattern, enumeration, and numeric
 * minimum/maximum with exclusivity) from a schema content type's facet data, and converts it to
 * and from IData. getContentType reads the facet IData, following a DatatypeRef to its target. It
 * then passes the map and a new instance to private helpers that fill fields through setters. A
 * static table from schema type names to RESTParamType drives both enumeration value checks and
 * getTypeBasedOnContentType. getIData writes only the fields that are set, and getFromIData reads
 * them back, using -1 for absent lengths.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmDecimal;
import com.wm.lang.schema.datatypev2.WmDouble;
import com.wm.lang.schema.datatypev2.WmFloat;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FMaxExclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxInclusive;
import com.wm.lang.schema.datatypev2.facet.FMinExclusive;
import com.wm.lang.schema.datatypev2.facet.FMinInclusive;
import com.wm.util.JournalLogger;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Unset constraints are marked by -1 for lengths and by null for pattern, enumeration and bounds.
 */
@SuppressWarnings("unused")
public class CustomizedString implements Serializable{
	
	/**
	 * These are the same key names that getIData and getFromIData use as literal strings.
	 */
	public static final String KEY_ENUMERATION = "enumeration";
	public static final String KEY_MINIMUM = "minimum";
	public static final String KEY_MAXIMUM = "maximum";
	public static final String KEY_EXCLUSIVE_MINIMUM = "exclusiveMinimum";
	public static final String KEY_EXCLUSIVE_MAXIMUM = "exclusiveMaximum";
	
	/**
	 * -1 means no bound, and getIData omits any negative length.
	 */
	private int minLength;
	private int maxLength;
	private String pattern;
	/**
	 * Held as an unmodifiable view, so getEnumeration never exposes a mutable list.
	 */
	private List<String> enumeration;
	private BigDecimal minimum;
	private BigDecimal maximum;
	/**
	 * The exclusive flags only matter when the matching bound is non-null, and getIData writes a
	 * flag only together with its bound.
	 */
	private boolean  exclusiveMinimum;
	private boolean exclusiveMaximum;
	/**
	 * Shared table keyed by plain type names and by their "_customized" variants, filled once in
	 * the static block and only read afterwards.
	 */
	private static Map<String, RESTParamType> typesMap = new HashMap<String, RESTParamType>();
	
	static {
		typesMap.put("byte", RESTParamType.INTEGER);
		typesMap.put("byte_customized", RESTParamType.INTEGER);
		typesMap.put("int", RESTParamType.INTEGER);
		typesMap.put("int_customized", RESTParamType.INTEGER);
		// The mapping is not uniform: "int" maps to INTEGER (integer/int32), but "integer" maps to
		// INT (integer with no format), as do the signed and unsigned XML integer kinds.
		typesMap.put("integer", RESTParamType.INT);
		typesMap.put("integer_customized", RESTParamType.INT);
		typesMap.put("long", RESTParamType.LONG);
		typesMap.put("long_customized", RESTParamType.LONG);
		typesMap.put("negativeInteger", RESTParamType.INT);
		typesMap.put("negativeInteger_customized", RESTParamType.INT);
		typesMap.put("nonNegativeInteger", RESTParamType.INT);
		typesMap.put("nonNegativeInteger_customized", RESTParamType.INT);
		typesMap.put("nonPositiveInteger", RESTParamType.INT);
		typesMap.put("nonPositiveInteger_customized", RESTParamType.INT);
		typesMap.put("positiveInteger", RESTParamType.INT);
		typesMap.put("positiveInteger_customized", RESTParamType.INT);
		typesMap.put("short", RESTParamType.INTEGER);
		typesMap.put("short_customized", RESTParamType.INTEGER);
		typesMap.put("unsignedByte", RESTParamType.INT);
		typesMap.put("unsignedByte_customized", RESTParamType.INT);
		typesMap.put("unsignedInt", RESTParamType.INT);
		typesMap.put("unsignedInt_customized", RESTParamType.INT);
		typesMap.put("unsignedLong", RESTParamType.INT);
		typesMap.put("unsignedLong_customized", RESTParamType.INT);
		typesMap.put("unsignedShort", RESTParamType.INT);
		typesMap.put("unsignedShort_customized", RESTParamType.INT);
		typesMap.put("decimal", RESTParamType.DECIMAL);
		typesMap.put("decimal_customized", RESTParamType.DECIMAL);
		typesMap.put("date", RESTParamType.DATE);
		typesMap.put("date_customized", RESTParamType.DATE);
		typesMap.put("dateTime", RESTParamType.DATE_TIME);
		typesMap.put("dateTime_customized", RESTParamType.DATE_TIME);
		typesMap.put("boolean",RESTParamType.BOOLEAN);
		typesMap.put("boolean_customized",RESTParamType.BOOLEAN);
		typesMap.put("float", RESTParamType.FLOAT);
		typesMap.put("float_customized", RESTParamType.FLOAT);
		typesMap.put("double", RESTParamType.DOUBLE);
		typesMap.put("double_customized", RESTParamType.DOUBLE);
		typesMap.put("hexBinary", RESTParamType.BINARY);
		typesMap.put("hexBinary_customized", RESTParamType.BINARY);
		typesMap.put("base64Binary", RESTParamType.BYTE);
		typesMap.put("base64Binary_customized", RESTParamType.BYTE);
	}
	
	/**
	 * Only lengths and pattern are set here; enumeration and numeric bounds are added later
	 * through setters.
	 */
	public CustomizedString(int minLength, int maxLength, String pattern){
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.pattern = pattern;
	}
	
	
	/**
	 * Returns null only when a DatatypeRef has no target. For a ref, both the map and the type
	 * switch to the target, so the numeric and WmDecimal checks below see the referenced type
	 * rather than the ref.
	 */
	public static CustomizedString getContentType(ContentType type){
		IDataMap map = new IDataMap(type.getIData());
		
		if(type instanceof DatatypeRef){
			if(((DatatypeRef) type).getTargetType() == null){
				JournalLogger.logDebug(9999,166,"Constraints missing while saving the Rest API descriptor for type "+type.getName()+" since the target type is null");
				return null;
			}
			map = new IDataMap(((DatatypeRef) type).getTargetType().getIData());
			type = ((DatatypeRef) type).getTargetType();
		}
		
		// Each facet entry is a Values holding a nested "...CValue" Values whose "cDecimalValue"
		// is the number as a string.
		Values minLenValues = (Values)map.getAsIData("minLength");
		Values maxLenValues = (Values)map.getAsIData("maxLength");
		Values lengthValues = (Values)map.getAsIData("length");
		
		int minLength = -1;
		int maxLength = -1;
		if(minLenValues != null && minLenValues.get("FMinLenCValue") != null && ((Values) minLenValues.get("FMinLenCValue")).get("cDecimalValue") != null) {
			minLength = Integer.parseInt((String)((Values) minLenValues.get("FMinLenCValue")).get("cDecimalValue"));
		}
		if(maxLenValues != null && maxLenValues.get("FMaxLenCValue") != null && ((Values)maxLenValues.get("FMaxLenCValue")).get("cDecimalValue") != null) {
			maxLength = Integer.parseInt((String)((Values)maxLenValues.get("FMaxLenCValue")).get("cDecimalValue"));
		}
		// The single "length" facet is used only when neither min nor max is present; for example,
		// length "5" sets minLength 5 and maxLength 5.
		if(maxLenValues == null && minLenValues == null && lengthValues != null) {
			int length = Integer.parseInt((String)((Values)lengthValues.get("FLenCValue")).get("cDecimalValue"));
			maxLength = length;
			minLength = length;
		}

		String pattern = populatePattern(map);
		CustomizedString cs = new CustomizedString(minLength, maxLength, pattern);
		populateEnum(map, cs);
		// Numeric bounds are read only for decimal, double and float types; other types keep null
		// minimum and maximum.
		if(isTypeNumeric(type)){
			populateMinimum(map, cs);
		}
		if(isTypeNumeric(type)){
			populateMaximum(map, cs);
		}
		// For decimals, bounds missing on the type are taken from its "baseType" IData. Only
		// bounds that are still null are filled, so a type with its own minInclusive keeps it and
		// inherits only the maximum.
		if(type instanceof WmDecimal){
			map = new IDataMap(map.getAsIData("baseType"));
			if(cs.getMinimum() == null){
				populateMinimum(map, cs);
			}
			if(cs.getMaximum() == null){
				populateMaximum(map, cs);
			}
		}
		
		return cs;
	}

	private static boolean isTypeNumeric(ContentType type) {
		return type instanceof WmDecimal || type instanceof WmDouble || type instanceof WmFloat;
	}

	/**
	 * Every pattern is compiled so an invalid regex throws PatternSyntaxException here. Only the
	 * first pattern is returned, and null is returned when there are none.
	 */
	private static String populatePattern(IDataMap map) {
		String[] patterns = null;
		if(map.getAsIData("pattern") != null){
			IDataMap mapForPattern = new IDataMap(map.getAsIData("pattern"));
			patterns = mapForPattern.getAsStringArray("pattern");
			for (String pattern : patterns) {
				Pattern.compile(pattern); //Validates the pattern
			}
		}
		
		if(patterns != null && patterns.length > 0){
			return patterns[0];
		}
		return null;
	}

	/**
	 * Each entry is turned into its canonical value string through FEnumeration and validated. The
	 * values are collected in a HashSet, so duplicates collapse and the resulting list order is
	 * not defined.
	 */
	private static void populateEnum(IDataMap map, CustomizedString cs) {
		if(map.getAsIDataArray("enumeration") != null){
			Values[] enumValues = (Values[])map.getAsIDataArray("enumeration");
			Set <String> enumList = new HashSet<String>();
			for(Values enumVal : enumValues){
				FEnumeration fenum = new FEnumeration();
				fenum.setIData(enumVal);
				CanonicalValue cv = fenum.getValue();
				
				// A rejected value throws InvalidDatatypeException out of getContentType, so no
				// descriptor is returned at all.
				validateEnumValueForType(map, cv.toString());
				enumList.add(cv.toString());
			}
			
			cs.setEnumeration(enumList.stream().collect(Collectors.toList()));
		}
	}
	
	/**
	 * The type's "name" is looked up in typesMap, and unknown names are not validated. Only INT,
	 * LONG, FLOAT and DOUBLE are parse-checked. For example, "abc" on a "long" type fails
	 * Long.parseLong and is rethrown as InvalidDatatypeException, while INTEGER, DECIMAL and DATE
	 * values pass unchecked.
	 */
	private static void validateEnumValueForType(IDataMap map, String value) {
		String typeName = map.getAsString("name");
		RESTParamType paramType = typesMap.get(typeName);
		if(paramType == null) {
			return;
		}
		
		try {
			switch(paramType) {
				// INT covers unbounded XML integer kinds, so its values may lie outside the long range.
				case INT: new java.math.BigInteger(value); break;
				case LONG: Long.parseLong(value); break;
				case FLOAT: Float.parseFloat(value); break;
				case DOUBLE: Double.parseDouble(value); break;
				default:
			}
		} catch(NumberFormatException e) {
			throw new InvalidDatatypeException("Value '"+value+"' not supported for data type '"+typeName+"'");
		}
	}


	/**
	 * minInclusive takes precedence, and minExclusive is consulted only when minInclusive is
	 * absent. A facet whose value is null sets nothing. The canonical value is converted through
	 * its string form, so a non-numeric string makes BigDecimal throw NumberFormatException.
	 */
	private static void populateMinimum(IDataMap map, CustomizedString cs) {
		if(map.getAsIData("minInclusive") != null){
			IData minInclusiveData = map.getAsIData("minInclusive");
			FMinInclusive fMinInclusive = new FMinInclusive();
			fMinInclusive.setIData(minInclusiveData);
			if(fMinInclusive.getValue() != null){
				cs.setMinimum(new BigDecimal(fMinInclusive.getValue().toString()));
				cs.setExclusiveMinimum(false);
			}
		} else if(map.getAsIData("minExclusive") != null){
			IData minExclusiveData = map.getAsIData("minExclusive");
			FMinExclusive fMinExclusive = new FMinExclusive();
			fMinExclusive.setIData(minExclusiveData);
			if(fMinExclusive.getValue() != null){
				cs.setMinimum(new BigDecimal(fMinExclusive.getValue().toString()));
				cs.setExclusiveMinimum(true);
			}
		}
	}
	
	/**
	 * Mirrors populateMinimum: maxInclusive wins over maxExclusive, and exclusiveMaximum records
	 * which of the two supplied the bound.
	 */
	private static void populateMaximum(IDataMap map, CustomizedString cs) {
		if(map.getAsIData("maxInclusive") != null){
			IData maxInclusiveData = map.getAsIData("maxInclusive");
			FMaxInclusive fMaxInclusive = new FMaxInclusive();
			fMaxInclusive.setIData(maxInclusiveData);
			if(fMaxInclusive.getValue() != null){
				cs.setMaximum(new BigDecimal(fMaxInclusive.getValue().toString()));
				cs.setExclusiveMaximum(false);
			}
		} else if(map.getAsIData("maxExclusive") != null){
			IData maxExclusiveData = map.getAsIData("maxExclusive");
			FMaxExclusive fMaxExclusive = new FMaxExclusive();
			fMaxExclusive.setIData(maxExclusiveData);
			if(fMaxExclusive.getValue() != null){
				cs.setMaximum(new BigDecimal(fMaxExclusive.getValue().toString()));
				cs.setExclusiveMaximum(true);
			}
		}
	}


	/**
	 * Only content types whose getType() is 1 are resolved; any other kind returns null. Both the
	 * datatypev2 and the older datatype Datatype classes supply a QName. Its NCName is looked up
	 * in typesMap, so "long" gives LONG and unmapped names give null.
	 */
	public static RESTParamType getTypeBasedOnContentType(ContentType contentType) {
		RESTParamType type = null;
		ContentType primitiveType = contentType;
		if(contentType.getType() == 1) {
			QName qName = null;
			if(primitiveType instanceof Datatype){
				qName = ((Datatype)primitiveType).getQName();
			} else if(primitiveType instanceof com.wm.lang.schema.datatype.Datatype) {
				qName = ((com.wm.lang.schema.datatype.Datatype)primitiveType).getQName();
			}
			
			if(qName == null){
				return null;
			}
			type = typesMap.get(qName.getNCName());
		}

		return type;
	}
	
	public int getMinLength() {
		return minLength;
	}
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	public int getMaxLength() {
		return maxLength;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns a read-only view, or null when no enumeration was set.
	 */
	public List<String> getEnumeration() {
		if(enumeration != null){
			return Collections.unmodifiableList(enumeration);
		}
		return null;
	}

	/**
	 * A null argument is ignored, so an existing enumeration cannot be cleared here. The stored
	 * value is a view, so later changes to the caller's list show through it.
	 */
	public void setEnumeration(List<String> enumeration) {
		if(enumeration != null){
			this.enumeration = Collections.unmodifiableList(enumeration);
		}
	}

	public BigDecimal getMinimum() {
		return minimum;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public boolean isExclusiveMinimum() {
		return exclusiveMinimum;
	}

	public void setExclusiveMinimum(boolean exclusiveMinimum) {
		this.exclusiveMinimum = exclusiveMinimum;
	}

	public boolean isExclusiveMaximum() {
		return exclusiveMaximum;
	}

	public void setExclusiveMaximum(boolean exclusiveMaximum) {
		this.exclusiveMaximum = exclusiveMaximum;
	}

	/**
	 * Keys are appended in order: minLength, maxLength, pattern, enumeration as String[], maximum
	 * with exclusiveMaximum, then minimum with exclusiveMinimum. Negative lengths, a null or empty
	 * pattern or enumeration, and null bounds are left out.
	 */
	public IData getIData() {
		IData data =IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		if(minLength > -1){
			cursor.insertAfter("minLength", minLength);
		}
		if(maxLength > -1){
			cursor.insertAfter("maxLength", maxLength);
		}
		if(pattern != null && ! pattern.isEmpty()){
			cursor.insertAfter("pattern", pattern);
		}
		if(enumeration != null && ! enumeration.isEmpty()){
			String[] enumArray = new String[enumeration.size()];
			cursor.insertAfter("enumeration", enumeration.toArray(enumArray));
		}
		if(maximum != null){
			cursor.insertAfter("maximum", maximum);
			cursor.insertAfter("exclusiveMaximum", exclusiveMaximum);
		}
		if(minimum != null){
			cursor.insertAfter("minimum", minimum);
			cursor.insertAfter("exclusiveMinimum", exclusiveMinimum);
		}
		// The cursor is released only after all inserts are done.
		cursor.destroy();
		return data;
	}
	
	/**
	 * A null input gives null. Lengths are read as strings, and an absent or empty value becomes
	 * -1, while non-numeric text throws NumberFormatException. Bounds and enumeration are set only
	 * when their key is present.
	 */
	public static CustomizedString getFromIData(IData idata){
		CustomizedString cs = null;
		if(idata != null){
			IDataMap dataMap = new IDataMap(idata);
			String minLength = dataMap.getAsString("minLength");
			String maxLength = dataMap.getAsString("maxLength");
			String pattern = dataMap.getAsString("pattern");
			
			int minL = -1;
			int maxL = -1;
			
			if(minLength != null && !minLength.isEmpty()){
				minL = Integer.parseInt(minLength);
			}
			
			if(maxLength != null && !maxLength.isEmpty()){
				maxL = Integer.parseInt(maxLength);
			}	
			
			cs = new CustomizedString(minL, maxL, pattern);
			if( dataMap.containsKey("minimum")){
				BigDecimal minimum = dataMap.getAsBigDecimal("minimum");
				cs.setMinimum(minimum);
				cs.setExclusiveMinimum(dataMap.getAsBoolean("exclusiveMinimum"));
			}
			if( dataMap.containsKey("maximum")){
				BigDecimal maximum = dataMap.getAsBigDecimal("maximum");
				cs.setMaximum(maximum);
				cs.setExclusiveMaximum(dataMap.getAsBoolean("exclusiveMaximum"));
			}
			if( dataMap.containsKey("enumeration")){
				String[] enumeration = dataMap.getAsStringArray("enumeration");
				// Arrays.asList wraps the array without copying, and setEnumeration then wraps
				// that list again as unmodifiable.
				cs.setEnumeration(Arrays.asList(enumeration));
			}
		}
		
		return cs;
	}
	
}
