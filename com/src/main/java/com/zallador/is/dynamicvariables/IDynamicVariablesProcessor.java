package com.zallador.is.dynamicvariables;

import java.util.Map;
import java.util.Properties;

/**
 * Updates one kind of configuration from dynamic properties.
 */
public interface IDynamicVariablesProcessor {

    void setProcessorInfo(ProcessorInfo processorInfo);

    ProcessorInfo getProcessorInfo();

    /**
     * The base class returns a new empty instance on each call.
     */
    Properties getTemplateProperties();

    Map<String, String> getTemplatePropertyMappings();
}
