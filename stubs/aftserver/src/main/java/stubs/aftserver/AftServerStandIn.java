/*
 * STAND-IN for the AFT server (the AWD Image Server's file transfer), which can't be had here.
 *
 * It keeps the files under a folder it is given and speaks the AFT protocol on 127.0.0.1 so that
 * the AFT client of 005_aft (AFTClient, AFTDataProcessor, AFTGet, AFTPut) and its users (the
 * image server, PSOpticalRetriever, the _CS tasks, the JCA adapter) can be run and tried. It is
 * written from those callers; it is not the real server and knows only what they use.
 *
 * Control connection (the port given): every message is a 4-byte big-endian length and that many
 * ASCII bytes. A command is "NAME arg ...", a reply "<rc> text" with rc 0 (done), 1 (no success),
 * 2 (file not found), 3 (path not found), 5 (access denied), 23 (CRC error), 24 (bad length) or
 * 80 (file exists). An empty message (the client's no-op) gets no reply.
 *   LOGIN user password            any non-blank user; the file commands below need a login
 *   REQUESTSHAREDPASSIVEDATALINK ip "0 <data port> <luid>": the client connects to the data port
 *                                  and sends the 8-byte luid; that connection is the session's
 *                                  data link for the following transfers
 *   RETRIEVE path                  "0", then on the data link: length (4 bytes) and the file; the
 *                                  client answers with an empty message; then "0" on control
 *   BLOCKRETRIEVE path pos len     as RETRIEVE for len bytes from pos (fewer at the end of the
 *                                  file); len 0 sends only the file's length
 *   STOREWITHCRC path              "0" (80 if the file exists), then the client sends on the data
 *                                  link: length (4 bytes), the data and, if not empty, the CRC-32
 *                                  of the data as decimal text in a message; the server answers
 *                                  on the data link with an empty message and on control with
 *                                  "0" (stored) or "23" (CRC mismatch, nothing stored)
 *   DELETE path                    removes the file
 *   ABORT                          drops the data link
 *   LOGOUT                         ends the login
 * Paths are taken relative to the folder ('\' counts as '/', leading slashes are dropped); a path
 * that leads outside the folder is refused with 5. Missing folders are made when storing.
 *
 * Command line: java stubs.aftserver.AftServerStandIn port folder [-v]
 *   -v prints one line per command to stdout.
 */
