/*
 * Stand-in for the shop backend, for running and testing the app here.
 *
 * A small HTTP server that answers the calls listed in ../shared/api.md from its own state. The
 * state (accounts, catalogue, history) is loaded from stubs/shop/seed.json (or the file named by
 * the system property "shop.seed") at start and on reset(); every call then works on that state.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Request parsing and response writing run in parallel on the pool, but all shared state is read
 * and changed only inside the synchronized handle() and reset(), so requests act on it one at a
 * time.
 */
public class ShopServer {

    /**
     * Rows per page in every listing built by page().
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Used both to write timestamps and to parse expired_date back in transactionDetails, so a
     * pending transaction, including one in the seed, must store its expiry in exactly this
     * pattern.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    /**
     * Returned as a failure to any signed-in call whose username and token pair does not match.
     */
    private static final String SESSION_ENDED = "Sesi berakhir, silakan login kembali";
    private static final String NOT_VERIFIED = "Akun anda belum verifikasi, silakan verifikasi terlebih dahulu";

    /** Transaction status code to {payment status, refill status}. */
    private static final Map<String, String[]> STATUS = new HashMap<>();

    static {
        // These five codes are the only ones transactionDetails can describe; for a row with any
        // other code STATUS.get gives null, and the request ends in a 500.
        STATUS.put("PROSES", new String[] {"Sukses", "Proses"});
        STATUS.put("SUKSES", new String[] {"Sukses", "Sukses"});
        STATUS.put("TERTUNDA", new String[] {"Pending", "Menunggu"});
        STATUS.put("BATAL", new String[] {"Batal", "Batal"});
        STATUS.put("GAGAL", new String[] {"Refund", "Gagal"});
    }

    /**
     * Calls that need a matching auth_username and auth_token; a name that is neither here nor one
     * of the four public calls gets a 404. Every name here except update-security has its own case
     * in handle(), and update-security is reached through the default branch.
     */
    private static final Set<String> SIGNED_IN = new HashSet<>(Arrays.asList(
            "account", "get-products", "get-vouchers", "get-order-payments", "get-validators", "order",
            "transactions", "transaction-details", "cancel-transaction", "send-testimonial",
            "history-deposit", "get-deposit-terms", "deposit", "history-balance", "get-notifications",
            "notifications-mark-read", "change-password", "change-pin", "update-profile",
            "update-security"));

    private final HttpServer server;
    private final ExecutorService pool;
    private final String baseUrl;

    /**
     * Replaced as a whole by reset(); handlers change these JSON objects in place, so every order,
     * edit or notification lasts until the next reset.
     */
    private JSONArray accounts;
    private JSONArray products;
    private JSONArray providers;
    private JSONArray vouchers;
    private JSONArray orderPayments;
    private JSONArray validators;
    private JSONArray banners;
    private JSONObject depositTerms;
    private JSONArray transactions;
    private JSONArray deposits;
    private JSONArray balanceHistory;
    private JSONArray notifications;
    private JSONArray testimonials;
    /**
     * Username to every token accepted for it: the seed token plus each token issued by login,
     * none of which expire before reset().
     */
    private final Map<String, Set<String>> tokens = new HashMap<>();

    private ShopServer(int port) throws IOException {
        // Binds to the loopback address only; port 0 lets the system pick a free port, and a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        // A single context catches every path, and handle() does all routing.
        server.createContext("/", this::serve);
        // Read from the bound address, so with port 0 it holds the port that was actually chosen.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static ShopServer start(int port) throws IOException {
        ShopServer shop = new ShopServer(port);
        // State is loaded before the server accepts requests, so no call ever sees null arrays; an
        // unreadable seed throws here and the server is never started.
        shop.reset();
        shop.server.start();
        return shop;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public synchronized void reset() {
        try {
            // The seed path is read again on every reset, so changing the property between resets
            // switches the seed.
            String path = System.getProperty("shop.seed", "stubs/shop/seed.json");
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            accounts = seed.getJSONArray("accounts");
            products = seed.getJSONArray("products");
            providers = seed.getJSONArray("providers");
            vouchers = seed.getJSONArray("vouchers");
            orderPayments = seed.getJSONArray("order_payments");
            validators = seed.getJSONArray("validators");
            banners = seed.getJSONArray("banners");
            depositTerms = seed.getJSONObject("deposit_terms");
            transactions = seed.getJSONArray("transactions");
            deposits = seed.getJSONArray("deposits");
            balanceHistory = seed.getJSONArray("balance_history");
            notifications = seed.getJSONArray("notifications");
            testimonials = seed.getJSONArray("testimonials");
            // Tokens are rebuilt from the seed, so every token issued by login stops working after
            // a reset.
            tokens.clear();
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                tokens.put(account.getString("username"), new HashSet<>(Arrays.asList(account.getString("token"))));
            }
        } catch (IOException | JSONException e) {
            // A missing file, bad JSON or a missing top-level key all end here as one unchecked
            // error.
            throw new IllegalStateException("cannot load the shop seed: " + e.getMessage(), e);
        }
    }

