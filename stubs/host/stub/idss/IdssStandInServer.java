/*
 * Stand-in for the IDSS server (IDSSHost, IDSSPhotoHost) and the SGS order service (SGSHost):
 * one local HTTP server on 127.0.0.1 with two ports. It checks data_sign, decrypts msg_content
 * with the manifest's DESKey/SHAKey and answers from idss-data.json (monthly-pay accounts,
 * security-protocol clients, AnYiDi QR codes, waybill orders) plus every record and photo
 * uploaded to it.
 */
package stub.idss;

import stub.HostIo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IdssStandInServer {
    public static final int IDSS_PORT = 18080;
    public static final int SGS_PORT = 18081;
    public static final File DEFAULT_DATA = new File("stubs/host/stub/idss/idss-data.json");
    public static final File MANIFEST = new File("src/main/AndroidManifest.xml");

    private static final String REQUEST_CODE = "sfAppHHT6";
    private static final String[] SIGNED_FIELDS =
            {"request_id", "request_code", "service_code", "request_time", "msg_content"};

    private final String desKey;
    private final String shaKey;
    private final JsonObject data;
    private final PrivateKey privateKey;
    private final PublicKey publicKey;
    /** uploaded text records (EmuDto JSON), in arrival order */
    private final List<JsonObject> records = new ArrayList<>();
    /** uploaded photos: PhotoDto JSON plus "bytes" length; the bytes are kept in photoBytes */
    private final List<JsonObject> photos = new ArrayList<>();
    private final List<byte[]> photoBytes = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public IdssStandInServer(File dataFile, String desKey, String shaKey) throws Exception {
        this.desKey = desKey;
        this.shaKey = shaKey;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] der = Base64.getDecoder().decode(data.get("rsaPrivateKey").getAsString());
        KeyFactory kf = KeyFactory.getInstance("RSA");
        privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(der));
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
        publicKey = kf.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
    }

    /** Server over the shipped data file, with the keys the app's manifest holds. */
    public static IdssStandInServer fromProject() throws Exception {
        String manifest = new String(Files.readAllBytes(MANIFEST.toPath()), StandardCharsets.UTF_8);
        return new IdssStandInServer(DEFAULT_DATA, metaData(manifest, "DESKey"), metaData(manifest, "SHAKey"));
    }

    public static String metaData(String manifest, String name) {
        Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("no meta-data " + name);
        }
        return m.group(1);
    }

    public IdssStandInServer start(int idssPort, int sgsPort) throws IOException {
        HttpServer idss = HostIo.bind(idssPort, 30000);
        idss.createContext("/", this::handleIdss);
        HttpServer sgs;
        try {
            sgs = HostIo.bind(sgsPort, 30000);
        } catch (IOException e) {
            idss.stop(0);
            throw e;
        }
        sgs.createContext("/", this::handleSgs);
        idss.start();
        sgs.start();
        servers.add(idss);
        servers.add(sgs);
        return this;
    }


    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public synchronized List<JsonObject> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized byte[] getPhotoBytes(String waybillNo) {
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (waybillNo.equals(str(photos.get(i), "waybillNo"))) {
                return photoBytes.get(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- IDSS

    private void handleIdss(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = HostIo.readAll(ex.getRequestBody());
        JsonObject answer;
        try {
            synchronized (this) {
                switch (path) {
                    case "/check/checkKeyInformation":
                        answer = serveForm(body, "Validate_ID_Service", this::checkKey);
                        break;
                    case "/check/checkQrCodeInformation":
                        answer = serveForm(body, "Validate_ID_Service", this::checkQrCode);
                        break;
                    case "/receive/externalNetworkUploadData":
                        answer = serveForm(body, "Waybill_Text_Upload_Service", this::uploadRecord);
                        break;
                    case "/query/queryRealInfo":
                        answer = serveForm(body, "Real_Info_Query_Service", this::queryRealInfo);
                        break;
                    case "/upload/upgradeUnboxImageUpload":
                        answer = uploadPhoto(ex, body);
                        break;
                    case "/query/queryNfcRealName":
                        answer = queryNfcRealName(body);
                        break;
                    default:
                        send(ex, 404, new JsonObject());
                        return;
                }
            }
        } catch (Exception e) {
            answer = refused("9000", "system exception: " + e);
        }
        send(ex, 200, answer);
    }

    private interface Service {
        JsonObject serve(JsonObject content);
    }

    /** Form body "k=v&..." where only '+' was escaped as %2B. */
    private JsonObject serveForm(byte[] body, String serviceCode, Service service) {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1).replace("%2B", "+"));
            }
        }
        return serveSigned(params, serviceCode, service);
    }

    private JsonObject serveSigned(Map<String, String> params, String serviceCode, Service service) {
        for (String key : SIGNED_FIELDS) {
            if (isEmpty(params.get(key))) {
                return refused("1005", "request parameter " + key + " is empty");
            }
        }
        if (!sign(params).equals(params.get("data_sign"))) {
            return refused("1000", "data_sign not passed");
        }
        if (!REQUEST_CODE.equals(params.get("request_code"))) {
            return refused("1002", "request_code invalid");
        }
        if (!serviceCode.equals(params.get("service_code"))) {
            return refused("1003", "service_code invalid");
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            format.setLenient(false);
            format.parse(params.get("request_time"));
        } catch (ParseException e) {
            return refused("1004", "request_time invalid");
        }
        JsonObject content;
        try {
            content = JsonParser.parseString(desDecrypt(params.get("msg_content"))).getAsJsonObject();
        } catch (Exception e) {
            return refused("1001", "msg_content cannot be decrypted");
        }
        return service.serve(content);
    }

    private String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : SIGNED_FIELDS) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(params.get(key));
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] digest = sha.digest((sb + shaKey).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String desDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(desKey.getBytes(StandardCharsets.UTF_8), "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** monthlyPay / scatterClient / securityClient checks of IdVerifyContent */
    private JsonObject checkKey(JsonObject content) {
        String type = str(content, "checkType");
        String account = str(content, "customerAccount");
        String orderNo = str(content, "orderNo");
        if ("monthlyPay".equals(type)) {
            JsonObject acct = find("monthlyAccounts", "card", account);
            if (acct == null) {
                return refused("1025", "monthly-pay card " + account + " does not exist");
            }
            JsonObject d = new JsonObject();
            d.addProperty("companyShortName", str(acct, "companyShortName"));
            return ok(d);
        } else if ("securityClient".equals(type)) {
            // orderNo carries the sender's mobile number
            if (find("securityClients", "mobile", orderNo) == null) {
                return refused("1024", orderNo + " is not a security-protocol client");
            }
            return ok(null);
        } else if ("scatterClient".equals(type)) {
            // customerAccount carries the name, orderNo the ID card number
            if (isEmpty(account) || !validIdNumber(orderNo)) {
                return refused("1023", "name or ID number invalid");
            }
            String known = knownNameOf(orderNo);
            if (known != null && !known.equals(account)) {
                return refused("1023", "name does not match the ID number");
            }
            return ok(null);
        }
        return refused("1005", "unknown checkType " + type);
    }

    /** GB 11643 check digit of an 18-character resident ID number */
    private static boolean validIdNumber(String no) {
        if (no == null || !no.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
    }

    private String knownNameOf(String idNo) {
        JsonObject p = find("securityClients", "identityCard", idNo);
        if (p != null) {
            return str(p, "fullName");
        }
        p = find("qrCodes", "idCard", idNo);
        if (p != null) {
            return str(p, "name");
        }
        p = find("monthlyAccounts", "identityCard", idNo);
        if (p != null) {
            return str(p, "name");
        }
        for (int i = records.size() - 1; i >= 0; i--) {
            if (idNo.equals(str(records.get(i), "cardNumber")) && !isEmpty(str(records.get(i), "cardName"))) {
                return str(records.get(i), "cardName");
            }
        }
        return null;
    }

    private JsonObject checkQrCode(JsonObject content) {
        JsonObject person = find("qrCodes", "qrCode", str(content, "qrCode"));
        if (person == null) {
            return refused("1023", "QR code is not valid");
        }
        JsonObject d = new JsonObject();
        for (String key : new String[]{"name", "sex", "idCard", "phone", "imgUrl"}) {
            d.addProperty(key, str(person, key));
        }
        return ok(d);
    }

    private JsonObject uploadRecord(JsonObject content) {
        if (isEmpty(str(content, "waybillNo"))) {
            return refused("1005", "waybillNo is empty");
        }
        content.addProperty("receivedTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        records.add(content);
        return ok(null);
    }

    private JsonObject latestRecord(String key, String value) {
        for (int i = records.size() - 1; i >= 0; i--) {
            if (value != null && value.equals(str(records.get(i), key))) {
                return records.get(i);
            }
        }
        return null;
    }

    private JsonObject queryRealInfo(JsonObject content) {
        String type = str(content, "queryType");
        String param = str(content, "queryParam");
        if (isEmpty(param) || isEmpty(str(content, "empNum"))) {
            return refused("1005", "query parameter is empty");
        }
        if ("1".equals(type)) {
            JsonObject record = latestRecord("waybillNo", param);
            if (record == null) {
                return refused("1024", "no real-name record for waybill " + param);
            }
            return ok(realNameData(record));
        } else if ("2".equals(type)) {
            JsonObject client = find("securityClients", "mobile", param);
            if (client == null) {
                return refused("1024", param + " is not a security-protocol client");
            }
            return ok(client);
        } else if ("3".equals(type)) {
            JsonObject acct = find("monthlyAccounts", "card", param);
            if (acct == null) {
                return refused("1025", param + " is not a monthly-pay client");
            }
            return ok(acct);
        }
        return refused("1019", "query type " + type + " does not exist");
    }

    private JsonObject realNameData(JsonObject record) {
        String bizType = str(record, "bizType");
        JsonObject d = new JsonObject();
        d.addProperty("msgType", "22".equals(bizType) ? "3" : "21".equals(bizType) ? "2" : "1");
        d.addProperty("checkDate", str(record, "receivedTime"));
        String name = str(record, "cardName");
        d.addProperty("name", isEmpty(name) ? str(record, "consignorContName") : name);
        d.addProperty("cardType", str(record, "cardType"));
        d.addProperty("identityCard", str(record, "cardNumber"));
        d.addProperty("pickupMobile", str(record, "pickupMobile"));
        JsonObject acct = find("monthlyAccounts", "card", str(record, "customerAcctCode"));
        if (acct != null) {
            d.addProperty("customerAcctType", str(acct, "customerAcctType"));
            d.add("mechanismUserinfo", acct);
        }
        d.addProperty("sendStatus", "1");
        d.addProperty("fromFcBox", false);
        return d;
    }

    /** The six params travel as headers, the body is the photo itself. */
    private JsonObject uploadPhoto(HttpExchange ex, byte[] body) {
        Map<String, String> params = new HashMap<>();
        for (String key : new String[]{"request_id", "request_code", "service_code", "request_time",
                "msg_content", "data_sign"}) {
            params.put(key, ex.getRequestHeaders().getFirst(key));
        }
        return serveSigned(params, "Img_Upload_Service", content -> {
            if (body.length == 0 || isEmpty(str(content, "waybillNo"))) {
                return refused("1005", "photo or waybillNo is empty");
            }
            content.addProperty("bytes", body.length);
            photos.add(content);
            photoBytes.add(body);
            return ok(null);
        });
    }

    /** JSON body with the six params; answers {"success","errorMessage","obj"} */
    private JsonObject queryNfcRealName(byte[] body) {
        JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        JsonObject answer = serveSigned(params, "Nfc_Query_Service", content -> {
            // the identity of the latest record read from that card: its card fields, or else
            // the ID info the app RSA-encrypted into appIdInfo
            JsonObject id = null;
            String uuid = str(content, "nfcUuid");
            for (int i = records.size() - 1; i >= 0 && id == null && !isEmpty(uuid); i--) {
                JsonObject r = records.get(i);
                if (uuid.equals(str(r, "nfcUuid"))) {
                    id = identityOf(r);
                }
            }
            if (id == null) {
                return refused("1024", "no cached identity for this card");
            }
            JsonObject d = new JsonObject();
            d.addProperty("obj", rsaEncryptUrlSafe(id.toString()));
            return ok(d);
        });
        JsonObject nfc = new JsonObject();
        nfc.addProperty("success", "1".equals(str(answer, "result")) ? "true" : "false");
        nfc.addProperty("errorMessage", str(answer, "msg"));
        if (answer.has("data")) {
            nfc.add("obj", answer.getAsJsonObject("data").get("obj"));
        }
        return nfc;
    }

    private JsonObject identityOf(JsonObject record) {
        String no = str(record, "cardNumber");
        String name = str(record, "cardName");
        if (isEmpty(no) && !isEmpty(str(record, "appIdInfo"))) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                byte[] sealed = Base64.getDecoder().decode(str(record, "appIdInfo"));
                int block = ((java.security.interfaces.RSAKey) privateKey).getModulus().bitLength() / 8;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int off = 0; off < sealed.length; off += block) {
                    out.write(cipher.doFinal(sealed, off, Math.min(block, sealed.length - off)));
                }
                JsonObject info = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
                no = str(info, "idNo");
                name = str(info, "name");
            } catch (Exception e) {
                return null;
            }
        }
        if (isEmpty(no)) {
            return null;
        }
        JsonObject id = new JsonObject();
        id.addProperty("idCardNo", no);
        id.addProperty("idCardName", name);
        return id;
    }

    private String rsaEncryptUrlSafe(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            int block = ((java.security.interfaces.RSAKey) publicKey).getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < plain.length; off += block) {
                out.write(cipher.doFinal(plain, off, Math.min(block, plain.length - off)));
            }
            return Base64.getUrlEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- SGS

    private void handleSgs(HttpExchange ex) throws IOException {
        byte[] body = HostIo.readAll(ex.getRequestBody());
        if (!"/express/pickupService/order/detail".equals(ex.getRequestURI().getPath())) {
            send(ex, 404, new JsonObject());
            return;
        }
        JsonObject answer = new JsonObject();
        String token = ex.getRequestHeaders().getFirst("token");
        String waybillNo;
        try {
            waybillNo = str(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(),
                    "waybillNo");
        } catch (Exception e) {
            waybillNo = null;
        }
        JsonObject order;
        synchronized (this) {
            order = find("orders", "waybillNo", waybillNo);
            if (order != null) {
                order = order.deepCopy();
                JsonObject record = latestRecord("waybillNo", waybillNo);
                if (record != null && !isEmpty(str(record, "cardNumber"))) {
                    JsonObject cert = new JsonObject();
                    cert.addProperty("idCardNo", str(record, "cardNumber"));
                    cert.addProperty("idName", str(record, "cardName"));
                    cert.addProperty("mobile", str(record, "pickupMobile"));
                    order.add("certification", cert);
                }
            }
        }
        if (isEmpty(token) || !"unite".equals(ex.getRequestHeaders().getFirst("appid"))) {
            answer.addProperty("success", false);
            answer.addProperty("errorCode", "09020101");
            answer.addProperty("errorMessage", "token or appid invalid");
        } else if (order == null) {
            answer.addProperty("success", false);
            answer.addProperty("errorCode", "30030127");
            answer.addProperty("errorMessage", "no order for waybill " + waybillNo);
        } else {
            JsonObject obj = new JsonObject();
            obj.add("orderInfo", order);
            answer.addProperty("success", true);
            answer.add("obj", obj);
        }
        send(ex, 200, answer);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject find(String list, String key, String value) {
        if (value == null || !data.has(list)) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "1");
        answer.addProperty("msg", "success");
        if (d != null) {
            answer.add("data", d);
        }
        return answer;
    }

    private static JsonObject refused(String errCode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "2");
        answer.addProperty("msg", msg);
        answer.addProperty("errCode", errCode);
        return answer;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }


    private static void send(HttpExchange ex, int code, JsonObject answer) throws IOException {
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