package stubs.aftserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class AftServerStandIn {

    private static final long LINK_WAIT_MS = 30000;
    /** BLOCKRETRIEVE arguments: path, position, length */
    private static final Pattern BLOCK = Pattern.compile("(.+?)\\s+(\\d+)\\s+(\\d+)");

    private final int port;
    private final File folder;
    private boolean verbose;

    private ServerSocket control;
    private ServerSocket data;
    private int lastLuid;
    /** data links that have sent their luid and wait for their session to take them */
    private final Map<String, Socket> links = new HashMap<String, Socket>();
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());

    /** port 0 takes a free port (see getPort); the folder is made if missing */
    public AftServerStandIn(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** the bound control port once started, else the configured one */
    public int getPort() {
        return control != null ? control.getLocalPort() : port;
    }

    public synchronized void start() throws IOException {
        if (control != null) {
            return;
        }
        folder.mkdirs();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        control = new ServerSocket(port, 50, local);
        data = new ServerSocket(0, 50, local);
        final ServerSocket c = control, d = data;
        daemon("aft-control-" + getPort(), () -> {
            while (true) {
                Socket s = accept(c);
                if (s == null) {
                    return;
                }
                daemon("aft-session-" + s.getPort(), () -> new Session(s).run());
            }
        });
        daemon("aft-data-" + d.getLocalPort(), () -> {
            while (true) {
                Socket s = accept(d);
                if (s == null) {
                    return;
                }
                daemon("aft-link-" + s.getPort(), () -> register(s));
            }
        });
    }

    public synchronized void stop() {
        if (control == null) {
            return;
        }
        close(control);
        close(data);
        List<Socket> open;
        synchronized (sockets) {
            open = new ArrayList<Socket>(sockets);
        }
        for (Socket s : open) {
            close(s);
        }
        control = null;
        data = null;
    }

    private Socket accept(ServerSocket ss) {
        try {
            Socket s = ss.accept();
            sockets.add(s);
            return s;
        } catch (IOException e) {
            return null; // closed by stop()
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
        if (c instanceof Socket) {
            sockets.remove(c);
        }
    }

    /** reads the 8-byte luid a new data link sends first and hands the link to its session */
    private void register(Socket s) {
        try {
            byte[] luid = new byte[8];
            new DataInputStream(s.getInputStream()).readFully(luid);
            synchronized (links) {
                links.put(new String(luid, StandardCharsets.ISO_8859_1), s);
                links.notifyAll();
            }
        } catch (IOException e) {
            close(s);
        }
    }

    private Socket takeLink(String luid) throws InterruptedException {
        long end = System.currentTimeMillis() + LINK_WAIT_MS;
        synchronized (links) {
            while (!links.containsKey(luid) && System.currentTimeMillis() < end) {
                links.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return links.remove(luid);
        }
    }

    /** the file a client path names, or null if it leads outside the folder */
    private File resolve(String path) throws IOException {
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        File root = folder.getCanonicalFile();
        File f = new File(root, p).getCanonicalFile();
        return f.toPath().startsWith(root.toPath()) && !f.equals(root) ? f : null;
    }

    /** one control connection */
    private class Session {
        private final Socket socket;
        private DataInputStream in;
        private DataOutputStream out;
        private String user;
        private String luid;
        private Socket link;
        private DataInputStream linkIn;
        private DataOutputStream linkOut;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                while (true) {
                    String msg = new String(receive(in), StandardCharsets.ISO_8859_1).trim();
                    if (!msg.isEmpty()) {
                        String reply = command(msg);
                        if (verbose) {
                            System.out.println("AFT stand-in: " + (msg.startsWith("LOGIN ") ? "LOGIN" : msg) + " -> " + reply);
                        }
                        send(out, reply);
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                dropLink();
                close(socket);
            }
        }

        private String command(String msg) throws IOException {
            String[] t = msg.split("\\s+");
            String name = t[0].toUpperCase();
            String arg = msg.substring(t[0].length()).trim();
            if (name.equals("LOGIN")) {
                if (t.length < 2) {
                    return "5 A user id is required";
                }
                user = t[1];
                return "0 User " + user + " logged in";
            } else if (name.equals("LOGOUT")) {
                user = null;
                return "0 Logged out";
            } else if (name.equals("ABORT")) {
                dropLink();
                return "0 Aborted";
            } else if (user == null) {
                return "5 Not logged in";
            } else if (name.equals("REQUESTSHAREDPASSIVEDATALINK")) {
                dropLink();
                synchronized (AftServerStandIn.this) {
                    luid = String.format("L%07d", ++lastLuid);
                    return "0 " + data.getLocalPort() + " " + luid;
                }
            } else if (name.equals("RETRIEVE")) {
                return retrieve(arg, -1, 0);
            } else if (name.equals("BLOCKRETRIEVE") && BLOCK.matcher(arg).matches()) {
                Matcher m = BLOCK.matcher(arg);
                m.matches();
                return retrieve(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            } else if (name.equals("STOREWITHCRC")) {
                return store(arg);
            } else if (name.equals("DELETE")) {
                File f = resolve(arg);
                if (f == null) {
                    return "5 Access denied " + arg;
                }
                if (!f.isFile()) {
                    return "2 File not found " + arg;
                }
                return f.delete() ? "0 Deleted " + arg : "5 Could not delete " + arg;
            }
            return "1 Unknown command " + name;
        }

        /** whole file (position < 0) or a block of it */
        private String retrieve(String path, int position, int length) throws IOException {
            File f = resolve(path);
            if (f == null) {
                return "5 Access denied " + path;
            }
            if (!f.isFile()) {
                return "2 File not found " + path;
            }
            if (!haveLink()) {
                return "1 No data link";
            }
            byte[] content = Files.readAllBytes(f.toPath());
            send(out, "0 Sending " + path);
            if (position < 0) {
                linkOut.writeInt(content.length);
                linkOut.write(content);
            } else if (length == 0) {
                linkOut.writeInt(content.length);
            } else {
                int from = Math.min(Math.max(position, 0), content.length);
                int count = Math.min(length, content.length - from);
                linkOut.writeInt(count);
                linkOut.write(content, from, count);
            }
            linkOut.flush();
            receive(linkIn); // the client's no-op
            return "0 Transfer complete";
        }

        private String store(String path) throws IOException {
            File f = resolve(path);
            if (f == null) {
                return "5 Access denied " + path;
            }
            if (f.exists()) {
                return "80 File exists " + path;
            }
            File dir = f.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return "3 Path not found " + path;
            }
            if (!haveLink()) {
                return "1 No data link";
            }
            send(out, "0 Ready to receive " + path);
            int size = linkIn.readInt();
            if (size < 0) {
                send(linkOut, "");
                return "24 Bad length " + size;
            }
            byte[] content = new byte[size];
            linkIn.readFully(content);
            if (size > 0) {
                String crcText = new String(receive(linkIn), StandardCharsets.ISO_8859_1).trim();
                CRC32 crc = new CRC32();
                crc.update(content);
                if (!crcText.equals(String.valueOf(crc.getValue()))) {
                    send(linkOut, "");
                    return "23 CRC error: received " + crcText + ", computed " + crc.getValue();
                }
            }
            Files.write(f.toPath(), content);
            send(linkOut, "");
            return "0 Stored " + path + " (" + size + " bytes)";
        }

        private boolean haveLink() throws IOException {
            if (link == null && luid != null) {
                try {
                    link = takeLink(luid);
                } catch (InterruptedException e) {
                    return false;
                }
                if (link != null) {
                    linkIn = new DataInputStream(new BufferedInputStream(link.getInputStream()));
                    linkOut = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()));
                }
            }
            return link != null;
        }

        private void dropLink() {
            if (link != null) {
                close(link);
            } else if (luid != null) {
                synchronized (links) {
                    close(links.remove(luid));
                }
            }
            link = null;
            luid = null;
        }
    }

    private static byte[] receive(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Invalid message length " + len);
        }
        byte[] b = new byte[len];
        in.readFully(b);
        return b;
    }

    private static void send(DataOutputStream out, String msg) throws IOException {
        byte[] b = msg.getBytes(StandardCharsets.ISO_8859_1);
        out.writeInt(b.length);
        out.write(b);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        boolean verbose = args.length > 2 && args[2].equals("-v");
        if (args.length < 2) {
            System.err.println("usage: java stubs.aftserver.AftServerStandIn port folder [-v]");
            System.exit(1);
        }
        AftServerStandIn server = new AftServerStandIn(Integer.parseInt(args[0]), new File(args[1]));
        server.setVerbose(verbose);
        server.start();
        System.out.println("AFT server stand-in on 127.0.0.1:" + server.getPort() + " (data link port "
                + server.data.getLocalPort() + ", files under " + new File(args[1]).getAbsolutePath() + ")");
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
