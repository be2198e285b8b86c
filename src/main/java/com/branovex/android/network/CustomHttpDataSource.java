/*
 * Extends ExoPlayer's DefaultHttpDataSource with three behaviours. Every entry of extraHeaders is
 * added to the request URI as a query parameter. Responses with code 307 or 308 are followed
 * manually, up to 20 times. Closing a partly read connection first drains the rest of the body for
 * a bounded time. Connect and read timeouts come from NetworkConfiguration according to the data
 * type given at construction, and open tags the calling thread's traffic for TrafficStats before
 * delegating to the base class.
 */
package com.branovex.android.network;

import android.net.TrafficStats;
import android.net.Uri;

import com.branovex.logging.Logger;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

final class CustomHttpDataSource extends DefaultHttpDataSource {
  private final Map<String, String> extraHeaders;
  private final NetworkConfiguration networkConfiguration;

  CustomHttpDataSource(final String userAgent,
                              final Map<String, String> extraHeaders,
                              final TransferListener listener,
                              final NetworkConfiguration networkConfiguration,
                              final int dataType) {
    // No content-type predicate is passed. The dataType only selects the timeouts; for example, 0
    // uses the manifest values.
    super(userAgent, null, listener, networkConfiguration.getConnectionTimeoutMs(dataType), networkConfiguration.getReadTimeoutMs(dataType));
    this.extraHeaders = extraHeaders;
    this.networkConfiguration = networkConfiguration;
  }

  CustomHttpDataSource(final String userAgent,
                              final Map<String, String> extraHeaders,
                              final TransferListener listener,
                              final NetworkConfiguration networkConfiguration,
                              final int dataType,
                              final SSLSocketFactory sslSocketFactory) {
    // Same as the constructor above, with the SSL socket factory handed through to the base class.
    super(userAgent, null, listener, networkConfiguration.getConnectionTimeoutMs(dataType), networkConfiguration.getReadTimeoutMs(dataType), sslSocketFactory);
    this.extraHeaders = extraHeaders;
    this.networkConfiguration = networkConfiguration;
  }

  @Override
  public final long open(DataSpec dataSpec) throws HttpDataSourceException {
    DataSpec modifiedDataSpec = dataSpec;
    // Entries in extraHeaders are appended as query parameters, not sent as HTTP headers, so a key
    // already in the query appears twice. With a null or empty map the DataSpec is used as given.
    if(extraHeaders != null && extraHeaders.size() > 0) {
      Uri.Builder uriBuilder = dataSpec.uri.buildUpon();
      for(Map.Entry<String, String> entry : extraHeaders.entrySet()) {
        uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
      }
      // Every other DataSpec property is copied, so only the URI differs.
      modifiedDataSpec = new DataSpec(uriBuilder.build(), dataSpec.postBody, dataSpec.absoluteStreamPosition, dataSpec.position, dataSpec.length, dataSpec.key, dataSpec.flags);
    }
    try {
      // Tag the thread's network traffic with its id if no tag is set yet
      if (TrafficStats.getThreadStatsTag() < 0) {
        final long threadId = Thread.currentThread().getId();
        // An id that does not fit in an int is not used, and the tag stays unset.
        if (threadId < Integer.MAX_VALUE) {
          TrafficStats.setThreadStatsTag((int) threadId);
        }
      }
      return super.open(modifiedDataSpec);
    } catch (InvalidResponseCodeException responseCodeException) {
      // Follow redirects, at most 20 times
      int maxLoop = 20;
      // Each pass follows one redirect. If the redirect target answers with another error code, a
      // new exception is thrown and becomes the next input, so a chain of up to 20 hops is
      // followed before the last exception is thrown.
      while (maxLoop-- > 0) {
        try {
          // The DataSpec carried by the exception is used, which is the URI that already has the
          // query parameters.
          return followRedirect(responseCodeException, responseCodeException.dataSpec);
        } catch (InvalidResponseCodeException redirectException) {
          // followRedirect rethrows the same instance when the response is not a usable redirect,
          // which ends the loop at once.
          if (responseCodeException == redirectException) {
            throw responseCodeException;
          }
          responseCodeException = redirectException;
        }
      }
      throw responseCodeException;
    }
  }

