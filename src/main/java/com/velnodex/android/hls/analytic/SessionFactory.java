package com.velnodex.android.hls.analytic;

import com.velnodex.android.hls.analytic.impl.RequestHandler;
import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.EventListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * The Class SessionFactory.
 */
public class SessionFactory implements Runnable {

    /**
     * SessionFactoryListener interface.
     */
    public interface SessionFactoryListener {

        /**
         * Callback indicating that the master playlist has been processed.
         *
         * @param sender the sessionfactory which created the callback.
         */
        void onMasterPlaylistProcessed(SessionFactory sender);
    }

    /**
     * Port on which the socket will be opened.
     */
    private final int mPort;

    /**
     * The ServerSocket on which we’ll listen for requests.
     */
    private final ServerSocket mServerSocket;

    /**
     * The ExecutorService from which threads are created for requests.
     */
    private final ExecutorService mExecutor;

    /**
     * An object to store context information for an HTTP exchange.
     */
    private final BasicHttpContext mHttpContext;

    /**
     * The HTTP service to perform response.
     */
    private final HttpService mHttpService;

    /**
     * The HTTP processor to register interceptors.
     */
    private final BasicHttpProcessor mHttpProcessor;

    /**
     * The HTTP request handler registry.
     */
    private final HttpRequestHandlerRegistry mRegistry;

    /**
     * The HTTP request handler.
     */
    private final RequestHandler mRequestHandler;

    /**
     * Whether the loop should continue running or not.
     */
    private volatile boolean mRunning = true;

    /**
     * The player Url to use.
     */
    private final String mPlayerUrl;

    /**
     * Create a new SessionFactory for the given SessionProperties.
     *
     * @param ss         the serversocket on which the session factory will listen for connections
     * @param listener   for Session creation callbacks.
     * @param properties for SessionFactory creation.
     * @param playback   for indicating the playback.
     */
    private SessionFactory(final ServerSocket ss, final EventListener<Session> listener,
                           final Session.SessionProperties properties, final Session.PlaybackMode playback) {
        mHttpContext = new BasicHttpContext();
        mHttpProcessor = new BasicHttpProcessor();
        mRegistry = new HttpRequestHandlerRegistry();

        mServerSocket = ss;
        mPlayerUrl = properties.getPrimaryUrl();
        // Taken from the bound socket so it holds the real port when 0 was requested.
        mPort = mServerSocket.getLocalPort();
        // A single worker thread services connections one at a time, so the shared mHttpContext is
        // never used by two requests at once.
        mExecutor = Executors.newSingleThreadExecutor();

        mHttpProcessor.addInterceptor(new ResponseDate());
        mHttpProcessor.addInterceptor(new ResponseServer());
        mHttpProcessor.addInterceptor(new ResponseContent());
        mHttpProcessor.addInterceptor(new ResponseConnControl());

        mHttpService = new HttpService(mHttpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());

        mRequestHandler = new RequestHandler(listener, properties, playback);
        // The "*" pattern sends every request path to the one handler.
        mRegistry.register("*", mRequestHandler);
        mHttpService.setHandlerResolver(mRegistry);

        YoLog.d(2, Constant.getLogTag(), "SessionFactory listening on port" + mPort);
    }

    /**
     * Gets a SessionFactory for Live playback.
     *
     * @param listener for Session creation callbacks.
     * @param properties for SessionFactory creation.
     * @return a SessionFactory generating LIVE sessions.
     */
    public static SessionFactory createForLiveWithThread(final EventListener<Session> listener,
                                                         final Session.SessionProperties properties) {
        if (null == listener) {
            return null;
        }

        SessionFactory factory;
        ServerSocket ss;

        try {
            // Port 0 lets the system pick a free port, read back through getLocalPort(). The
            // backlog is 50, and binding to localhost keeps the proxy reachable only from this
            // device.
            ss = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
            ss.setReuseAddress(true);
            factory = new SessionFactory(ss, listener, properties, Session.PlaybackMode.LIVE);
            new Thread(factory).start();
        } catch (Exception e) {
            YoLog.e(Constant.getLogTag(), "Failed to open ServerSocket");
            return null;
        }

        return factory;
    }