    public void stop() {
        // Stops at once without waiting for open exchanges, then interrupts the worker threads.
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        // The first argument is the port, for example 8080; without one the port is 0, meaning any
        // free port, and a non-numeric argument throws.
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop stand-in listening at " + shop.baseUrl());
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // The query and the body fill one map, with the body parsed second, so a body field
            // replaces a query field of the same name.
            Map<String, String> form = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
            }
            JSONObject answer = handle(exchange.getRequestURI().getPath(), form);
            if (answer == null) {
                // A null answer means an unknown path or call, sent as a 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // The length is the UTF-8 byte count, which is larger than the character count when a
            // message holds non-ASCII text.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (JSONException | RuntimeException e) {
            // Any handler failure, such as a missing seed key, a non-numeric price or a bad
            // percent escape, becomes a 500 with no body; the exchange is always closed.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * A piece without '=' becomes a key with an empty value ("a=1&b" gives a=1 and b=""), a
     * repeated key keeps its last value, and URLDecoder turns '+' into a space.
     */
    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject handle(String path, Map<String, String> f) throws JSONException {
        // /cron lies outside /api/main/ and needs no sign-in.
        if (path.equals("/cron")) {
            return cron();
        }
        if (!path.startsWith("/api/main/")) {
            return null;
        }
        // "/api/main/" on its own leaves an empty name, which matches nothing and gets a 404.
        String name = path.substring("/api/main/".length());
        switch (name) {
            case "login":
                return login(f);
            case "forgot-password":
                return forgotPassword(f);
            case "get-banners":
                return results(withAbsolute(banners, "image", "link"));
            case "testimonials":
                return testimonialList(f);
            default:
                break;
        }
        // Public calls are handled before this point, so only the names in SIGNED_IN go through
        // the token check.
        if (!SIGNED_IN.contains(name)) {
            return null;
        }
        JSONObject account = signedIn(f);
        if (account == null) {
            JSONObject answer = fail(SESSION_ENDED);
            // Order and deposit answers also carry status false, the same shape the app gets from
            // their other refusals.
            if (name.equals("order") || name.equals("deposit")) {
                answer.put("status", false);
            }
            return answer;
        }
        switch (name) {
            case "account":
                return accountInfo(account);
            case "get-products":
                return productList();
            case "get-vouchers":
                return voucherList();
            case "get-order-payments":
                return orderPaymentList();
            case "get-validators":
                return results(validators);
            case "order":
                return order(account, f);
            case "transactions":
                return transactionList(account, f);
            case "transaction-details":
                return transactionDetails(account, f);
            case "cancel-transaction":
                return cancelTransaction(account, f);
            case "send-testimonial":
                return sendTestimonial(account, f);
            case "history-deposit":
                return depositHistory(account, f);
            case "get-deposit-terms":
                return results(depositTerms);
            case "deposit":
                return deposit(account, f);
            case "history-balance":
                return balanceHistoryList(account, f);
            case "get-notifications":
                return notificationList(account, f);
            case "notifications-mark-read":
                return markRead(account, f);
            case "change-password":
                return changePassword(account, f);
            case "change-pin":
                return changePin(account, f);
            case "update-profile":
                return updateProfile(account, f);
            // Only update-security arrives here; a name added to SIGNED_IN without its own case
            // would be handled as update-security too.
            default:
                return updateSecurity(account, f);
        }
    }

    // ---- sign-in and account ----

    private JSONObject signedIn(Map<String, String> f) throws JSONException {
        // Missing fields read as "", which has no token set, so a call without credentials fails
        // here.
        Set<String> valid = tokens.get(field(f, "auth_username"));
        if (valid == null || !valid.contains(field(f, "auth_token"))) {
            return null;
        }
        return find(accounts, "username", field(f, "auth_username"));
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        // The username is trimmed but the password is not, so a password with a trailing space
        // does not match.
        JSONObject account = find(accounts, "username", field(f, "username").trim());
        if (account == null || !account.getString("password").equals(field(f, "password"))) {
            return fail("Username atau kata sandi salah");
        }
        // A new 32-character hex token is added on each login, and earlier tokens for the account
        // stay valid; the set always exists because reset() creates one for every seed account and
        // no account is ever added.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.get(account.getString("username")).add(token);
        JSONObject user = new JSONObject()
                .put("username", account.getString("username"))
                .put("token", token)
                .put("name", account.getString("name"));
        return ok("Login berhasil").put("results", user);
    }

    private JSONObject forgotPassword(Map<String, String> f) throws JSONException {
        String email = field(f, "email").trim();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            // Matching ignores case, and an empty email never matches even when an account's email
            // is empty; no mail is sent, only the message is returned.
            if (!email.isEmpty() && account.getString("email").equalsIgnoreCase(email)) {
                return ok("Tautan atur ulang kata sandi telah dikirim ke " + account.getString("email"));
            }
        }
        return fail("Email tidak terdaftar");
    }

