/*
 * Contract for a single HTTP request: it supplies the URL, sets up the connection, parses the
 * response or maps a failure to a result, and supports cancelling and releasing.
 */
package app.config.loader;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public interface HttpRequestHandler<T> {
    String getUrl();

    void prepareConnection(HttpURLConnection connection);

    boolean isCanceled();

    T parseResponse(String filePath, HttpURLConnection connection) throws IOException, XmlPullParserException;

    T handleError(Exception exception);

    void cancel();

    void release();
}
