/*
 * Holds one parsed VMAP response: ad breaks, stream identity and timing, and the raw document
 * text. Equality and hash code depend only on that raw text, which lets VmapPoller tell whether
 * content has changed. The byte constructor decodes with the platform default charset and
 * delegates to the String constructor.
 */
package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.advert.AdBreak;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VmapPayload
{
	private List<AdBreak> mAdBreaks;
	private String mSessionIdentifier;
	private int mStreamDuration;
	private String mHostNode;
	private String mHostSuffix;
	private Date mPdtStart;
	private Date mPdtEnd;

	private String mRaw;

	public VmapPayload(List<AdBreak> adBreaks, String sessionIdentifier, int streamDuration, String hostNode, String hostSuffix, Date pdtStart, Date pdtEnd, byte[] vmapContent)
	{
		this(adBreaks, sessionIdentifier, streamDuration, hostNode, hostSuffix, pdtStart, pdtEnd, new String(vmapContent));
	}

	public VmapPayload(List<AdBreak> adBreaks, String sessionIdentifier, int streamDuration, String hostNode, String hostSuffix, Date pdtStart, Date pdtEnd, String vmapContent)
	{
		// A null list becomes an empty list. Any other list is wrapped in an unmodifiable view, so
		// callers cannot change it through this object, though the caller's list still backs it.
		mAdBreaks = adBreaks == null ? Collections.<AdBreak> emptyList() : Collections.unmodifiableList(adBreaks);
		mSessionIdentifier = sessionIdentifier;
		mStreamDuration = streamDuration;
		mHostNode = hostNode;
		mHostSuffix = hostSuffix;
		mPdtStart = pdtStart;
		mPdtEnd = pdtEnd;

		mRaw = vmapContent;
	}

	/**
	 * Two payloads with the same raw text are equal even if their other fields differ, and two
	 * null raw strings also compare equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VmapPayload other = (VmapPayload) obj;
		if (mRaw == null)
		{
			if (other.mRaw != null)
				return false;
		}
		else if (!mRaw.equals(other.mRaw))
			return false;
		return true;
	}

	public List<AdBreak> getAdBreaks()
	{
		return mAdBreaks;
	}

	public String getHostNode()
	{
		return mHostNode;
	}

	public String getHostSuffix()
	{
		return mHostSuffix;
	}

	public Date getPdtStart()
	{
		return mPdtStart;
	}

	public Date getPdtEnd()
	{
		return mPdtEnd;
	}

	/**
	 * Used in {@link #equals(Object)} to determine if this {@link VmapPayload} has changed.
	 * 
	 * @return The raw {@link String} of the {@link VmapPayload}
	 */
	public String getRaw()
	{
		return mRaw;
	}

	public String getSessionIdentifier()
	{
		return mSessionIdentifier;
	}

	public int getStreamDuration()
	{
		return mStreamDuration;
	}

	/**
	 * Only mRaw is hashed, to stay consistent with equals; a null raw text contributes 0, giving
	 * 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mRaw == null) ? 0 : mRaw.hashCode());
		return result;
	}
}