    private JSONObject accountInfo(JSONObject account) throws JSONException {
        JSONObject info = pick(account, "username", "name", "email", "phone", "gender", "address", "status", "data");
        // For example, a balance of 150000 is shown as "Rp 150.000".
        info.put("balance_str", rupiah(account.getInt("balance")));
        return new JSONObject().put("success", true).put("results", info);
    }

    private JSONObject changePassword(JSONObject account, Map<String, String> f) throws JSONException {
        // The current password is checked before the new one's length, and tokens issued earlier
        // stay valid after a change.
        if (!account.getString("password").equals(field(f, "current_password"))) {
            return fail("Kata sandi saat ini salah");
        }
        String password = field(f, "new_password");
        if (password.length() < 6) {
            return fail("Kata sandi baru minimal 6 karakter");
        }
        account.put("password", password);
        return ok("Kata sandi berhasil diubah");
    }

    private JSONObject changePin(JSONObject account, Map<String, String> f) throws JSONException {
        String pin = field(f, "pin_sms");
        // Exactly four ASCII digits: "0123" is accepted, while "123" and "12345" are refused.
        if (!pin.matches("[0-9]{4}")) {
            return fail("PIN harus 4 angka");
        }
        account.put("pin", pin);
        return ok("PIN transaksi berhasil diubah");
    }

    private JSONObject updateProfile(JSONObject account, Map<String, String> f) throws JSONException {
        String name = field(f, "nama").trim();
        String gender = field(f, "jenis_kelamin");
        String address = field(f, "alamat").trim();
        String phone = field(f, "nomor_hp").trim();
        // Name, address and phone are checked after trimming, so a value of only spaces counts as
        // empty.
        if (name.isEmpty() || address.isEmpty() || phone.isEmpty()) {
            return fail("Nama, alamat dan nomor HP wajib diisi");
        }
        if (!gender.equals("male") && !gender.equals("female")) {
            return fail("Jenis kelamin tidak valid");
        }
        // The app sends male or female, but the account stores the Indonesian label that account
        // calls return.
        account.put("name", name)
                .put("gender", gender.equals("male") ? "Laki-laki" : "Perempuan")
                .put("address", address)
                .put("phone", phone);
        return ok("Profil berhasil diperbarui");
    }

