package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's MediaDrmCallback (executes provisioning and key requests). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(java.util.UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(java.util.UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
