// Stand-in for Google Tag Manager's custom tag interface, which no registry here serves: a
// container calls execute with the tag's parameters.
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomTagProvider {

    void execute(Map<String, Object> parameters);
}