    private JSONObject updateSecurity(JSONObject account, Map<String, String> f) throws JSONException {
        String otp = field(f, "otp");
        // The otp choice must be one of three values, while the two flags only become true for "1"
        // and "yes"; any other value, including a missing field, stores false.
        if (!Arrays.asList("email", "sms", "none").contains(otp)) {
            return fail("Pilihan OTP tidak valid");
        }
        // The account must already hold a "data" object, otherwise the call ends in a 500.
        account.getJSONObject("data")
                .put("otp", otp)
                .put("login_notify", field(f, "login_notify").equals("1"))
                .put("order_verify_password", field(f, "password_verify").equals("yes"));
        return ok("Pengaturan keamanan berhasil disimpan");
    }

    // ---- catalogue ----

    private JSONObject productList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // Image paths starting with "/" are turned into full addresses on this server, and
            // other values pass through unchanged.
            list.put(pick(product, "id", "nama").put("image", absolute(product.getString("image"))));
        }
        return results(list);
    }

    private JSONObject voucherList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject voucher = vouchers.getJSONObject(i);
            // Every voucher's produk and provider must name existing rows, otherwise pick gets
            // null and the listing ends in a 500.
            JSONObject product = productOf(voucher);
            list.put(pick(voucher, "id", "nominal", "harga", "keterangan")
                    .put("produk", pick(product, "id", "labels"))
                    .put("provider", pick(providerOf(voucher), "id", "nama")));
        }
        return results(list);
    }

    private JSONObject orderPaymentList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < orderPayments.length(); i++) {
            // Disabled methods stay in the list with their flag, and order() refuses them.
            list.put(pick(orderPayments.getJSONObject(i), "id", "nama", "disabled"));
        }
        return results(list);
    }

    // ---- orders and transactions ----

    private JSONObject order(JSONObject account, Map<String, String> f) throws JSONException {
        // An unverified account fails with success false, while every later check uses refuse(),
        // which returns success true with status false. Nothing is stored until all checks pass.
        if (!verified(account)) {
            return fail(NOT_VERIFIED).put("status", false);
        }
        JSONObject voucher = find(vouchers, "id", field(f, "voucher_id"));
        if (voucher == null) {
            return refuse("Voucher tidak ditemukan");
        }
        String phone = field(f, "phone").trim();
        if (phone.isEmpty()) {
            return refuse("Nomor tujuan wajib diisi");
        }
        JSONObject labels = productOf(voucher).getJSONObject("labels");
        // The customer id is only read, and only required, when the product's labels define
        // id_plgn; otherwise "" is stored even when one was sent.
        String customerId = labels.has("id_plgn") ? field(f, "id_plgn").trim() : "";
        if (labels.has("id_plgn") && customerId.isEmpty()) {
            // The label text itself names the missing field in the message.
            return refuse(labels.getString("id_plgn") + " wajib diisi");
        }
        JSONObject payment = find(orderPayments, "id", field(f, "payment"));
        if (payment == null || payment.getBoolean("disabled")) {
            return refuse("Metode pembayaran tidak tersedia");
        }
        // The price is stored as text and parsed here, so a non-numeric harga ends in a 500.
        int price = Integer.parseInt(voucher.getString("harga"));
        LocalDateTime now = LocalDateTime.now();
        JSONObject trx = new JSONObject()
                .put("id", nextId(transactions))
                .put("user", account.getString("username"))
                .put("voucher", voucher.getString("id"))
                .put("phone", phone)
                .put("id_plgn", customerId)
                .put("payment", payment.getString("id"))
                .put("tanggal", now.format(DATE))
                .put("sn", "");
        // A method with no rekening, whether the key is null or absent, pays from the balance at
        // once: the order starts as PROSES and cannot be cancelled.
        if (payment.isNull("rekening")) {
            int balance = account.getInt("balance");
            // When the balance is short the built transaction is discarded, so no state has
            // changed.
            if (balance < price) {
                return refuse("Saldo tidak mencukupi");
            }
            // The balance is reduced before the history row is written, because that row reads the
            // new balance as its saldo_akhir: with 50000 and a price of 12000, the row shows debit
            // 12000 and saldo_akhir 38000.
            account.put("balance", balance - price);
            addBalanceRow(account, "Pembelian " + productOf(voucher).getString("nama") + " "
                    + voucher.getString("nominal") + " " + phone, price, 0);
            trx.put("code", "PROSES").put("paid", now.format(DATE)).put("expired_date", "").put("batalkan", false);
        } else {
            // A transfer method leaves the order pending and cancellable, with no payment time and
            // an expiry one day after creation.
            trx.put("code", "TERTUNDA").put("paid", "").put("expired_date", now.plusDays(1).format(DATE))
                    .put("batalkan", true);
        }
        transactions.put(trx);
        return ok("Transaksi berhasil dibuat").put("status", true)
                .put("results", new JSONObject().put("id", trx.getInt("id")));
    }

    /**
     * Each PROSES transaction becomes SUKSES and gets an unread notification for its owner;
     * pending transfers are never advanced here. The answer counts how many changed.
     */
    private JSONObject cron() throws JSONException {
        int processed = 0;
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject trx = transactions.getJSONObject(i);
            if (!trx.getString("code").equals("PROSES")) {
                continue;
            }
            String phone = trx.getString("phone");
            String digits = (trx.getString("id_plgn") + phone).replaceAll("[^0-9]", "");
            // The serial is the id followed by the last eight digits of the customer id plus the
            // phone: id 7 with phone "0812-3456-7890" keeps "081234567890" and gets sn
            // "734567890".
            trx.put("code", "SUKSES").put("sn", trx.getInt("id") + digits.substring(Math.max(0, digits.length() - 8)));
            JSONObject voucher = voucherOf(trx);
            notifications.put(new JSONObject()
                    .put("id", nextId(notifications))
                    .put("user", trx.getString("user"))
                    .put("judul", "Transaksi Sukses")
                    .put("pesan", productOf(voucher).getString("nama") + " " + voucher.getString("nominal")
                            + " ke " + phone + " berhasil.")
                    .put("link", "akun/riwayat-transaksi/view/" + trx.getInt("id"))
                    .put("is_readed", false)
                    .put("is_feedback", false)
                    .put("is_admin", false)
                    .put("tanggal", LocalDateTime.now().format(DATE)));
            processed++;
        }
        return new JSONObject().put("success", true).put("processed", processed);
    }

    private JSONObject transactionList(JSONObject account, Map<String, String> f) throws JSONException {
        String search = field(f, "search");
        // The search is trimmed and compared without case against the phone, the id as text and
        // the product name; an empty search lists every row, while the answer repeats the search
        // as it was sent.
        String needle = search.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        // Only the caller's rows are listed, newest id first, before paging.
        for (JSONObject trx : rowsOf(transactions, account)) {
            String product = productOf(voucherOf(trx)).getString("nama");
            if (needle.isEmpty() || trx.getString("phone").toLowerCase(Locale.ROOT).contains(needle)
                    || String.valueOf(trx.getInt("id")).contains(needle)
                    || product.toLowerCase(Locale.ROOT).contains(needle)) {
                list.add(transactionSummary(trx));
            }
        }
        return page(list, f).put("search", search);
    }

    private JSONObject transactionSummary(JSONObject trx) throws JSONException {
        JSONObject voucher = voucherOf(trx);
        return new JSONObject()
                .put("id", trx.getInt("id"))
                .put("voucher", pick(voucher, "nominal"))
                .put("provider", pick(providerOf(voucher), "nama"))
                .put("produk", pick(productOf(voucher), "nama"))
                .put("id_plgn", trx.getString("id_plgn"))
                .put("phone", trx.getString("phone"))
                .put("harga", voucher.getString("harga"))
                .put("tanggal", trx.getString("tanggal"))
                .put("status", new JSONObject().put("code", trx.getString("code")));
    }

    private JSONObject transactionDetails(JSONObject account, Map<String, String> f) throws JSONException {
        // Another user's id answers the same as an id that does not exist.
        JSONObject trx = ownRow(transactions, account, field(f, "id"));
        if (trx == null) {
            return fail("Transaksi tidak ditemukan");
        }
        JSONObject voucher = voucherOf(trx);
        String code = trx.getString("code");
        JSONObject details = transactionSummary(trx);
        // Replaces the summary's produk and status with fuller versions, adding the payment and
        // refill labels from STATUS.
        details.put("produk", pick(productOf(voucher), "nama", "labels"))
                .put("sn", trx.getString("sn"))
                .put("batalkan", trx.getBoolean("batalkan"))
                .put("status", new JSONObject().put("code", code)
                        .put("pembayaran", STATUS.get(code)[0]).put("pengisian", STATUS.get(code)[1]));
        if (trx.has("ket_gagal")) {
            details.put("ket_gagal", trx.getString("ket_gagal"));
        }
        // find compares values as text, so a trx_id stored as a number or as a string both match.
        JSONObject testimonial = find(testimonials, "trx_id", String.valueOf(trx.getInt("id")));
        details.put("testimonial", testimonial == null ? JSONObject.NULL : pick(testimonial, "nama", "tanggal", "phone", "pesan"));
        JSONObject payment = find(orderPayments, "id", trx.getString("payment"));
        String expiredDate = trx.getString("expired_date");
        // Only pending rows are parsed; other rows may hold an empty expired_date, and the &&
        // keeps it from being parsed.
        boolean expired = code.equals("TERTUNDA")
                && LocalDateTime.parse(expiredDate, DATE).isBefore(LocalDateTime.now());
        details.put("pembayaran", new JSONObject()
                .put("id", payment.getString("id"))
                .put("nama", payment.getString("nama"))
                .put("tanggal", trx.getString("paid"))
                .put("expired", expired)
                .put("expired_date", expiredDate)
                .put("rekening", payment.isNull("rekening") ? JSONObject.NULL : payment.getJSONObject("rekening")));
        return new JSONObject().put("success", true).put("results", details);
    }

    private JSONObject cancelTransaction(JSONObject account, Map<String, String> f) throws JSONException {
        JSONObject trx = ownRow(transactions, account, field(f, "id"));
        if (trx == null) {
            return fail("Transaksi tidak ditemukan");
        }
        // Only pending transfers are created cancellable, and clearing the flag makes a second
        // cancel fail.
        if (!trx.getBoolean("batalkan")) {
            return fail("Transaksi ini tidak dapat dibatalkan");
        }
        trx.put("code", "BATAL").put("batalkan", false);
        return ok("Transaksi #" + trx.getInt("id") + " berhasil dibatalkan");
    }

    // ---- testimonials ----

    private JSONObject sendTestimonial(JSONObject account, Map<String, String> f) throws JSONException {
        // The message is trimmed and required, and the writer's phone is masked before it is
        // stored.
        String message = field(f, "pesan").trim();
        if (message.isEmpty()) {
            return fail("Pesan testimoni wajib diisi");
        }
        JSONObject testimonial = new JSONObject()
                .put("id", nextId(testimonials))
                .put("nama", account.getString("name"))
                .put("tanggal", LocalDateTime.now().format(DATE))
                .put("phone", mask(account.getString("phone")))
                .put("pesan", message);
        String trxId = field(f, "trx_id").trim();
        // The literal text "null" is treated as no transaction.
        if (!trxId.isEmpty() && !trxId.equals("null")) {
            JSONObject trx = ownRow(transactions, account, trxId);
            // A transaction that does not exist, belongs to someone else or has not succeeded is
            // refused the same way.
            if (trx == null || !trx.getString("code").equals("SUKSES")) {
                return fail("Testimoni hanya untuk transaksi sukses milik anda");
            }
            // Each transaction takes at most one testimonial.
            if (find(testimonials, "trx_id", trxId) != null) {
                return fail("Testimoni untuk transaksi ini sudah dikirim");
            }
            testimonial.put("trx_id", trx.getInt("id"));
        }
        testimonials.put(testimonial);
        return ok("Terima kasih, testimoni anda telah dikirim");
    }

    private JSONObject testimonialList(Map<String, String> f) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        // A null account lists every user's rows, and only four fields are shown.
        for (JSONObject row : rowsOf(testimonials, null)) {
            list.add(pick(row, "nama", "tanggal", "phone", "pesan"));
        }
        return page(list, f);
    }

    // ---- deposits and balance ----

    private JSONObject depositHistory(JSONObject account, Map<String, String> f) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rowsOf(deposits, account)) {
            // A deposit whose method is no longer in the terms shows an empty method name.
            JSONObject payment = find(depositTerms.getJSONArray("payments"), "id", row.getString("payment"));
            list.add(pick(row, "id", "tanggal", "status")
                    .put("jumlah", String.valueOf(row.getInt("jumlah")))
                    .put("pembayaran", payment == null ? "" : payment.getString("nama")));
        }
        return page(list, f);
    }

    private JSONObject deposit(JSONObject account, Map<String, String> f) throws JSONException {
        // Checks run in order (verified, whole number, minimum, maximum, multiple, method). With a
        // multiple of 10000, 25000 is refused and 30000 accepted; text such as "100.000" does not
        // parse and is refused.
        if (!verified(account)) {
            return fail(NOT_VERIFIED).put("status", false);
        }
        int min = depositTerms.getInt("min");
        int max = depositTerms.getInt("max");
        int multiple = depositTerms.getInt("multiple");
        int amount;
        try {
            amount = Integer.parseInt(field(f, "jumlah").trim());
        } catch (NumberFormatException e) {
            return refuse("Jumlah deposit tidak valid");
        }
        if (amount < min) {
            return refuse("Jumlah deposit minimal " + rupiah(min));
        }
        if (amount > max) {
            return refuse("Jumlah deposit maksimal " + rupiah(max));
        }
        if (amount % multiple != 0) {
            return refuse("Jumlah deposit harus kelipatan " + rupiah(multiple));
        }
        JSONObject payment = find(depositTerms.getJSONArray("payments"), "id", field(f, "pembayaran"));
        if (payment == null) {
            return refuse("Metode pembayaran tidak tersedia");
        }
        JSONObject row = new JSONObject()
                .put("id", nextId(deposits))
                .put("user", account.getString("username"))
                .put("jumlah", amount)
                .put("payment", payment.getString("id"))
                .put("tanggal", LocalDateTime.now().format(DATE))
                .put("status", "WP");
        deposits.put(row);
        return ok("Permintaan deposit " + rupiah(amount) + " berhasil dibuat").put("status", true)
                .put("results", new JSONObject().put("id", row.getInt("id")));
    }

    /**
     * Must be called after the balance has changed, since saldo_akhir reads the account's current
     * balance; all amounts are stored as text.
     */
    private void addBalanceRow(JSONObject account, String description, int debit, int credit) throws JSONException {
        balanceHistory.put(new JSONObject()
                .put("id", nextId(balanceHistory))
                .put("user", account.getString("username"))
                .put("tanggal", LocalDateTime.now().format(DATE))
                .put("keterangan", description)
                .put("debet", String.valueOf(debit))
                .put("kredit", String.valueOf(credit))
                .put("saldo_akhir", String.valueOf(account.getInt("balance"))));
    }

    private JSONObject balanceHistoryList(JSONObject account, Map<String, String> f) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rowsOf(balanceHistory, account)) {
            list.add(pick(row, "id", "tanggal", "keterangan", "debet", "kredit", "saldo_akhir"));
        }
        return page(list, f);
    }

    // ---- notifications ----

    private JSONObject notificationList(JSONObject account, Map<String, String> f) throws JSONException {
        // Status 1 lists read rows, 2 or a missing or non-numeric value lists all rows, and any
        // other number, such as 0 or 3, lists unread rows.
        int status = toInt(field(f, "status"), 2);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rowsOf(notifications, account)) {
            boolean read = row.getBoolean("is_readed");
            if (status == 2 || (status == 1) == read) {
                list.add(pick(row, "id", "judul", "pesan", "link", "is_readed", "is_feedback", "is_admin", "tanggal"));
            }
        }
        return page(list, f);
    }

    private JSONObject markRead(JSONObject account, Map<String, String> f) throws JSONException {
        JSONObject row = ownRow(notifications, account, field(f, "id"));
        if (row == null) {
            return fail("Notifikasi tidak ditemukan");
        }
        // Marking a row that is already read succeeds again.
        row.put("is_readed", true);
        return ok("Notifikasi ditandai sudah dibaca");
    }

    // ---- helpers ----

    private static String field(Map<String, String> f, String name) {
        // Missing fields read as "", so handlers never see null.
        String value = f.get(name);
        return value == null ? "" : value;
    }

    private static int toInt(String text, int fallback) {
        // Surrounding spaces are ignored, and any value that is not a whole int gives the
        // fallback.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean verified(JSONObject account) throws JSONException {
        // Only the exact text "Terverifikasi" counts as verified.
        return account.getString("status").equals("Terverifikasi");
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("success", true).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static JSONObject refuse(String message) throws JSONException {
        // A business refusal for order and deposit: the request succeeded but nothing was created,
        // so success is true and status is false.
        return ok(message).put("status", false);
    }

    private static JSONObject results(Object results) throws JSONException {
        return new JSONObject().put("success", true).put("results", results);
    }

    /** A new object holding copies of the named keys that the source has. */
    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        // A missing key is left out of the copy instead of being set to null.
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            if (source.has(key)) {
                copy.put(key, source.get(key));
            }
        }
        return copy;
    }

    /** The first row whose value under key, as text, equals value; null when there is none. */
    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        // Values are compared as text, so a stored 5 matches "5" but not "05".
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.has(key) && String.valueOf(row.get(key)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The account's row with the given id, or null. */
    private static JSONObject ownRow(JSONArray rows, JSONObject account, String id) throws JSONException {
        // The id is trimmed, and a row owned by another user is reported as missing.
        JSONObject row = find(rows, "id", id.trim());
        return row != null && row.getString("user").equals(account.getString("username")) ? row : null;
    }

    /** The account's rows (all rows when account is null), highest id first. */
    private static List<JSONObject> rowsOf(JSONArray rows, JSONObject account) throws JSONException {
        // Rows without a numeric id sort as 0, so they come last; List.sort is stable, so equal
        // ids keep their array order.
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (account == null || row.getString("user").equals(account.getString("username"))) {
                list.add(row);
            }
        }
        list.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return list;
    }

    /**
     * Ids are the largest current id plus one, so an empty array starts at 1; every row must hold
     * an int id.
     */
    private static int nextId(JSONArray rows) throws JSONException {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).getInt("id"));
        }
        return max + 1;
    }

    private static JSONObject page(List<JSONObject> rows, Map<String, String> f) throws JSONException {
        // A page below 1 or a non-numeric page becomes 1. With 23 rows there are 3 pages, and page
        // 3 holds rows 20 to 22. Page 5 returns empty results but still reports page 5, and an
        // empty list still reports 1 page.
        int page = Math.max(1, toInt(field(f, "page"), 1));
        int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            results.put(rows.get(i));
        }
        return new JSONObject().put("success", true).put("page", page).put("pages", pages).put("results", results);
    }

    private JSONObject voucherOf(JSONObject trx) throws JSONException {
        // These three lookups return null when the id is unknown, and their callers use the result
        // without a check.
        return find(vouchers, "id", trx.getString("voucher"));
    }

    private JSONObject productOf(JSONObject voucher) throws JSONException {
        return find(products, "id", voucher.getString("produk"));
    }

    private JSONObject providerOf(JSONObject voucher) throws JSONException {
        return find(providers, "id", voucher.getString("provider"));
    }

    private String absolute(String path) {
        // Only paths starting with "/" get the base address; full addresses pass through
        // unchanged.
        return path.startsWith("/") ? baseUrl + path : path;
    }

    private JSONArray withAbsolute(JSONArray rows, String... keys) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            // Each row is deep-copied through its text, so the stored rows keep their relative
            // paths and the port never enters the state.
            JSONObject copy = new JSONObject(rows.getJSONObject(i).toString());
            for (String key : keys) {
                copy.put(key, absolute(copy.getString(key)));
            }
            list.put(copy);
        }
        return list;
    }

    private static String rupiah(int amount) {
        // Digits are grouped with dots: 1500000 becomes "Rp 1.500.000".
        return "Rp " + String.format(Locale.ROOT, "%,d", amount).replace(',', '.');
    }

    private static String mask(String phone) {
        // Numbers longer than 8 characters keep their first and last four: "081234567890" becomes
        // "0812****7890"; shorter ones are shown whole.
        return phone.length() > 8 ? phone.substring(0, 4) + "****" + phone.substring(phone.length() - 4) : phone;
    }
}
