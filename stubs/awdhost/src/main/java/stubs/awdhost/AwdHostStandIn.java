/*
 * STAND-IN for the AWD mainframe host, which can't be had here.
 *
 * It speaks the host's view protocol on 127.0.0.1 so that the server's awdHost / awdConnection /
 * awdSocket and the view classes can be run and tried. It is written from the project's own code
 * that calls the host (awdSocket, View, ViewDTM, the ViewXXXX classes, keLoadDB, ViewLoader) and the
 * notes; it is not the real host and knows only what those callers need.
 *
 * Wire format: each message is a length prefix (binary big-endian, 4 bytes, or 2 bytes signed)
 * followed by that many payload bytes in the host charset (default US-ASCII; e.g. Cp037 for
 * EBCDIC). Many requests may be sent on one connection.
 *   request  = "VIEW" + viewName(8) + userID(8) + "000" + fixed request fields + repeat records
 *   response = 27-byte header: [0-5 fixedLen][5-10 varLen][10-13 varRecs][13-21 blanks]
 *              [21-24 "000"][24-27 blanks], then
 *              normal views: returnCode(7, blank = OK) + returnMsg(78) + fixed fields (COMPLETE_AT_27
 *              views: the complete flag first, "0" when a return code is to be checked),
 *              DTM views (DTMVxxxx): the fixed fields at once, the first one being the 'complete'
 *              flag; then varRecs repeat records of varLen each.
 *   fixedLen counts the bytes after the header up to the first repeat record.
 *   A DTM error is answered with "001" at 24-27 and the message text at 27 (at 28 for DTMV0036).
 *
 * What it answers:
 *   ACBL0035 logon   - any user with a non-blank password: blank return code, the user's fields
 *                      (status, classify, lastName=userID, firstName, group, ..., UNIT, CountryCode)
 *                      and one option record (CRNODE). Blank password: return code 0000101,
 *                      "Invalid password". ACBL0035.txt, if present, gives the fields and options.
 *   ACBL0036 logoff  - blank return code, no fields (or ACBL0036.txt).
 *   ACBL0049 data dictionary - DDRecord records (the records of ACBL0049.txt, whose fixed line
 *                      is ignored, else a small built-in set with an index field and a group),
 *                      always in pages (first half with complete=N, then the rest, continued
 *                      after continueType/continueKey).
 *   ACBL0091 entity keys - processCode LIST (key names), DNLIST (data names of a key), GET (the
 *                      value of one data name), from a small built-in table (keys DEFAULT, FOLDER).
 *   DTM job tables   - kept in memory per instance: DTMV0001 (job), DTMV0014 (job description),
 *                      DTMV0040 (tasks of a job), DTMV0041 (return-code links of a job),
 *                      DTMV0002 (task), DTMV0005 (task description), DTMV0006 (task help text);
 *                      updateType D deletes, anything else adds or replaces. They are read back by
 *                      DTMV0008 (searchType D: the job named by continueJob; otherwise the list of
 *                      jobs after continueJob), DTMV0011 (the tasks of a job, joined with the task
 *                      table, after continueTask), DTMV0035 (task names, of a job or all, after a
 *                      name), DTMV0036 (one task with its help text) and DTMV0037 (the links of a
 *                      job, always in one page). Lists of two or more records come in two pages
 *                      (first half with complete=N) so the callers' paging is exercised.
 *   any other view   - blank return code with the fixed fields and records of its data file, or,
 *                      when there is no file, a complete, empty answer: no records and blank
 *                      fields, but for the complete flag "Y" where the view's layout starts with
 *                      one (COMPLETE_AFTER_RC, COMPLETE_AT_27) and for every DTM view.
 *
 * Data files (plain text, UTF-8), re-read on every request: <dataFolder>/<VIEWNAME>.txt, e.g.
 * data/ACBL0003.txt.
 *   - optional first line "RC=<code> <message>", e.g. "RC=0000123 Work item is locked": the view
 *     is answered with that return code and message (for DTM views: a DTM error with that text);
 *   - next line: the fixed response fields exactly as they stand after the return-code area
 *     (for DTM views everything from offset 27, for most of them starting with the complete flag
 *     Y/N/blank), fixed-width, padded with spaces as the view's layout says; it may be empty;
 *   - each following non-empty line: one repeat record, fixed width; varLen is the longest line,
 *     shorter lines are padded with spaces.
 *   When a view has no records its fixed area is padded with blanks to 1024 characters, so every
 *   fixed field of the view parses as blank.
 *
 * Command line: java stubs.awdhost.AwdHostStandIn port [dataFolder] [encoding] [prefixLength] [-v]
 *   e.g. "9067 data Cp037 2". Defaults: no data folder ("-" also means none), US-ASCII, 4.
 *   -v (or -Dawdhost.verbose=true) prints one line per request to stdout.
 */
