package de.dfki.spin;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpServer {
  String m_serverName;
  ServerSocket m_serverSocket;
  int m_soTimeout = 0;
  public HttpServer(String serverName) {
    m_serverName = serverName;
    try {
      // Port 0 lets the system pick a free port; getPort() reports which one was bound.
      m_serverSocket = new ServerSocket(0);
    } catch (IOException e) {
      throw new SpinException("HttpServer(): creation of a ServerSocket failed");
    }
    // A short accept timeout keeps accept() from blocking forever, so callers can poll and do
    // other work between connections.
    setTimeout(100);  // max time to wait in accept
  }
  int getPort() { return m_serverSocket.getLocalPort(); }

  /** 
   * Sets the time to wait when accepting a connection
   * @param timeout time to wait in millisecs
   */
  public void setTimeout(int timeout) {
    // Skips the socket call when the value is unchanged; because m_soTimeout starts at 0, setting
    // 0 on a fresh server does nothing.
    if (timeout != m_soTimeout) {
      m_soTimeout = timeout;
      try {
        m_serverSocket.setSoTimeout(m_soTimeout);
      } catch (Exception e) { 
        throw new SpinException("HttpServer(): setSoTimeout failed");
      }
    }
  }

  /**
   * Writes a version of an HTML page to a file, replacing <code>@1</code> by a user specified
   * server name and <code>@2</code> by the actual port number the servlet is listening to.
   * This page can be used by a web-browser as an entry point to the application
   * @param indexHtmlPage the string array for the HTML page
   * which is similar to the application's welcome page, 
   * @param targetFile file in which the generated HTML page should be stored
   */
  public void writePortHtmlPage(String[] indexHtmlPage, File targetFile) {
    // Only the first element of the page array is written; any further lines are ignored.
    PrintStream ps = Helpers.filePrintStream(targetFile);
    String tmp = Helpers.replaceInString(indexHtmlPage[0], "@1", m_serverName);
    // The port is read from the bound socket, so the page always shows the real port picked at
    // construction.
    tmp = Helpers.replaceInString(tmp,"@2",String.valueOf(m_serverSocket.getLocalPort()));
    ps.println(tmp);
    ps.close();
  }
  /**
   * Similar to writePortHtmlPage(String[], File), except a source Html-file has to be read.
   * @param htmlFile the source html file
   * @param targetFile the target html file
   */
  void writePortHtmlPage(File htmlFile, File targetFile) {
    String[] indexPage = Helpers.readHtmlFile(htmlFile.getPath());
    writePortHtmlPage(indexPage, targetFile);
  }

  /**
   * Returns null when the socket timeout expires with no client, so callers must check for null
   * and call again.
   */
  public HttpConnection accept() {
    HttpConnection hc = null;
    try {
      Socket socket = m_serverSocket.accept();
      hc = new HttpConnection(socket);
    } catch (InterruptedIOException e) {
    } catch (java.io.IOException ie) { throw new SpinException("IO Exception"); }
    return hc;
  }
  void close() {
    try {
      m_serverSocket.close();
    } catch (IOException ie) { throw new SpinException("HttpServer.close() failed"); }
  }


}
