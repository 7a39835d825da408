/*
 * Wraps one accepted socket for a minimal HTTP exchange. The constructor reads the request line
 * and headers up to the blank line, keeps the method and request URI, and at once queues a status
 * line and fixed response headers on the buffered writer. Callers then write the HTML body through
 * getPrintWriter and finish with close, which flushes and closes the socket.
 */
package de.dfki.spin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Very simple HTTP connection handling.
 *
 */
public class HttpConnection {
    private Socket m_socket;
    private PrintWriter m_out;
    private BufferedReader m_in;
    String m_methodName;
    String m_requestUri;

    HttpConnection(Socket socket) {
        m_socket = socket;
        try {
            OutputStreamWriter ow = new OutputStreamWriter(socket.getOutputStream());
            m_out = new PrintWriter(new BufferedWriter(ow));
            m_in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // read the request header
            boolean first = true;
            while (true) {
                // Empty lines before the request line are skipped because first stays true; end of
                // stream makes line null, and the resulting exception is handled by the catch
                // below.
                String line = m_in.readLine();
                /* Ignore a first empty line */
                if (first && line.length() == 0)
                    continue;
                /* Parse the request line */
                if (first) {
                    // The request line is split at spaces into method and URI; the protocol
                    // version is not kept.
                    String[] strings = Helpers.splitString(line, " ");
                    if (strings.length > 0)
                        m_methodName = strings[0];
                    if (strings.length > 1)
                        m_requestUri = strings[1];
                }
                first = false;
                if (line.length() == 0) {
                    // A favicon request gets a 404 status and an emptied method name; every other
                    // request gets 200.
                    if (m_requestUri.equals("/favicon.ico")) {
                        m_out.println("HTTP/1.1 404 Not Found");
                        m_methodName = "";
                    } else {
                        m_out.println("HTTP/1.1 200 OK");
                    }
                    m_out.println("Date: Thu, 21 Sep 2000 12:01:10 GMT");
                    m_out.println("Server: Apache/1.3.12 (Unix) ApacheJServ/1.1.2 mod_fastcgi/2.2.6 PHP/3.0.16");
                    m_out.println("Connection: close");
                    m_out.println("Content-Type: text/html");
                    m_out.println("");
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing the header closes the socket before signalling
            // with SpinException.
            try {
                socket.close();
            } catch (Exception e2) {
            }
            throw new SpinException("HttpConnection: creation failed");
        }

        // An empty URI gets a not-found body at once, and the writer is closed, which also flushes
        // it.
        if (m_requestUri.equals("")) {
            printNotFoundMessage(m_requestUri);
            m_out.close();
        }
    }

    void printNotFoundMessage(String uri) {
        sendHtmlHeader();
        // The URI is HTML-escaped before being echoed into the page.
        m_out.println(escapeHtml(uri) + " not found");
        m_out.println("</body>");
        m_out.println("</html>");
    }

    public String getMethodName() {
        return m_methodName;
    }

    public String getRequestUri() {
        return m_requestUri;
    }

    public PrintWriter getPrintWriter() {
        return m_out;
    }

    public void close() {
        try {
            // Flushing first is needed because the writer is buffered without autoflush; otherwise
            // queued headers and body would be lost when the socket closes.
            m_out.flush();
            m_socket.close();
        } catch (Exception e) {
            throw new SpinException("HttpConnection.close() failed");
        }
    }

    void sendHtmlHeader() {
        m_out.println("<html>");
        m_out.println("<body>");
    }

    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
