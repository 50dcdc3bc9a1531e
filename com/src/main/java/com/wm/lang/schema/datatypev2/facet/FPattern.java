package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.util.Values;

/**
 * 
 * This class defines the XML Schema Pattern Facet
 */
public class FPattern extends Facet {
    /**
     * When this is null, validate accepts every value.
     */
    PlugableRegex	_pattern	= null;
    public  String[]	_strPatterns	= null;

    /**
     * A single string is ignored; patterns are only set through the array overload or the setters
     * that follow.
     */
    @Override
    public void setFacetValue(String value, int count) { }


    /**
     * The count argument is unused, and the array is stored by reference.
     */
    public void setFacetValue(String[] value, int count) {
        // Always uses the PERL_REGEX type, so the usejavaregex property decides which engine runs.
        _pattern = PlugableRegex.create( Datatype2Keys.PERL_REGEX, value );
        _strPatterns = value;
    }


    @Override
    public boolean validate(String value, CanonicalValue cv) {
        // With several patterns, the result is whatever the engine's match returns across all of
        // them.
        if (_pattern != null)
            return _pattern.match( value );
        else
            return true;
    }


    /**
     * returns whether this facet is fixed
     * 
     * @return are the values of this facet fixed
     * 
     */
    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public void setFixed(boolean fixed) { }


    /**
     * initializes itself from a set of Values
     * 
     * @param validators
     *            the Values
     */
    @Override
    public void setValues(Values validators) {
        _strPatterns = validators.getStringArray( "pattern" );
        _pattern = PlugableRegex.create( Datatype2Keys.PERL_REGEX, _strPatterns );
    }


    /**
     * The serialized form comes from the matcher, not from _strPatterns, so it is null whenever no
     * matcher was created.
     */
    private Object[][] getAsObjectArray() {
        Object[][]	obj	= 
            {
             { "pattern", ((_pattern != null) ? _pattern.getStrPatterns() : null) }};

        return obj;
    }


    /**
     * returns the Values representation
     * 
     * @return the Values instance containing this facet's contents
     * 
     */
    @Override
    public Values getValues() {
        return new Values( getAsObjectArray() );
    }


    /**
     * initializes itself from the contents of an IData
     * 
     * @param inDoc
     *            an IData created from the output of this Facet's getIData
     */
    @Override
    public void setIData(IData inDoc) {
        // The cursor is destroyed before the matcher is built, and the value must be a String[] or
        // the cast fails.
        IDataCursor ic = inDoc.getCursor();
        _strPatterns = (String[])IDataUtil.get( ic, "pattern" );
        ic.destroy();
        _pattern = PlugableRegex.create( Datatype2Keys.PERL_REGEX, _strPatterns );
    }


    /**
     * returns the IData representation
     * 
     * @return the IData instance containing this facet's contents
     * 
     */
    @Override
    public IData getIData() {
        return IDataFactory.create( getAsObjectArray() );
    }

    /**
     * Accessor for the facet's pattern
     * @return facet's pattern
     */
    public String[] getStringPatterns() {
        return _strPatterns;
    }
}
