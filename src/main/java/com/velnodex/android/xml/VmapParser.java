/*
 * Turns a VMAP document into a VmapPayload in two passes over the same bytes. A SAX pass collects
 * the stream attributes and ad break timings, then a plain text split attaches each break's
 * embedded VAST XML. VmapHandler emits one AdBreak each time a vmap:AdBreak element closes, so
 * breaks are listed in document order. parse returns null when there is a host suffix but no host
 * node, when the stream duration is zero, or when anything is thrown.
 */
package com.velnodex.android.xml;

import android.text.TextUtils;

import com.velnodex.util.Constant;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VmapParser
{
	public static VmapPayload parse(final byte[] inVmapData) {

		ByteArrayInputStream in = new ByteArrayInputStream(inVmapData);
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {

			SAXParser saxParser = factory.newSAXParser();
			try {
				// Don't resolve external entities
				saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) {
				// Not supported by this parser
			}

			VmapHandler handler = new VmapHandler();
			saxParser.parse(in, handler);

			// a host suffix without a host node means the event playlist may be missing
			if (TextUtils.isEmpty(handler.getHostNode()) && !TextUtils.isEmpty(handler.getHostSuffix())) {
				YoLog.e(Constant.getLogTag(), "Event Playlist may not exist.");
				return null;
			}
			else if (handler.getStreamDuration() == 0) {
				YoLog.e(Constant.getLogTag(), "Stream duration is zero.");
				return null;
			}

			// Chunk i of this split is taken to hold the i-th break, matching the order the
			// handler added them. Decoding and re-encoding use the platform default charset.
			String[] vastData = new String(inVmapData).split("</vmap:AdBreak>");
			List<AdBreak> adBreaks = handler.getAdBreaks();
			int nextBreakIndex = 0;

			for (AdBreak adBreak : adBreaks) {
				int breakIndex = nextBreakIndex++;
				// Skips breaks that have no matching chunk, which happens when the closing tag is
				// not written exactly as the case-sensitive string used for the split.
				if (breakIndex < vastData.length) {

					String breakXml = vastData[breakIndex];
					int vastStart = breakXml.indexOf("<vmap:VASTAdData>");
					if (vastStart != -1) {
						// Both indexOf calls find the first tag in the chunk. For
						// "<vmap:VASTAdData><VAST/></vmap:VASTAdData>", the substring runs from 0
						// + 17 to 24 and gives "<VAST/>". A break whose chunk lacks either tag
						// gets no VAST bytes.
						int vastEnd = breakXml.indexOf("</vmap:VASTAdData>");
						if (vastEnd != -1) {
							// skip past the 17 characters of the opening tag
							adBreak.setVastBytes(breakXml.substring(vastStart + 17, vastEnd).getBytes());
						}
					}
				}
			}

			// Bit 0x40 is the same flag as the level 64 passed to YoLog.d, so the summary loop
			// runs only when that flag is on.
			if ((YoLog.DEBUG_FLAGS & 0x40) > 0) {
				YoLog.d(64, Constant.getLogTag(), "\n--------------- VMAP PARSING SUMMARY ---------------");
				for (AdBreak ab : handler.getAdBreaks()) {
					YoLog.d(64, Constant.getLogTag(), ab.toString());
				}
				YoLog.d(64, Constant.getLogTag(), "Stream duration:" + handler.getStreamDuration() + "ms\n");
				YoLog.d(64, Constant.getLogTag(), "--------------- END PARSING SUMMARY ----------------\n");
			}

			// The handler's own list is passed on, so the AdBreak objects that received VAST bytes
			// above are the ones returned.
			return new VmapPayload(handler.getAdBreaks(), handler.getSessionIdentifier(), handler.getStreamDuration(), handler.getHostNode(), handler.getHostSuffix(), handler.getPdtStart(), handler.getPdtEnd(),
					inVmapData);
		}
		catch (final Throwable error) {
			// Throwable covers parser setup errors, malformed XML and runtime errors from the
			// conversion helpers alike.
			YoLog.e(com.velnodex.util.Constant.getLogTag(), "Failed to parse VMAP", error);
			return null;
		}
	}

	/**
	 * Fields hold the latest values seen and are not reset between breaks, so a vmap:AdBreak
	 * without its own velnodex:AdBreak reuses the previous break's duration.
	 */
	static class VmapHandler extends DefaultHandler
	{
		private final List<AdBreak> mAdBreaks;

		private int mBreakDuration;
		private long mBreakStart;
		private String mSessionIdentifier;
		private int mStreamDuration;
		private String mHostNode;
		private String mHostSuffix;
		private Date mPdtStart;
		private Date mPdtEnd;

		private VmapHandler() {
			super();
			mAdBreaks = new ArrayList<AdBreak>();
		}

		public List<AdBreak> getAdBreaks() {
			return mAdBreaks;
		}

		String getHostNode() {
			return mHostNode;
		}

		String getHostSuffix() {
			return mHostSuffix;
		}

		Date getPdtStart() {
			return mPdtStart;
		}

		Date getPdtEnd() {
			return mPdtEnd;
		}

		String getSessionIdentifier() {
			return mSessionIdentifier;
		}

		int getStreamDuration() {
			return mStreamDuration;
		}

		@Override
		public void startElement(final String inNamespace, final String inLocalName, final String inQualifierName, final Attributes inAttributes) throws SAXException {
			super.startElement(inNamespace, inLocalName, inQualifierName, inAttributes);

			// Elements are matched by qualified name ignoring case, so the prefix must be velnodex
			// or vmap; the namespace URI is not checked.
			if (inQualifierName.equalsIgnoreCase("velnodex:Stream")) {

				mHostNode = inAttributes.getValue("urlDomain");
				mHostSuffix = inAttributes.getValue("urlSuffix");
				mSessionIdentifier = inAttributes.getValue("id");

				String durationValue = inAttributes.getValue("duration");
				if (!TextUtils.isEmpty(durationValue)) {
					mStreamDuration = ConversionUtils.timeStringtoMillis(durationValue);
				}

				String pdtStart = inAttributes.getValue("pdtstart");
				String pdtEnd = inAttributes.getValue("pdtend");
				// Both PDT values must be present. The pattern has no zone field, so they are read
				// in the default time zone. If the start parses and the end does not, mPdtStart is
				// set while mPdtEnd stays null.
				if (!TextUtils.isEmpty(pdtStart) && !TextUtils.isEmpty(pdtEnd)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
					try {
						this.mPdtStart = sdf.parse(pdtStart);
						this.mPdtEnd = sdf.parse(pdtEnd);
					}
					catch (ParseException e) {
						// unparseable PDT values are ignored
					}
				}
			}
			else if (inQualifierName.equalsIgnoreCase("vmap:AdBreak")) {
				mBreakStart = ConversionUtils.timeStringtoMillis(inAttributes.getValue("timeOffset"));
			}
			else if (inQualifierName.equalsIgnoreCase("velnodex:AdBreak")) {
				mBreakDuration = ConversionUtils.timeStringtoMillis(inAttributes.getValue("duration"));
			}
		}

		@Override
		public void endElement(final String inNamespace, final String inLocalName, final String inQualifierName) throws SAXException {
			super.endElement(inNamespace, inLocalName, inQualifierName);

			// The break uses the start and duration last seen, so its velnodex:AdBreak child must
			// come before this closing tag.
			if (inQualifierName.equalsIgnoreCase("vmap:AdBreak")) {
				mAdBreaks.add(new AdBreak(mBreakStart, mBreakDuration));
			}
		}

		@Override
		public void characters(final char[] inCharacters, final int inStart, final int inLength) throws SAXException {
			super.characters(inCharacters, inStart, inLength);
		}
	}
}