  private long followRedirect(final InvalidResponseCodeException responseCodeException, final DataSpec dataSpec)
      throws HttpDataSourceException {
    // Only codes 307 and 308 are handled. Any other code, or a Location header that is missing or
    // has more than one value, rethrows the original exception.
    if (responseCodeException.responseCode == 307 || responseCodeException.responseCode == 308) {  // http redirect
      List<String> location = responseCodeException.headerFields.get("Location");
      if (location != null && location.size() == 1) {
        URL baseUrl;
        String url = dataSpec.uri.toString();
        try {
          // The current URI must parse as a java.net.URL so that a relative Location value can be
          // resolved against it.
          baseUrl = new URL(url);
        } catch(MalformedURLException e) {
          Logger.warn("CustomHttpDataSource", "Unable to parse URL from from data-spec uri: "+dataSpec.uri);
          throw responseCodeException;
        }
        try {
          final String loc = location.get(0);
          if (loc == null) {
            throw new ProtocolException("Null location redirect");
          }
          // Form the new url.
          URL redirectUrl = new URL(baseUrl, loc);
          url = redirectUrl.toString();
          // Check that the protocol of the new url is supported.
          String protocol = redirectUrl.getProtocol();
          if (!"https".equals(protocol) && !"http".equals(protocol)) {
            throw new ProtocolException("Unsupported protocol redirect: " + protocol);
          }
        } catch (final IOException ioe) {
          // Protocol and URL errors are reported as an open failure. That is not an
          // InvalidResponseCodeException, so it leaves the redirect loop in open.
          throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(),
                  ioe, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if(extraHeaders != null && extraHeaders.size() > 0) {
          for(Map.Entry<String, String> entry : extraHeaders.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
          }
        }
        // The redirected request keeps the post body, positions, key and flags of the failed
        // request.
        return super.open(new DataSpec(uriBuilder.build(),
                dataSpec.postBody,
                dataSpec.absoluteStreamPosition,
                dataSpec.position,
                dataSpec.length,
                dataSpec.key,
                dataSpec.flags));
      }
    }
    throw responseCodeException;
  }

  @Override
  public final void close() throws HttpDataSourceException {
    HttpURLConnection connection = getConnection();
    // Draining happens only when bytes remain, a connection exists and a positive drain timeout is
    // set; otherwise the base close runs directly.
    if(bytesRemaining() > 0 && connection != null && networkConfiguration.drainConnectionTimeoutMs > 0) {
      // Thread.interrupted() clears the interrupt flag; the drain continues anyway and the flag is
      // set again afterwards.
      final boolean interrupted = Thread.interrupted();
      if (interrupted) {
        Logger.debug("CustomHttpDataSource", "Trying to drain connection on interrupted thread!");
      }
      boolean done = true;
      long drainStartTime = System.currentTimeMillis();
      // An 8 KiB read buffer; the data read into it is discarded.
      byte[] drainData = new byte[8192];
      try {
        InputStream inputStream = connection.getInputStream();
        while (inputStream.read(drainData) != -1) {
          // The deadline is checked after each read, so one blocking read can run past it.
          if (System.currentTimeMillis() - drainStartTime > networkConfiguration.drainConnectionTimeoutMs) {
            done = false;
            break;
          }
        }
        if (!done) {
          Logger.info("CustomHttpDataSource", "Unable to drain the connection in time. The connection will likely not be reused! Time: " + (System.currentTimeMillis() - drainStartTime) + "ms");
        } else {
          Logger.debug("CustomHttpDataSource", "Successfully drained the open connection in " + (System.currentTimeMillis() - drainStartTime) + "ms");
        }
      } catch (IOException e) {
        // A read error ends the drain without making close fail.
        Logger.debug("CustomHttpDataSource", "Error while draining closed connection.", e);
      }
      if (interrupted) {
        // Restores the interrupt flag cleared above, so callers still see the interruption.
        Thread.currentThread().interrupt();
      }
    }
    // The base close runs whether draining finished, timed out or failed.
    super.close();
  }
}
