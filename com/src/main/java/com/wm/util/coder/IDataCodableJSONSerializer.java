/*
 * Serializes an IDataCodable for Jackson by handing its IData, the generator and a visited-object
 * set to the JSON coder given at construction.
 */
package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Set;

public class IDataCodableJSONSerializer extends JsonSerializer<IDataCodable> {
    
    IDataJSONCoder jsonCoder = null;
    Set<Object> alreadyVisited = null;
    
	public IDataCodableJSONSerializer(IDataJSONCoder coder, Set<Object> alreadyVisited) {
		this.jsonCoder = coder;
		this.alreadyVisited = alreadyVisited; 
	}

	@Override
	public void serialize(IDataCodable codeable,
						  JsonGenerator gen, 
						  SerializerProvider serializers)
			throws IOException {
			
		// The same set instance goes to every call, so whatever the coder records in it carries
		// over between calls.
		jsonCoder.encodeIData(codeable.getIData(), gen, alreadyVisited);
	}

}
