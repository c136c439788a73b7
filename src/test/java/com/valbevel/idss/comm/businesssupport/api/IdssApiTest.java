/*
 * Runs IdssApi and SgsApi over HTTP against an IdssStandInServer that is started on fixed ports
 * before each test and stopped after it. Wherever a presenter makes the call, the test drives it
 * through that presenter and records the view callbacks with ApiTestSupport. It checks accepted
 * and refused answers, and that an uploaded record and photo are found by later real-name,
 * NFC-cache and order-detail queries. It also checks that each call tried is refused once the
 * server holds a different sha key. Calls made through presenters are awaited on the main looper,
 * while the uploadNoSwitch results are read with toBlocking on the test thread.
 */
package com.valbevel.idss.comm.businesssupport.api;

import static com.valbevel.idss.comm.businesssupport.api.ApiTestSupport.await;
import static com.valbevel.idss.comm.businesssupport.api.ApiTestSupport.result;
import static com.valbevel.idss.comm.businesssupport.api.ApiTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.valbevel.idss.authidentity.ComAuthContract;
import com.valbevel.idss.authidentity.ComAuthPresenter;
import com.valbevel.idss.authidentity.anyidi.presenter.AnYiDiContract;
import com.valbevel.idss.authidentity.anyidi.presenter.AnYiDiScanPresenter;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.api.response.AnyidiResponse;
import com.valbevel.idss.comm.businesssupport.api.response.NfcCacheResponse;
import com.valbevel.idss.comm.businesssupport.api.response.query.MonthlyPayData;
import com.valbevel.idss.comm.businesssupport.api.response.query.RealNameData;
import com.valbevel.idss.comm.businesssupport.api.response.query.SecurityProtocolData;
import com.valbevel.idss.comm.businesssupport.bean.PickupOrderInfoRespBean;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdInfo;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;
import com.valbevel.idss.comm.businesssupport.utils.RsaUtils;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import stub.idss.IdssStandInServer;
import com.valbevel.idss.queryidentity.MvpContract;
import com.valbevel.idss.queryidentity.QueryType;
import com.valbevel.idss.queryidentity.input.InputPresenter;
import com.valbevel.idss.queryidentity.result.ErrorPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Each IdssApi/SgsApi call against the stand-in server, from its presenter where one calls it:
 * a good and a refused answer each, and a bad signature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdssApiTest {
    /**
     * badSignatureIsRefused replaces this instance, so tearDown stops whichever server is current.
     */
    private IdssStandInServer server;
    /**
     * One call log is shared by all view proxies in a test; await removes what it matches, so each
     * later await sees only later calls.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ApiTestSupport.initApp();
        // The server answers from the project's data files on the fixed IDSS and SGS ports.
        server = IdssStandInServer.fromProject().start(IdssStandInServer.IDSS_PORT, IdssStandInServer.SGS_PORT);
    }

    @After
    public void tearDown() {
        // Stopping frees the fixed ports for the next test's server.
        server.stop();
    }

    @Test
    public void verificationChecksAreAnsweredFromTheServerData() {
        ComAuthPresenter presenter = new ComAuthPresenter();
        presenter.attachView(view(ComAuthContract.View.class, calls));
        presenter.verifyMonthlyPayClient("7550123456");
        // Waiting for both outcome names means a wrong answer fails on this assertion, showing the
        // name it got, instead of timing out.
        assertEquals("verifySucc", await(calls, "verifySucc", "verifyFail")[0]);
        presenter.verifyMonthlyPayClient("7559999999");
        // The refusal message contains the number that was checked.
        assertTrue(((String) await(calls, "verifyFail")[1]).contains("7559999999"));
        presenter.verifyCardNo("13800138000");
        assertEquals("verifySucc", await(calls, "verifySucc", "verifyFail")[0]);
        presenter.verifyCardNo("13000000000");
        assertTrue(((String) await(calls, "verifySucc", "verifyFail")[1]).contains("13000000000"));

        AnYiDiScanPresenter anyidi = new AnYiDiScanPresenter();
        anyidi.attachView(view(AnYiDiContract.View.class, calls));
        anyidi.requestAnYiDiScan("AYD20240001", "SF1234567890");
        // Success and error callbacks both carry the AnyidiResponse, so its fields decide the
        // outcome rather than which callback fired.
        AnyidiResponse good = (AnyidiResponse) await(calls, "requestAnYiDiScanSucc", "requestAnYiDiScanError")[1];
        assertTrue(good.isSuccess());
        assertEquals("440106198808084561", good.getData().getIdCard());
        // An unknown scan code comes back with isSuccess false and no data.
        anyidi.requestAnYiDiScan("AYD00000000", "SF1234567890");
        AnyidiResponse badCode = (AnyidiResponse) await(calls, "requestAnYiDiScanSucc", "requestAnYiDiScanError")[1];
        assertFalse(badCode.isSuccess());
        assertNull(badCode.getData());

        // AuthScatterModel.startVerify, the only caller of scatterClient, is never called.
        assertTrue(result(IdssApi.scatterClient("Zhang Wei", "44030519900101123X")).isSuccess());
        // The same ID number under another name is refused with result "2", and so is that other
        // name with a different ID number.
        assertEquals("2", result(IdssApi.scatterClient("Li Si", "44030519900101123X")).getResult());
        assertEquals("2", result(IdssApi.scatterClient("Li Si", "440305199001011231")).getResult());
    }

    @Test
    public void uploadedRecordAndPhotoAreFoundByLaterQueries() throws Exception {
        EmuDto emu = new EmuDto();
        emu.setWaybillNo("SF1234567890");
        emu.setCardName("Zhou Qi");
        emu.setCardNumber("110101199003077777");
        emu.setCardType("01");
        emu.setNfcUuid("NFC-UUID-01");
        emu.setPickupMobile("13812341234");
        emu.setBizType("20");
        // An upload that carries waybill, name, ID number, card type, NFC UUID, mobile and biz
        // type is accepted.
        assertTrue(IdssApi.uploadNoSwitch(emu).toBlocking().single().isSuccess());
        // An empty EmuDto is refused with result "2".
        assertEquals("2", IdssApi.uploadNoSwitch(new EmuDto()).toBlocking().single().getResult());
        // upload() has no caller; it takes the same form path, answered on the main thread.
        EmuDto again = new EmuDto();
        again.setWaybillNo("SF2222222222");
        assertTrue(result(IdssApi.upload(again)).isSuccess());
        // The server keeps both accepted uploads, and the refused empty one adds nothing.
        assertEquals(2, server.getRecords().size());

        File photo = File.createTempFile("openbox", ".jpg");
        // Five arbitrary bytes; the server must store exactly that many under the photo's waybill.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        PhotoDto photoDto = new PhotoDto();
        photoDto.setWaybillNo("SF1234567890");
        photoDto.setFilePath(photo.getPath());
        assertTrue(IdssApi.uploadNoSwitch(photoDto).toBlocking().single().isSuccess());
        assertEquals(5, server.getPhotoBytes("SF1234567890").length);
        // Without a waybill, the photo upload is refused with result "2".
        photoDto.setWaybillNo(null);
        assertEquals("2", IdssApi.uploadNoSwitch(photoDto).toBlocking().single().getResult());

        InputPresenter input = new InputPresenter(view(MvpContract.View.class, calls));
        input.query("000123", QueryType.REAL_NAME, "SF1234567890");
        // The real-name query finds the record uploaded above by its waybill and returns its name
        // and a result type of "1".
        RealNameData realName = (RealNameData) await(calls, "onSuccess", "onFail", "onUnknownError")[1];
        assertEquals("Zhou Qi", realName.getName());
        assertEquals("1", realName.getResultType());
        input.query("000123", QueryType.REAL_NAME, "SF0000000000");
        // A waybill with no uploaded record answers with the code "1024" as the callback argument.
        assertEquals("1024", await(calls, "onSuccess", "onFail", "onUnknownError")[1]);
        input.query("000123", QueryType.SECURITY_PROTOCOL, "13800138000");
        assertEquals("Zhang Wei", ((SecurityProtocolData) await(calls, "onSuccess", "onFail")[1]).getClientName());
        input.query("000123", QueryType.MONTHLY_PAY, "7550123456");
        // The monthly number seeded on the server answers with monthly-pay type "2".
        assertEquals("2", ((MonthlyPayData) await(calls, "onSuccess", "onFail")[1]).getMonthlyPayType());
        input.query("000123", QueryType.MONTHLY_PAY, "13800138000");
        // A number the server does not know as a monthly account gets "1025".
        assertEquals("1025", await(calls, "onSuccess", "onFail")[1]);

        // The NFC cache answers with the record uploaded for that card, RSA-encrypted.
        NfcCacheResponse cached = result(IdssApi.getIDMessageClient("NFC-UUID-01"));
        assertEquals("true", cached.getStatus());
        // The cache field is URL-safe Base64 of RSA ciphertext that the server's private key
        // opens. Decrypting it checks both the encoding and that the uploaded name and ID number
        // are inside.
        String plain = RsaUtils.privateDecrypt(Base64.decode(cached.getIdInformation(), Base64.URL_SAFE),
                server.getPrivateKey());
        assertTrue(plain, plain.contains("Zhou Qi") && plain.contains("110101199003077777"));
        // An NFC UUID with no upload gives status "false" rather than an error.
        assertEquals("false", result(IdssApi.getIDMessageClient("NFC-UUID-XX")).getStatus());
        // A card read whose record only carries the ID info RSA-sealed (as encryptIdInfo does).
        IdInfo idInfo = new IdInfo();
        idInfo.setName("Wu Hao");
        idInfo.setIdNo("310115199212123453");
        EmuDto sealed = new EmuDto();
        sealed.setWaybillNo("SF5550003333");
        sealed.setNfcUuid("NFC-UUID-02");
        // The ID info is Gson JSON, encrypted with the public key loaded from the app context and
        // Base64-encoded without line breaks. The cache answer must still contain the name and ID
        // number once decrypted.
        sealed.setAppIdInfo(Base64.encodeToString(RsaUtils.encryptByPublicKey(GsonUtils.bean2Json(idInfo),
                RsaUtils.loadPublicKey(AppContext.getAppContext())), Base64.NO_WRAP));
        assertTrue(IdssApi.uploadNoSwitch(sealed).toBlocking().single().isSuccess());
        cached = result(IdssApi.getIDMessageClient("NFC-UUID-02"));
        plain = RsaUtils.privateDecrypt(Base64.decode(cached.getIdInformation(), Base64.URL_SAFE),
                server.getPrivateKey());
        assertTrue(plain, plain.contains("Wu Hao") && plain.contains("310115199212123453"));

        // The SGS order detail carries the certification of the uploaded record.
        ErrorPresenter recollect = new ErrorPresenter(view(MvpContract.View.class, calls));
        recollect.query("SF1234567890");
        // With no token in the preferences, the order query fails with "09020101".
        assertEquals("09020101", await(calls, "onSuccess", "onFail")[1]);
        // The SGS query reads the token from shared preferences under "token", so storing one lets
        // the same query succeed.
        SharedPreferencesUtil.putString(AppContext.getAppContext(), "token", "token-of-000123");
        recollect.query("SF1234567890");
        PickupOrderInfoRespBean order = (PickupOrderInfoRespBean) await(calls, "onSuccess", "onFail")[1];
        assertEquals("13800138000", order.getOrderInfo().getPickupMobile());
        // The certification name comes from the record uploaded earlier for this waybill, which
        // ties the upload path to the order detail.
        assertEquals("Zhou Qi", order.getOrderInfo().getCertification().getIdName());
        recollect.query("SF0000000000");
        // An unknown waybill fails with "30030127", even with a token set.
        assertEquals("30030127", await(calls, "onSuccess", "onFail")[1]);
    }

    @Test
    public void badSignatureIsRefused() throws Exception {
        server.stop();
        String manifest = new String(Files.readAllBytes(IdssStandInServer.MANIFEST.toPath()), "UTF-8");
        // The new server uses the default data and the manifest's metadata but a sha key the app
        // does not hold, so request signatures no longer match.
        server = new IdssStandInServer(IdssStandInServer.DEFAULT_DATA,
                IdssStandInServer.metaData(manifest, "DESKey"), "not-the-app-sha-key")
                .start(IdssStandInServer.IDSS_PORT, IdssStandInServer.SGS_PORT);

        ComAuthPresenter presenter = new ComAuthPresenter();
        presenter.attachView(view(ComAuthContract.View.class, calls));
        presenter.verifyMonthlyPayClient("7550123456");
        // The signature mismatch reaches the presenter as verifyFail.
        assertEquals("verifyFail", await(calls, "verifySucc", "verifyFail")[0]);
        InputPresenter input = new InputPresenter(view(MvpContract.View.class, calls));
        input.query("000123", QueryType.SECURITY_PROTOCOL, "13800138000");
        // The query presenter passes "1000" to onFail for the refused signature.
        assertEquals("1000", await(calls, "onSuccess", "onFail")[1]);
        EmuDto emu = new EmuDto();
        emu.setWaybillNo("SF5550002222");
        // The upload reports the same refusal as "1000" through getErrCode.
        assertEquals("1000", IdssApi.uploadNoSwitch(emu).toBlocking().single().getErrCode());
        // A refused upload is not stored.
        assertTrue(server.getRecords().isEmpty());
        // The NFC-cache query is refused too, with status "false".
        assertEquals("false", result(IdssApi.getIDMessageClient("NFC-UUID-01")).getStatus());
    }
}
