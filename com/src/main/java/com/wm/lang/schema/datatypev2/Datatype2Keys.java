/*
 * Constants shared across the schema datatype code, with no behaviour of their own. The facet
 * codes run densely from 0 to 13 and the type codes from 0 to 39. Separate small codes cover
 * whitespace handling and explicit-timezone settings. String keys name the entries kept in Values
 * field maps, and the regex flavour codes are read by PlugableRegex.create.
 */
package com.wm.lang.schema.datatypev2;

/**
 * 
 * This interface contains constants used to define datatypes and facet information.
 */
public interface Datatype2Keys {

    /**
     * Facet identifiers run 0 through 13 with no gaps, so a new facet should take the next free
     * number so it does not collide with an existing one.
     */
    public static final int	FACET_LENGTH				= 0;
    public static final int	FACET_MIN_LENGTH			= 1;
    public static final int	FACET_MAX_LENGTH			= 2;
    public static final int	FACET_PATTERN				= 3;
    public static final int	FACET_ENUMERATION			= 4;
    public static final int	FACET_MIN_INCLUSIVE			= 5;
    public static final int	FACET_MIN_EXCLUSIVE			= 6;
    public static final int	FACET_MAX_INCLUSIVE			= 7;
    public static final int	FACET_MAX_EXCLUSIVE			= 8;
    public static final int	FACET_TOTAL_DIGITS			= 9;
    public static final int	FACET_FRACTION_DIGITS		= 10;
    public static final int	FACET_WHITE_SPACE			= 11;
    public static final int	FACET_ASSERTION				= 12;
    public static final int	FACET_EXPLICIT_TIMEZONE		= 13;


    /**
     * Type codes 0 to 19 cover the XML Schema built-in types. For example, VTime.getType returns
     * TYPE_TIME (7).
     */
    public static final int	TYPE_STRING					= 0;
    public static final int	TYPE_BOOLEAN				= 1;
    public static final int	TYPE_FLOAT					= 2;
    public static final int	TYPE_DOUBLE					= 3;
    public static final int	TYPE_DECIMAL				= 4;
    public static final int	TYPE_DURATION				= 5;
    public static final int	TYPE_DATETIME				= 6;
    public static final int	TYPE_TIME					= 7;
    public static final int	TYPE_DATE					= 8;
    public static final int	TYPE_GYEARMONTH				= 9;
    public static final int	TYPE_GYEAR					= 10;
    public static final int	TYPE_GMONTHDAY				= 11;
    public static final int	TYPE_GDAY					= 12;
    public static final int	TYPE_GMONTH					= 13;
    public static final int	TYPE_HEXBINARY				= 14;
    public static final int	TYPE_BASE64BINARY			= 15;
    public static final int	TYPE_ANYURI					= 16;
    public static final int	TYPE_QNAME					= 17;
    public static final int	TYPE_NOTATION				= 18;
    public static final int	TYPE_LIST					= 19;

    /**
     * Type codes 20 to 35 form the EDM group, and 36 to 39 continue the numbering after it. A new
     * type should start at 40.
     */
    public static final int TYPE_EDMNULL				= 20;
    public static final int TYPE_EDMBINARY				= 21;
    public static final int TYPE_EDMBOOLEAN				= 22;
    public static final int TYPE_EDMBYTE				= 23;
    public static final int TYPE_EDMDATETIME			= 24;
    public static final int TYPE_EDMDECIMAL				= 25;
    public static final int TYPE_EDMDOUBLE				= 26;
    public static final int TYPE_EDMSINGLE				= 27;
    public static final int TYPE_EDMGUID				= 28;
    public static final int TYPE_EDMINT16				= 29;
    public static final int TYPE_EDMINT32				= 30;
    public static final int TYPE_EDMINT64				= 31;
    public static final int TYPE_EDMSBYTE				= 32;
    public static final int TYPE_EDMSTRING				= 33;
    public static final int TYPE_EDMTIME				= 34;
    public static final int TYPE_EDMDATETIMEOFFSET		= 35;
    public static final int TYPE_DURATION_YEARMONTH		= 36;
    public static final int TYPE_DURATION_DAYTIME		= 37;
	public static final int TYPE_ANY_ATOMIC_TYPE		= 38;

	public static final int TYPE_DATETIMESTAMP			= 39;


	/**
	 * Whitespace codes are numbered in reverse of their listing: preserve is 3, replace is 2 and
	 * collapse is 1.
	 */
	public static final int	WS_PRESERVE					= 3;
    public static final int	WS_REPLACE					= 2;
    public static final int	WS_COLLAPSE					= 1;

    /**
     * Explicit-timezone codes are not in listing order: required is 1, prohibited is 2 and
     * optional is 3.
     */
    public static final int	ET_REQUIRED					= 1;
    public static final int	ET_OPTIONAL					= 3;
    public static final int	ET_PROHIBITED				= 2;


    /**
     * These string keys are used as map keys, so lookups must use exactly these spellings.
     */
    public static final String	FACET_FIXED		= "facetFixed";
    public static final String	PRIMITIVE_TYPE	= "primitiveType";
    public static final String	LEXICAL_REP		= "lexRep";
    public static final String	ENUM_QNAME		= "enumQName";
    public static final String	LIST_ITEM_TYPE	= "lItemType";
    public static final String	KEY_DT_BASE		= "baseType";
    // calendar field keys
	public static final String	DATE_YEAR		= "dateyear";
	public static final String	DATE_MONTH		= "dateMonth";
	public static final String	DATE_DAY		= "dateDay";
    public static final String	DATE_HOUR		= "dateHour";
    public static final String	DATE_MINUTE		= "dateMinute";
    public static final String	DATE_SECOND		= "dateSecond";
    public static final String	DATE_TIME_ZONE	= "dateTimeZone";
    /**
     * VTime stores this key with the string "true", not a Boolean, and only when a 'Z' is present.
     */
    public static final String	DATE_IS_UTC		= "dateIsUTC";

    // assertions support
    public static final String	ASSERTION_TEST	= "test";
    public static final String	ASSERTION_XPATHDEFAULTNS	= "xpathDefaultNS";


    /**
     * PlugableRegex.create branches on these flavour codes. Only PERL_REGEX and JAVA_REGEX produce
     * an object; XML_REGEX yields null.
     */
    public static final int	PERL_REGEX	= 0;
    public static final int	XML_REGEX	= 1;
    public static final int	JAVA_REGEX	= 2;
}