    /**
     * Gets a SessionFactory for LIVE PAUSE playback.
     *
     * @param listener for Session creation callbacks.
     * @param properties for SessionFactory creation.
     * @return a SessionFactory generating LIVE PAUSE sessions.
     */
    public static SessionFactory createForLivePauseWithThread(final EventListener<Session> listener,
                                                              final Session.SessionProperties properties) {
        if (null == listener) {
            return null;
        }

        SessionFactory factory;
        ServerSocket ss;

        try {
            ss = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
            ss.setReuseAddress(true);
            factory = new SessionFactory(ss, listener, properties, Session.PlaybackMode.LIVEPAUSE);
            new Thread(factory).start();
        } catch (Exception e) {
            YoLog.e(Constant.getLogTag(), "Failed to open ServerSocket");
            return null;
        }

        return factory;
    }


    public int getPort() {
        return this.mPort;
    }

    public String getPlayerUrl() {
        return "http://localhost:" + mPort + "/" + mPlayerUrl;
    }

    @Override
    public void run() {
        Task request;
        Socket oneSocket;

        try {
            // mRunning starts true, so a shutdown() made before this thread runs is not undone here.

            // The main loop for the SessionFactory
            while (mRunning) {
                try {
                    // Read socket for request
                    oneSocket = mServerSocket.accept();
                    request = new Task(oneSocket);
                    YoLog.d(2, Constant.getLogTag(), "accept connection on socket");

                    // Run request handler
                    mExecutor.execute(request);
                } catch (final Throwable e) {
                    // An accept or submit failure is logged and the loop goes on. After shutdown()
                    // this is the expected exception from the closed socket.
                    YoLog.e(Constant.getLogTag(), e.getMessage());
                }
            }

            // Reached only after shutdown(). Queued tasks still run, but no new ones are accepted.
            mExecutor.shutdown();
        } catch (final Throwable e) {
            YoLog.e(Constant.getLogTag(), e.getMessage());

            final StackTraceElement[] stackTrace = e.getStackTrace();

            for (final StackTraceElement element : stackTrace) {
                YoLog.e(Constant.getLogTag(), element.toString());
            }
        }
    }

    public void shutdown() {
        // Must be cleared before the socket is closed, so the loop sees false when the blocked
        // accept() fails and exits instead of retrying.
        mRunning = false;

        try {
            // Closing unblocks a thread waiting in accept(). A failure to close is ignored because
            // the factory is being abandoned either way.
            mServerSocket.close();
        } catch (final IOException e) {
        }

        YoLog.d(256, Constant.getLogTag(), "socket closed");
    }

    /**
     * The Class Task.
     * <p/>
     * Handles a single connection.
     */
    class Task implements Runnable {

        /**
         * The socket to be read from.
         */
        private final Socket mSocket;

        /**
         * Instantiates a new task.
         *
         * @param socket the socket to be read from
         */
        Task(final Socket socket) {
            this.mSocket = socket;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            DefaultHttpServerConnection httpServerConnection;

            try {
                httpServerConnection = new DefaultHttpServerConnection();
                httpServerConnection.bind(mSocket, new BasicHttpParams());

                YoLog.d(2, Constant.getLogTag(), "servicing request");

                // Handle request
                mHttpService.handleRequest(httpServerConnection, mHttpContext);

                // Only one request is handled per connection, and it is closed right after.
                httpServerConnection.shutdown();

                // Each factory serves exactly one request. Closing the server socket here makes
                // the pending accept() in the loop throw, and because mRunning is now false the
                // loop ends.
                shutdown();
            } catch (final Throwable e) {
                // The connection is closed here too, so the client is not left waiting for a reply.
                try {
                    mSocket.close();
                } catch (final IOException ignored) {
                }

                String message = e.getMessage();

                // Some throwables have no message; toString() at least gives the class name.
                if (message == null) {
                    message = e.toString();
                }

                YoLog.e(Constant.getLogTag(), message);

                final StackTraceElement[] stackTrace = e.getStackTrace();

                for (final StackTraceElement element : stackTrace) {
                    YoLog.e(Constant.getLogTag(), element.toString());
                }
            }
        }
    }
}
