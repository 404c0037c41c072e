/*
 * Stand-in for the gas company's server, which can't be had here. It listens on 127.0.0.1, reads
 * one "command,arguments" request a connection, writes one UTF-8 reply "command,fields..." and
 * closes. Its data comes from stubs/gas-data.txt; the SMS service behind command 1 is not
 * rebuilt: the code that it would text is printed. Run it after the app's build with
 * java -cp target/classes stubs/GasServer.java [port]
 */
package stubs;

import com.example.mohsen6558.gasapp.CalendarTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the data file once in the constructor into in-memory subscribers, bills and pending
 * messages, then starts a daemon thread that accepts connections one after another on the loopback
 * address, so the constructor must succeed before getPort or close mean anything. Each request is
 * dispatched in the synchronized answer method by its leading command number; unknown commands and
 * most lookups that find nothing give "0". Commands 3, 4 and 5 change subscribers' mobiles and
 * readings only in memory, and command 10 removes the messages it returns, so each is delivered
 * once. Code requests are counted per mobile per day, allowing three.
 */
public class GasServer {

    static class Sub {
        String key, name, city, lastReading, lastDate;
        Set<String> mobiles = new LinkedHashSet<>();
        List<String> readings = new ArrayList<>();
    }

    static class Bill {
        String id, key, previous, current, previousDate, currentDate, paymentId, deadline, paidDate;
        long gasPrice, fixedCharge, tax, insurance;

        long amount() {
            return gasPrice + fixedCharge + tax + insurance;
        }

        long usage() {
            return Long.parseLong(current) - Long.parseLong(previous);
        }

        boolean paid() {
            return !paidDate.equals("0");
        }
    }

    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();
    private final Map<String, Integer> codeRequests = new HashMap<>();
    private String version;
    private final ServerSocket serverSocket;

    public GasServer(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("version")) {
                version = f[1];
            } else if (f[0].equals("sub")) {
                Sub s = new Sub();
                s.key = f[1]; s.name = f[2]; s.city = f[3]; s.lastReading = f[4]; s.lastDate = f[5];
                for (String m : f[6].split(" ")) if (!m.isEmpty()) s.mobiles.add(m);
                subs.put(s.key, s);
            } else if (f[0].equals("bill")) {
                Bill b = new Bill();
                b.id = f[1]; b.key = f[2]; b.previous = f[3]; b.current = f[4];
                b.previousDate = f[5]; b.currentDate = f[6];
                b.gasPrice = Long.parseLong(f[7]); b.fixedCharge = Long.parseLong(f[8]);
                b.tax = Long.parseLong(f[9]); b.insurance = Long.parseLong(f[10]);
                b.paymentId = f[11]; b.deadline = f[12]; b.paidDate = f[13];
                bills.add(b);
            } else if (f[0].equals("message")) {
                messages.add(new String[]{f[1], f[2], f[3], f[4]});
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::serve, "GasServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                String request = readRequest(socket);
                socket.getOutputStream().write(answer(request).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** The app sends no line end and keeps its side open: take what arrives until a short pause. */
    private static String readRequest(Socket socket) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[1024];
        socket.setSoTimeout(10000);
        int n = in.read(buffer);
        socket.setSoTimeout(50);
        try {
            while (n > 0) {
                request.write(buffer, 0, n);
                n = in.read(buffer);
            }
        } catch (SocketTimeoutException endOfRequest) {
            // nothing more is coming
        }
        return request.toString(StandardCharsets.UTF_8.name());
    }

    synchronized String answer(String request) {
        String[] a = request.split(",", -1);
        String arg = a.length > 1 ? a[1] : "";
        Sub sub = subs.get(arg);
        switch (a[0]) {
            case "1": return "1," + sendCode(arg);
            case "2": {
                StringBuilder rows = new StringBuilder();
                for (Sub s : subs.values()) {
                    if (!s.mobiles.contains(arg)) continue;
                    if (rows.length() > 0) rows.append('#');
                    rows.append(s.key).append('*').append(s.name).append('*').append(s.city);
                }
                return "2," + (rows.length() == 0 ? "Empty" : rows);
            }
            case "3": {
                Sub s = a.length > 2 ? subs.get(a[2]) : null;
                if (s == null) return "3,Error";
                s.mobiles.add(arg);
                return "3," + s.name + "," + s.key + "," + s.city;
            }
            case "4":
                if (sub != null) sub.mobiles.clear();
                return "4,OK";
            case "5": {
                if (sub == null || a.length < 3) return "0";
                String status = Long.parseLong(a[2]) < Long.parseLong(sub.lastReading) ? "2" : "0";
                sub.readings.add(new CalendarTool().getIranianDate() + "*5*" + a[2] + "*" + status);
                return "5,OK";
            }
            case "6":
                if (sub == null) return "0";
                return "6," + sub.lastReading + "," + sub.lastDate
                        + (sub.readings.isEmpty() ? "" : "," + String.join("#", sub.readings));
            case "7": {
                List<String> rows = new ArrayList<>();
                for (Bill b : bills) {
                    if (b.key.equals(arg)) {
                        rows.add(b.currentDate + "*" + b.usage() + "*" + b.amount() + "*" + b.id + "*" + (b.paid() ? 1 : 0));
                    }
                }
                return rows.isEmpty() ? "0" : "7," + String.join("#", rows);
            }
            case "8":
                for (Bill b : bills) {
                    if (b.id.equals(arg)) return "8," + billFields(b);
                }
                return "0";
            case "9": return "9," + version;
            case "10": {
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < messages.size(); i++) {
                    String[] m = messages.get(i);
                    if (m[0].equals(arg)) {
                        rows.add(m[1] + "*" + m[2] + "*" + m[3]);
                        messages.remove(i--);
                    }
                }
                return rows.isEmpty() ? "0" : "10," + String.join("#", rows);
            }
            case "11": {
                if (sub == null) return "0";
                long debt = 0;
                Bill newest = null;
                for (Bill b : bills) {
                    if (!b.key.equals(arg) || b.paid()) continue;
                    debt += b.amount();
                    if (newest == null || b.currentDate.compareTo(newest.currentDate) > 0) newest = b;
                }
                String today = new CalendarTool().getIranianDate();
                return "11," + debt + "*" + today + "*" + (newest == null ? "-*-" : newest.id + "*" + newest.paymentId);
            }
            default: return "0";
        }
    }

