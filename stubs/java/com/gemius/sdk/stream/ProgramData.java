// Stand-in for the Gemius SDK (no registry here serves it): the description of a streamed
// programme.
package com.gemius.sdk.stream;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProgramData {

    private String name;
    private final Map<String, String> customParameters = new LinkedHashMap<>();

    public void setName(String name) {
        this.name = name;
    }

    public void addCustomParameter(String key, String value) {
        customParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "name=" + name + " " + customParameters;
    }
}
