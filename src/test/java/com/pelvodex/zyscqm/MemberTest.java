/*
 * Drives the menu screens that post forms to the member server started by AppTest: login,
 * registration, the shop page and password change, plus automatic login at start. Each test first
 * checks that the form checks raise an alert before any post. It then checks the server's refusal
 * text, that the password arrives in forms exactly as typed, and that AppState.loggedIn stays
 * false. Requests run off the main thread, so tests wait for the progress dialog to close before
 * reading the alert.
 */
package com.pelvodex.zyscqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.naming.AppState;

/** The screens that talk to the member server, against the refusing stand-in. */
public class MemberTest extends AppTest {

    /**
     * Checks the fifth tab, clicks the given menu button and builds the activity that the click
     * started; next also asserts its class.
     */
    public static <T extends BaseActivity> T menu(MainActivity main, Button item, Class<T> type) {
        main.tabGroup.check(R.id.tab5Id);
        item.performClick();
        return next(main, type);
    }

    /**
     * Sets the text directly, with no key events.
     */
    public static void type(BaseActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginIsRefusedAndNeedsAServer() throws Exception {
        MainActivity main = startApp();
        LoginActivity login = menu(main, main.menuPopup.btnAccount, LoginActivity.class);
        // The empty form is stopped before any request, so forms.get(0) below is the first real
        // post.
        click(login, R.id.loginButton);
        assertEquals("请填写好用户名！", alertMessage());

        type(login, R.id.usernameEdit, "tester");
        // Plus, ampersand and equals signs have meaning in form encoding, so getting them back in
        // forms shows the password survived encoding and decoding.
        type(login, R.id.passwordEdit, "se+c&ret=");
        click(login, R.id.loginButton);
        waitFor(() -> !login.progressDialog.isShowing());
        assertEquals("登录失败，用户名或者密码错误!", alertMessage());
        assertEquals("se+c&ret=", forms.get(0).get("pwd"));
        assertFalse(AppState.loggedIn);

        // With the server stopped, the same request fails on the connection, and the error is
        // shown as a toast rather than a dialog.
        server.stop(0);
        click(login, R.id.loginButton);
        waitFor(() -> !login.progressDialog.isShowing());
        assertEquals("登录失败，请检查网络! code:300", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationChecksTheFormAndIsRefused() throws Exception {
        MainActivity main = startApp();
        RegActivity reg = menu(main, main.menuPopup.btnReg, RegActivity.class);
        click(reg, R.id.regBtn);
        assertEquals("请填写好用户名！", alertMessage());
        type(reg, R.id.per_user_inputEditText, "tester");
        type(reg, R.id.per_nowPwd_inputEditText, "se+c&ret=");
        type(reg, R.id.per_newPwd_inputEditText, "other");
        // Checks run in order: username, matching passwords, then a code of exactly 12 characters.
        // ABC123 has 6 characters and ABCDEF123456 has 12.
        click(reg, R.id.regBtn);
        assertEquals("两次输入的密码不一致！", alertMessage());
        type(reg, R.id.per_newPwd_inputEditText, "se+c&ret=");
        type(reg, R.id.reg_yuanyinEditText, "ABC123");
        click(reg, R.id.regBtn);
        assertEquals("请填写好12位的激活码！", alertMessage());

        type(reg, R.id.reg_yuanyinEditText, "ABCDEF123456");
        click(reg, R.id.regBtn);
        waitFor(() -> !reg.progressDialog.isShowing());
        assertEquals("注册失败，激活码不存在或已被使用过，请重写!", alertMessage());
        assertEquals("se+c&ret=", forms.get(0).get("pwd"));
        assertFalse(AppState.loggedIn);

        click(reg, R.id.agreeTextView);
        next(reg, PrivacyActivity.class);
        click(reg, R.id.allBackBtn);
        next(reg, RegSmActivity.class);
    }

    @Test
    public void purchaseOpensTheShopPageAndTheHelpPage() throws Exception {
        MainActivity main = startApp();
        RegSmActivity shop = menu(main, main.menuPopup.btnShou, RegSmActivity.class);
        String page = AppState.buildUrl(AppState.baseUrl, AppState.urls[133]);

        // With no shop app installed, the button opens the page directly and no progress dialog is
        // created.
        click(shop, R.id.allBackBtn);
        Intent view = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());
        assertNull(shop.progressDialog);

        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        taobao.applicationInfo = new ApplicationInfo();
        taobao.applicationInfo.packageName = taobao.packageName;
        shadowOf(shop.getPackageManager()).installPackage(taobao);
        click(shop, R.id.allBackBtn);
        // Once the shop package is installed, a request thread runs first; joining it and idling
        // lets its posted result start the same page.
        shop.requestThread.join();
        idle();
        assertEquals(page, shadowOf(shop).getNextStartedActivity().getDataString());

        click(shop, R.id.permenu33);
        assertEquals(AppState.buildUrl(AppState.baseUrl, AppState.urls[64]), shadowOf(shop).getNextStartedActivity().getDataString());
    }

    @Test
    public void automaticLoginSetInSetupIsTriedAtTheNextStart() throws Exception {
        MainActivity main = startApp();
        SetupActivity setup = menu(main, main.menuPopup.btnSettings, SetupActivity.class);
        ((CheckBox) setup.findViewById(R.id.autoLoginCheck)).setChecked(true);
        click(setup, R.id.btnSave);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppState.dbDir + AppState.dbFileName, null);
        db.execSQL("update tb_setup set dusr=?, dpwd=? where setupID=1", new Object[] {"tester", "se+c&ret="});
        db.close();

        MainActivity again = startApp();
        waitFor(() -> !again.progressDialog.isShowing());
        assertEquals("自动登录失败，用户名或者密码错误！", ShadowToast.getTextOfLatestToast());
        assertEquals("se+c&ret=", forms.get(0).get("pwd"));
        assertFalse(AppState.loggedIn);
    }

    @Test
    public void passwordChangeIsRefused() throws Exception {
        startApp();
        AppState.username = "tester";
        // Built directly, with AppState.username set by hand in place of a login. The mismatched
        // confirmation is caught before any post.
        ChgActivity chg = org.robolectric.Robolectric.buildActivity(ChgActivity.class).setup().get();
        type(chg, R.id.oldPwdEdit, "se+c&ret=");
        type(chg, R.id.newPwdEdit, "secret2");
        type(chg, R.id.confirmPwdEdit, "other");
        click(chg, R.id.btnSave);
        assertEquals("两次输入的密码不一致！", alertMessage());
        type(chg, R.id.confirmPwdEdit, "secret2");
        click(chg, R.id.btnSave);
        waitFor(() -> !chg.progressDialog.isShowing());
        assertEquals("修改失败，原密码错误!", alertMessage());
        assertEquals("se+c&ret=", forms.get(0).get("pwd"));
    }
}