    private String sendCode(String mobile) {
        if (!mobile.matches("09\\d{9}")) return "Error";
        String today = mobile + "@" + new CalendarTool().getIranianDate();
        int asked = codeRequests.getOrDefault(today, 0);
        if (asked >= 3) return "MaxTry";
        codeRequests.put(today, asked + 1);
        System.out.println("SMS to " + mobile + ": confirmation code " + confirmationCode(mobile));
        return "Sent";
    }

    /** The digit sum of the number times its last digit times 1000, or 6558 when that is 0. */
    static int confirmationCode(String mobile) {
        int sum = 0;
        for (char c : mobile.toCharArray()) sum += c - '0';
        int code = sum * (mobile.charAt(mobile.length() - 1) - '0') * 1000;
        return code == 0 ? 6558 : code;
    }

    /** The 29 fields of a bill in the order that the app reads them; what is not held is 0. */
    private static String billFields(Bill b) {
        String[] f = new String[29];
        java.util.Arrays.fill(f, "0");
        f[0] = b.previous;
        f[1] = b.current;
        f[2] = b.previousDate;
        f[3] = b.currentDate;
        f[4] = String.valueOf(b.usage());
        f[5] = String.valueOf(b.gasPrice);
        f[6] = String.valueOf(b.fixedCharge);
        f[7] = String.valueOf(b.tax);
        f[11] = String.format(java.util.Locale.US, "%,d", b.amount()).replace(',', '$');
        f[12] = b.deadline;
        f[16] = b.id;
        f[17] = b.paymentId;
        f[18] = String.valueOf(b.insurance);
        f[27] = b.paid() ? "1" : "0";
        f[28] = b.paidDate;
        return String.join("*", f);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3320;
        GasServer server = new GasServer(Paths.get("stubs", "gas-data.txt"), port);
        System.out.println("Gas server stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
