/*
 * Data source factory whose sources can be created by type, with request and default headers that
 * can be read and set.
 */
package com.branovex.android.network;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

public interface RequestPropertiesFactory extends DataSource.Factory {

    DataSource createSourceForType(int type);

    Map<String, String> getRequestProperties();

    Map<String, String> getDefaultProperties();

    void setRequestProperty(String name, String value);

    void setDefaultProperty(String name, String value);
}
