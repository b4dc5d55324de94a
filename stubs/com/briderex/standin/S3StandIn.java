// Stand-in for S3 and the remote currency file (servers that can't be had): a small HTTP server on
// 127.0.0.1 keeping objects as files in a folder, and a URL stream handler that sends the hosts the
// code names (s3.amazonaws.com, path-style, and downloads.example) to it. The code's addresses stay
// as they are. A run or test calls start(folder) and, when done, stop().
package com.briderex.standin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class S3StandIn
{
    /**
     * The live server's port. URL.setURLStreamHandlerFactory can be called once per JVM, and
     * Robolectric loads this class once per sandbox, so the router installed first reads the port
     * from here on every connection.
     */
    private static final String PORT_PROPERTY = "com.briderex.standin.S3StandIn.port";
    private static final List<String> ROUTED_HOSTS = Arrays.asList("s3.amazonaws.com", "downloads.example");
    private static final DateTimeFormatter HTTP_DATE =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private static ServerSocket sServer;

    private S3StandIn()
    {
    }

    /**
     * Serves folder (path-style: /bucket/key is folder/bucket/key, /sp_currency.txt is
     * folder/sp_currency.txt) and routes the code's hosts to it.
     */
    public static synchronized void start(final File folder) throws IOException
    {
        stop();
        folder.mkdirs();
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread("S3StandIn")
        {
            @Override
            public void run()
            {
                while (!server.isClosed())
                {
                    try (Socket socket = server.accept())
                    {
                        serve(socket, folder);
                    }
                    catch (Exception e)
                    {
                        // A dropped or malformed connection, or the server closed by stop()
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        sServer = server;
        System.setProperty(PORT_PROPERTY, Integer.toString(server.getLocalPort()));
        route();
    }

    /** Stops the server; the code's hosts go back to the JDK's own handlers. */
    public static synchronized void stop() throws IOException
    {
        if (sServer != null)
        {
            System.clearProperty(PORT_PROPERTY);
            sServer.close();
            sServer = null;
        }
    }

    /**
     * Answers one request and closes. (The JDK's HttpServer recases header names, "ETag" to "Etag",
     * and the AWS SDK reads them case-sensitively, so the answer is written here as S3 spells it.)
     */
    private static void serve(Socket socket, File folder) throws IOException
    {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = readLine(in).split(" ");
        String method = request[0];
        String path = URI.create(request[1]).getPath();
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
        {
            int colon = line.indexOf(':');
            if (line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
            {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }

        File file = new File(folder, path);
        String status;
        StringBuilder headers = new StringBuilder();
        byte[] body;
        if (method.equals("PUT"))
        {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), in.readNBytes(length));
            status = "200 OK";
            headers.append("ETag: ").append(etag(file)).append("\r\n");
            body = new byte[0];
        }
        else if (!file.isFile())
        {
            int slash = path.indexOf('/', 1);
            String key = path.substring(slash < 0 ? 1 : slash + 1);
            status = "404 Not Found";
            headers.append("Content-Type: application/xml\r\n");
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>")
                .getBytes(StandardCharsets.UTF_8);
        }
        else
        {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            status = "200 OK";
            headers.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n");
            headers.append("Last-Modified: ").append(HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())))
                .append("\r\n");
            headers.append("ETag: ").append(etag(file)).append("\r\n");
            body = Files.readAllBytes(file.toPath());
        }

        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // A HEAD answer names the length and sends no body
        if (!method.equals("HEAD"))
        {
            out.write(body);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read())
        {
            if (c != '\r')
            {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** The file's quoted hex MD5, as S3 answers it. */
    private static String etag(File file) throws IOException
    {
        try
        {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : md5)
            {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void route() throws IOException
    {
        // URLs made before the factory is set carry the JDK's own handlers, and a URL made against
        // one of them as its context inherits its handler.
        final URL http = new URL("http://127.0.0.1/");
        final URL https = new URL("https://127.0.0.1/");
        try
        {
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new Router(http, http)
                : protocol.equals("https") ? new Router(https, http) : null);
        }
        catch (Error e)
        {
            // Already set, by this class in an earlier class loader: its router reads the same port.
        }
    }

    /** Sends the routed hosts to the server and every other host to the JDK's own handler. */
    private static final class Router extends URLStreamHandler
    {
        private final URL mOwn;
        private final URL mDirect;

        Router(URL own, URL direct)
        {
            mOwn = own;
            mDirect = direct;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException
        {
            String port = System.getProperty(PORT_PROPERTY);
            if (port != null && ROUTED_HOSTS.contains(url.getHost()))
            {
                return new URL(mDirect, "http://127.0.0.1:" + port + url.getFile()).openConnection();
            }
            return new URL(mOwn, url.toExternalForm()).openConnection();
        }

        @Override
        protected int getDefaultPort()
        {
            return mOwn.getDefaultPort();
        }
    }
}