package stubs.awdhost;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AwdHostStandIn {

    /** Blank fixed area used when a view has no records, long enough for any view's fixed fields. */
    private static final int FIXED_PAD = 1024;
    private static final List<String> NONE = Collections.emptyList();
    /** Views whose first response field is the complete flag (see the ViewXXXX classes of 002_com), after the return code. */
    private static final Set<String> COMPLETE_AFTER_RC = new HashSet<String>(Arrays.asList("ACBL0002", "ACBL0003",
            "ACBL0023", "ACBL0024", "ACBL0030", "ACBL0031", "ACBL0032", "ACBL0043", "ACBL0044", "ACBL0045", "ACBL0046",
            "ACBL0047", "ACBL0048", "ACBL0067", "ACBL0090", "ACBL0093", "ACBL0094", "ACBL0099", "ACBL0130", "ACBL0145",
            "ACBL0326", "ACBL0334", "ACBL0394", "ACPG0004", "ACPG0017", "AFD004CB"));
    /** Views whose complete flag stands at offset 27, before the return code. */
    private static final Set<String> COMPLETE_AT_27 = new HashSet<String>(Arrays.asList("ACBL0070", "ACBL0075",
            "ACBL0081", "ACBL0082", "ACBL0083", "ACBL0088"));

    private final int port;
    private final File dataFolder;
    private final Charset charset;
    private final int prefixLength;
    private boolean verbose = Boolean.getBoolean("awdhost.verbose");

    private ServerSocket serverSocket;
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

    // KE job tables (what keLoadDB writes and ViewLoader reads), per instance
    private final Map<String, Task> tasks = new TreeMap<String, Task>();
    private final Map<String, Job> jobs = new TreeMap<String, Job>();

    /** A task (DTMV0002/0005/0006); fields kept at their view widths. */
    private static class Task {
        String name = pad("", 15);
        String module = pad("", 64);
        String function = pad("", 64);
        String parameters = pad("", 512);
        String host = pad("", 8);
        String template = pad("", 3);
        String description = pad("", 128);
        String help = pad("", 3000);
    }

    /** A job (DTMV0001/0014/0040/0041). */
    private static class Job {
        String name = pad("", 15);
        String defaultTask = pad("", 15);
        String description = pad("", 64);
        /** DTMV0040 task records without their trailing updateType: 1240 chars each. */
        List<String> tasks = new ArrayList<String>();
        /** links as DTMV0037 records: returnCode(6) + task(15) + nextTask(15). */
        List<String> links = new ArrayList<String>();
    }

    /** A parsed data file. */
    private static class DataFile {
        String rcCode;
        String rcMsg;
        String fixed = "";
        List<String> records = new ArrayList<String>();
    }

    public AwdHostStandIn(int port, File dataFolder, String encoding, int prefixLength) {
        this.port = port;
        this.dataFolder = dataFolder;
        this.charset = Charset.forName(encoding == null || encoding.isEmpty() ? "US-ASCII" : encoding);
        this.prefixLength = prefixLength == 2 ? 2 : 4;
    }

    public AwdHostStandIn(int port) {
        this(port, null, "US-ASCII", 4);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** The bound port once started (so port 0 gives a free port), else the configured one. */
    public int getPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : port;
    }

    /** Binds 127.0.0.1:port and serves each connection in its own daemon thread. */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "awdhost-accept-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
            clients.clear();
        }
        serverSocket = null;
    }

    private void acceptLoop() {
        ServerSocket ss = serverSocket;
        while (ss != null && !ss.isClosed()) {
            try {
                final Socket s = ss.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "awdhost-conn-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                int len;
                try {
                    len = prefixLength == 2 ? in.readShort() : in.readInt();
                } catch (EOFException e) {
                    break;
                }
                if (len < 0) {
                    break;
                }
                byte[] buf = new byte[len];
                in.readFully(buf);
                byte[] reply = answer(new String(buf, charset)).getBytes(charset);
                if (prefixLength == 2 && reply.length > Short.MAX_VALUE) {
                    System.err.println("AWD stand-in: reply of " + reply.length + " bytes is too long for a 2-byte length");
                }
                ByteArrayOutputStream bo = new ByteArrayOutputStream(reply.length + 4);
                DataOutputStream d = new DataOutputStream(bo);
                if (prefixLength == 2) {
                    d.writeShort(reply.length);
                } else {
                    d.writeInt(reply.length);
                }
                d.write(reply);
                out.write(bo.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** Answers one request payload (as text); usable without a socket. */
    public String answer(String req) {
        String resp;
        String view = "?";
        try {
            if (req.length() < 23 || !req.startsWith("VIEW")) {
                resp = headerError("Not a view request");
            } else {
                view = req.substring(4, 12).trim().toUpperCase();
                if (view.equals("ACBL0035")) {
                    resp = logon(req);
                } else if (view.equals("ACBL0049")) {
                    resp = dataDictionary(req);
                } else if (view.equals("ACBL0091")) {
                    resp = entityKeys(req);
                } else {
                    resp = view.startsWith("DTM") ? dtmView(view, req) : null;
                    if (resp == null) {
                        resp = fromFile(view);
                    }
                }
            }
        } catch (Exception e) {
            resp = headerError("Stand-in failed: " + e);
        }
        if (verbose) {
            System.out.println("AWD stand-in: " + view + " user=" + (req.length() >= 20 ? req.substring(12, 20).trim() : "")
                    + " -> " + resp.substring(0, 13) + " (" + resp.length() + " chars)");
        }
        return resp;
    }

    // ---------------------------------------------------------------------------------------
    // ACBL views

    /** ACBL0035 request: CountryCode 23(3), userID 26(8), password 34(8), newPassword 42(8). */
    private String logon(String req) throws IOException {
        String countryCode = key(req, 23, 3);
        String user = key(req, 26, 8);
        if (key(req, 34, 8).isEmpty()) {
            return normal("0000101", "Invalid password", "", NONE, 0);
        }
        DataFile f = readFile("ACBL0035");
        if (f != null) {
            if (f.rcCode != null) {
                return normal(f.rcCode, f.rcMsg, "", NONE, 0);
            }
            return normal("", "", pad(f.fixed, 189), f.records, 193);
        }
        String fixed = "A"                      // status
                + pad("USER", 20)               // classify
                + pad(user, 20)                 // lastName
                + pad("TEST", 20)               // firstName
                + pad("GROUP1", 10)             // group
                + "Y"                           // personalQueue
                + pad("5550100", 15)            // phone
                + "Y"                           // workSelect
                + pad("", 25)                   // fax
                + pad("", 50)                   // faxDept
                + pad("", 10)                   // faxList
                + "001"                         // securityLevel
                + pad("TESTUNIT", 10)           // UNIT
                + pad(countryCode.isEmpty() ? "001" : countryCode, 3);
        String option = pad("CRNODE", 20) + pad("SYSTEM", 10) + pad("", 10) + pad("01", 75) + pad("Create node", 78);
        return normal("", "", fixed, Collections.singletonList(option), 193);
    }

    /**
     * ACBL0049 request: CountryCode 23(3), type 26(1), continue 27(1), continueType 28(1),
     * continueKey 29(200). Response: complete flag, then 403-byte DDRecord records.
     */
    private String dataDictionary(String req) throws IOException {
        DataFile f = readFile("ACBL0049");
        if (f != null && f.rcCode != null) {
            return normal(f.rcCode, f.rcMsg, "", NONE, 0);
        }
        List<String> all = f != null ? f.records : defaultDictionary();
        int start = 0;
        if (ch(req, 27) == 'Y') {
            String contKey = key(req, 29, 200);
            char contType = ch(req, 28);
            start = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (key(all.get(i), 0, 4).equals(contKey) && ch(all.get(i), 97) == contType) {
                    start = i + 1;
                    break;
                }
            }
        }
        int end = pageEnd(all.size(), start, 50);
        return normal("", "", end >= all.size() ? "Y" : "N", all.subList(start, end), 403);
    }

    /**
     * ACBL0091 request: CountryCode 23(3), processCode 26(6), lastDefaultKey 32(25), lastDataName 57(4),
     * defaultKey 61(25), dataName 86(4), dataValue 90(75). Its response has the complete flag at 27,
     * the return code at 28 and the message at 35, then defaultKey, dataName, dataValue, then
     * entityDataName(25) records.
     */
    private String entityKeys(String req) {
        String code = key(req, 26, 6).toUpperCase();
        String defaultKey = key(req, 61, 25);
        String dataName = key(req, 86, 4);
        Map<String, Map<String, String>> table = entityTable();
        List<String> recs = new ArrayList<String>();
        String rc = "";
        String msg = "";
        String value = "";
        if (code.equals("LIST")) {
            recs.addAll(table.keySet());
        } else if (code.equals("DNLIST") || code.equals("GET")) {
            Map<String, String> values = table.get(defaultKey);
            if (values == null) {
                rc = "0000091";
                msg = "Entity key " + defaultKey + " not found";
            } else if (code.equals("DNLIST")) {
                recs.addAll(values.keySet());
            } else if (values.get(dataName) == null) {
                rc = "0000092";
                msg = "Data name " + dataName + " not found for " + defaultKey;
            } else {
                value = values.get(dataName);
            }
        }
        String fixed = "Y" + pad(rc, 7) + pad(msg, 78) + pad(defaultKey, 25) + pad(dataName, 4) + pad(value, 75);
        return reply(fixed, rc.isEmpty() ? recs : NONE, 25);
    }

    private static Map<String, Map<String, String>> entityTable() {
        Map<String, Map<String, String>> t = new LinkedHashMap<String, Map<String, String>>();
        Map<String, String> def = new LinkedHashMap<String, String>();
        def.put("UNIT", "TESTUNIT");
        def.put("WRKT", "TESTWORK");
        def.put("STAT", "CREATED");
        t.put("DEFAULT", def);
        Map<String, String> folder = new LinkedHashMap<String, String>();
        folder.put("UNIT", "TESTUNIT");
        t.put("FOLDER", folder);
        return t;
    }

    /** Built-in data dictionary: AWD fields, LOB fields, an index field (INX1) and a group. */
    private static List<String> defaultDictionary() {
        List<String> l = new ArrayList<String>();
        l.add(dd("UNIT", 'A', 10, 0, 1, null, 0, null, "Business Area"));
        l.add(dd("WRKT", 'A', 10, 0, 1, null, 0, null, "Work Type"));
        l.add(dd("STAT", 'A', 10, 0, 1, null, 0, null, "Status"));
        l.add(dd("QUEU", 'A', 8, 0, 1, null, 0, null, "Queue"));
        l.add(dd("POLN", 'A', 10, 0, 2, null, 0, "INX1", "Policy Number"));
        l.add(dd("AMNT", 'N', 9, 2, 2, null, 0, null, "Amount"));
        l.add(dd("BDAT", 'D', 10, 0, 2, null, 0, null, "Birth Date"));
        l.add(dd("ADDR", 'A', 30, 0, 5, null, 0, null, "Address"));
        l.add(dd("ADR1", 'A', 15, 0, 2, "ADDR", 1, null, "Address Line 1"));
        l.add(dd("ADR2", 'A', 15, 0, 2, "ADDR", 2, null, "Address Line 2"));
        return l;
    }

    /** One 403-byte ACBL0049 DDRecord. */
    private static String dd(String name, char format, int length, int decimals, int type,
            String groupName, int groupSeq, String indexName, String title) {
        return pad(name, 4) + format + num(length, 3) + num(decimals, 3)
                + pad("", 75)                               // mask
                + pad("", 10)                               // class
                + "N"                                       // required
                + type                                      // type (1 AWD, 2 LOB, 5 LOB group)
                + pad("", 4 * (33 + 8))                     // pre/post/valid/list proc + DLL
                + "N"                                       // uniqueness
                + (groupName == null ? "N" : "Y") + pad(groupName, 4) + (groupSeq > 0 ? "" + groupSeq : " ")
                + pad(name, 10) + pad(name, 10)             // name_14, name_21
                + (indexName == null ? "N" : "Y") + pad(indexName, 10)
                + pad("", 5)                                // csdFlags
                + pad(title, 20) + pad(title, 78);          // mediumName, helpText
    }

    /** Any other view: its data file, or no records and blank fields but for the complete flag. */
    private String fromFile(String view) throws IOException {
        boolean dtm = view.startsWith("DTM");
        DataFile f = readFile(view);
        if (f == null) {
            if (view.equals("ACBL0036")) {
                return normal("", "", "", NONE, 0);
            }
            return dtm || COMPLETE_AT_27.contains(view) ? reply(pad("Y", FIXED_PAD), NONE, 0)
                    : normal("", "", pad(COMPLETE_AFTER_RC.contains(view) ? "Y" : "", FIXED_PAD), NONE, 0);
        }
        // COMPLETE_AT_27: the flag before the return-code area; "0" there makes the view check the code
        String at27 = COMPLETE_AT_27.contains(view) ? (f.rcCode != null ? "0" : "Y") : "";
        if (f.rcCode != null) {
            return dtm ? dtmError(view, f.rcCode + " " + f.rcMsg) : reply(at27 + pad(f.rcCode, 7) + pad(f.rcMsg, 78), NONE, 0);
        }
        String fixed = f.records.isEmpty() ? pad(f.fixed, FIXED_PAD) : f.fixed;
        return dtm ? reply(fixed, f.records, 0) : reply(at27 + pad("", 7 + 78) + fixed, f.records, 0);
    }

    private DataFile readFile(String view) throws IOException {
        if (dataFolder == null) {
            return null;
        }
        File file = new File(dataFolder, view + ".txt");
        if (!file.isFile()) {
            return null;
        }
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        DataFile f = new DataFile();
        int i = 0;
        if (!lines.isEmpty() && lines.get(0).startsWith("RC=")) {
            String rc = lines.get(0).substring(3);
            int sp = rc.indexOf(' ');
            f.rcCode = sp < 0 ? rc : rc.substring(0, sp);
            f.rcMsg = sp < 0 ? "" : rc.substring(sp + 1).trim();
            i = 1;
        }
        if (i < lines.size()) {
            f.fixed = lines.get(i);
        }
        for (i++; i < lines.size(); i++) {
            if (!lines.get(i).isEmpty()) {
                f.records.add(lines.get(i));
            }
        }
        return f;
    }

    // ---------------------------------------------------------------------------------------
    // DTM (Knowledge Enabler) job tables

    /** Answers the DTM views that read or write the job tables; null for any other view. */
    private String dtmView(String view, String req) {
        synchronized (jobs) {
            switch (view) {
            case "DTMV0001": {  // CountryCode 23, updateType 26, name 27(15), defaultTask 42(15)
                String name = key(req, 27, 15);
                if (name.isEmpty()) {
                    return dtmError(view, "DTM0002 Job name is required");
                }
                if (ch(req, 26) == 'D') {
                    jobs.remove(name);
                    return dtmOk();
                }
                Job job = jobs.get(name);
                if (job == null || ch(req, 26) == 'A') {
                    job = new Job();
                    jobs.put(name, job);
                }
                job.name = fld(req, 27, 15);
                job.defaultTask = fld(req, 42, 15);
                return dtmOk();
            }
            case "DTMV0014": {  // CountryCode 23, updateType 26, name 27(15), description 42(64)
                Job job = jobs.get(key(req, 27, 15));
                if (job == null) {
                    return dtmError(view, "DTM0001 Job " + key(req, 27, 15) + " not found");
                }
                job.description = fld(req, 42, 64);
                return dtmOk();
            }
            case "DTMV0040": {  // updateType 23, name 24(15), continue 39, records of 1241 from 40
                Job job = jobs.get(key(req, 24, 15));
                if (job == null) {
                    return dtmError(view, "DTM0001 Job " + key(req, 24, 15) + " not found");
                }
                for (int off = 40; off + 15 <= req.length(); off += 1241) {
                    String rec = fld(req, off, 1241);
                    update(job.tasks, rec.substring(0, 1240), key(rec, 0, 15), rec.charAt(1240) == 'D', 0);
                }
                return dtmOk();
            }
            case "DTMV0041": {  // updateType 23, name 24(15), continue 39, records of 52 from 40:
                                // oldTask 0(15), name 15(15), returnCode 30(6), nextTask 36(15), updateType 51
                Job job = jobs.get(key(req, 24, 15));
                if (job == null) {
                    return dtmError(view, "DTM0001 Job " + key(req, 24, 15) + " not found");
                }
                for (int off = 40; off + 15 <= req.length(); off += 52) {
                    String rec = fld(req, off, 52);
                    String link = rec.substring(30, 36) + rec.substring(15, 30) + rec.substring(36, 51);
                    update(job.links, link, link.substring(0, 21), rec.charAt(51) == 'D', 21);
                }
                return dtmOk();
            }
            case "DTMV0002": {  // CountryCode 23, updateType 26, name 27(15), module 42(64), function 106(64),
                                // parameters 170(512), host 682(8), template 690(3)
                String name = key(req, 27, 15);
                if (name.isEmpty()) {
                    return dtmError(view, "DTM0004 Task name is required");
                }
                if (ch(req, 26) == 'D') {
                    tasks.remove(name);
                    return dtmOk();
                }
                Task task = tasks.get(name);
                if (task == null || ch(req, 26) == 'A') {
                    task = new Task();
                    tasks.put(name, task);
                }
                task.name = fld(req, 27, 15);
                task.module = fld(req, 42, 64);
                task.function = fld(req, 106, 64);
                task.parameters = fld(req, 170, 512);
                task.host = fld(req, 682, 8);
                task.template = fld(req, 690, 3);
                return dtmOk();
            }
            case "DTMV0005":    // CountryCode 23, updateType 26, name 27(15), description 42(128), filler 256
            case "DTMV0006": {  // CountryCode 23, updateType 26, name 27(15), help text 42(3000)
                Task task = tasks.get(key(req, 27, 15));
                if (task == null) {
                    return dtmError(view, "DTM0003 Task " + key(req, 27, 15) + " not found");
                }
                if (view.equals("DTMV0005")) {
                    task.description = fld(req, 42, 128);
                } else {
                    task.help = fld(req, 42, 3000);
                }
                return dtmOk();
            }
            case "DTMV0008": {  // CountryCode 23, searchType 26, continueJob 27(15); records name(15)
                                // description(64) defaultTask(15)
                if (ch(req, 26) == 'D') {
                    Job job = jobs.get(key(req, 27, 15));
                    return reply("Y", job == null ? NONE : Collections.singletonList(job.name + job.description + job.defaultTask), 94);
                }
                List<String> recs = new ArrayList<String>();
                for (Job job : jobs.values()) {
                    recs.add(job.name + job.description + job.defaultTask);
                }
                return page(recs, key(req, 27, 15), 100, 94);
            }
            case "DTMV0011": {  // CountryCode 23, searchType 26, name 27(15), continueTask 42(15)
                Job job = jobs.get(key(req, 27, 15));
                List<String> recs = new ArrayList<String>();
                if (job != null) {
                    for (String t : job.tasks) {
                        Task task = tasks.get(key(t, 0, 15));
                        if (task == null) {
                            task = new Task();
                        }
                        recs.add(t.substring(0, 15)             // name
                                + task.description + task.module + task.function + task.parameters + task.host
                                + t.substring(15, 1192)         // secutrity, experience, pre/post DLL, function, parameters
                                + t.substring(1192, 1223)       // nextType, goodTask, otherTask
                                + task.template
                                + t.substring(1223, 1240));     // goBack, saveWB, groupName
                    }
                }
                return page(recs, key(req, 42, 15), 15, 2019);
            }
            case "DTMV0035": {  // template 23(3), jobName 26(15), name 41(15); records name(15)
                List<String> recs = new ArrayList<String>();
                Job job = jobs.get(key(req, 26, 15));
                if (key(req, 26, 15).isEmpty()) {
                    for (Task task : tasks.values()) {
                        recs.add(task.name);
                    }
                } else if (job != null) {
                    for (String t : job.tasks) {
                        recs.add(t.substring(0, 15));
                    }
                }
                return page(recs, key(req, 41, 15), 100, 15);
            }
            case "DTMV0036": {  // CountryCode 23, name 26(15); fixed response, no complete flag
                Task task = tasks.get(key(req, 26, 15));
                if (task == null) {
                    return dtmError(view, "DTM0003 Task " + key(req, 26, 15) + " not found");
                }
                return reply(task.description + task.module + task.function + task.parameters + task.host
                        + task.template + task.help + pad("", 15), NONE, 0);
            }
            case "DTMV0037": {  // searchType 23, name 24(15), returnCode 39(6), continueTask 45(15)
                // all links of the job in one page: ViewLoader cannot continue this view (see report)
                Job job = jobs.get(key(req, 24, 15));
                return reply("Y", job == null ? NONE : job.links, 36);
            }
            default:
                return null;
            }
        }
    }

    /** Replaces the record with the same key (first keyLen chars, or the trimmed name), appends it, or deletes it. */
    private static void update(List<String> list, String rec, String recKey, boolean delete, int keyLen) {
        for (int i = 0; i < list.size(); i++) {
            String k = keyLen > 0 ? list.get(i).substring(0, keyLen) : key(list.get(i), 0, 15);
            if (k.equals(recKey)) {
                if (delete) {
                    list.remove(i);
                } else {
                    list.set(i, rec);
                }
                return;
            }
        }
        if (!delete) {
            list.add(rec);
        }
    }

    /** One DTM page of records after the one whose first 15 chars are continueKey. */
    private static String page(List<String> recs, String continueKey, int max, int varLen) {
        int start = 0;
        if (!continueKey.isEmpty()) {
            start = recs.size();
            for (int i = 0; i < recs.size(); i++) {
                if (key(recs.get(i), 0, 15).equals(continueKey)) {
                    start = i + 1;
                    break;
                }
            }
        }
        int end = pageEnd(recs.size(), start, max);
        return reply(end >= recs.size() ? "Y" : "N", recs.subList(start, end), varLen);
    }

    /** End of a page: half of the whole list (at least 1, at most max), so two or more records take two pages. */
    private static int pageEnd(int size, int start, int max) {
        int page = Math.max(1, Math.min(max, (size + 1) / 2));
        return Math.min(size, start + page);
    }

    // ---------------------------------------------------------------------------------------
    // Response building

    private static String header(int fixedLen, int varLen, int varRecs, String code21, String code24) {
        return num(fixedLen, 5) + num(varLen, 5) + num(varRecs, 3) + pad("", 8) + code21 + pad(code24, 3);
    }

    /** Header + fixed area + records padded to varLen (at least minVarLen, or the longest record). */
    private static String reply(String fixed, List<String> recs, int minVarLen) {
        int varLen = recs.isEmpty() ? 0 : minVarLen;
        for (String r : recs) {
            varLen = Math.max(varLen, r.length());
        }
        StringBuilder b = new StringBuilder(header(fixed.length(), varLen, recs.size(), "000", ""));
        b.append(fixed);
        for (String r : recs) {
            b.append(pad(r, varLen));
        }
        return b.toString();
    }

    /** A normal (non-DTM) view: return code and message, then the fixed fields and records. */
    private static String normal(String rc, String msg, String fixed, List<String> recs, int minVarLen) {
        return reply(pad(rc, 7) + pad(msg, 78) + fixed, recs, minVarLen);
    }

    private static String dtmOk() {
        return reply("Y", NONE, 0);
    }

    /** DTM error: code 001 at 24-27, message at 27 (ViewDTM) or at 28 (ViewDTMV0036). */
    private static String dtmError(String view, String msg) {
        String text = view.equals("DTMV0036") ? " " + msg : msg;
        return header(text.length(), 0, 0, "000", "001") + text;
    }

    /** A header-level error (code 999): the project turns it into an internal error. */
    private static String headerError(String msg) {
        return header(msg.length(), 0, 0, "999", "") + msg;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    static String pad(String s, int len) {
        StringBuilder b = new StringBuilder(s == null ? "" : s);
        while (b.length() < len) {
            b.append(' ');
        }
        return b.toString();
    }

    private static String num(int n, int len) {
        String s = Integer.toString(n);
        while (s.length() < len) {
            s = "0" + s;
        }
        return s;
    }

    /** The field at off/len, padded with spaces when the text is short. */
    private static String fld(String s, int off, int len) {
        if (off >= s.length()) {
            return pad("", len);
        }
        return pad(s.substring(off, Math.min(s.length(), off + len)), len);
    }

    private static String key(String s, int off, int len) {
        return fld(s, off, len).trim();
    }

    private static char ch(String s, int off) {
        return off < s.length() ? s.charAt(off) : ' ';
    }

    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<String>();
        boolean verbose = false;
        for (String arg : args) {
            if (arg.equals("-v")) {
                verbose = true;
            } else {
                a.add(arg);
            }
        }
        if (a.isEmpty()) {
            System.err.println("usage: java stubs.awdhost.AwdHostStandIn port [dataFolder|-] [encoding] [prefixLength 2|4] [-v]");
            System.exit(1);
        }
        int port = Integer.parseInt(a.get(0));
        File folder = a.size() > 1 && !a.get(1).equals("-") ? new File(a.get(1)) : null;
        String encoding = a.size() > 2 ? a.get(2) : "US-ASCII";
        int prefix = a.size() > 3 ? Integer.parseInt(a.get(3)) : 4;
        AwdHostStandIn host = new AwdHostStandIn(port, folder, encoding, prefix);
        if (verbose) {
            host.setVerbose(true);
        }
        host.start();
        System.out.println("AWD host stand-in on 127.0.0.1:" + host.getPort() + " (" + host.charset.name() + ", "
                + host.prefixLength + "-byte length" + (folder != null ? ", data " + folder : "") + ")");
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
