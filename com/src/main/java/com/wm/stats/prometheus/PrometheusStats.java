/*
 * Holds one metric sample and renders it as a line of Prometheus text output. The sample has a
 * name, a type, help text, a numeric value and labels that can be added after construction. Type
 * and help are only stored for callers; toString uses the name, labels and value alone.
 */
package com.wm.stats.prometheus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One metric sample with its labels.
 */
public class PrometheusStats {

    private final String name;
    private final String type;
    private final String help;
    private final double value;
    /**
     * Insertion order is kept, so labels print in the order they were first added; re-adding a
     * name keeps its slot and takes the new value.
     */
    private final Map<String, String> labels = new LinkedHashMap<>();

    public PrometheusStats(String name, String type, String help, double value) {
        this.name = name;
        this.type = type;
        this.help = help;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getHelp() {
        return help;
    }

    public double getValue() {
        return value;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    /**
     * Adds a label, or replaces the value of one already there.
     */
    public void addLabels(String name, String value) {
        labels.put(name, value);
    }

    /**
     * @return the sample line of the text exposition format: name{k="v",...} value
     */
    @Override
    public String toString() {
        StringBuilder line = new StringBuilder(name);
        if (!labels.isEmpty()) {
            line.append('{');
            // A comma goes before each label except the first, which is detected by the builder
            // still ending in '{'. Backslashes are escaped before quotes, so the backslashes added
            // for quotes are not doubled; for example, a"b becomes a\"b.
            labels.forEach((k, v) -> line.append(line.charAt(line.length() - 1) == '{' ? "" : ",").append(k).append("=\"")
                    .append(v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"'));
            line.append('}');
        }
        // Double.toString prints 1 as 1.0 and gives NaN or Infinity for those values; for example,
        // name up, label job=api and value 1 yield up{job="api"} 1.0.
        return line.append(' ').append(Double.toString(value)).toString();
    }
}
