/*
 * Three named user network choices; the enum defines no behavior of its own.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videourl.builders.enums;

public enum UserNetwork {
    gigya,
    salesforce,
    test;
}
