/*
 * Exercises the settings page, the security-question page SafeFragment, CheckSafeFragment and
 * SetDevicePasswordFragment against the local backend. Each test signs in its own phone number and
 * can seed the stored device password (the MD5 of "1234"), questions and answers through update.
 * It then drives spinners and text boxes with pick, type and click. Answers arrive on network
 * threads, so the tests wait for toasts or page changes with waitFor and waitToast. Server state
 * is then read back through get and info, and requestsDuring returning an empty log shows that a
 * form sent nothing.
 */
package com.alnovan.bblq4android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.fragment.*;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alnovan.bblq4android.R.id.*;
import static com.alnovan.bblq4android.view.activity.ContainerActivity.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndSafetyTest extends TestSupport {
    /**
     * Q0 is the placeholder entry; Q1 and Q2 are the two questions the tests choose.
     */
    static final String Q0 = "请选择安全问题", Q1 = "您的出生地是哪里？", Q2 = "您最喜欢的运动是什么？";
    /**
     * The JSON the server should hold for the choices: ids "1" and "2" map to Q1 and Q2. Answers
     * are stored in the same shape.
     */
    static final String QUESTIONS = "{\"1\":\"" + Q1 + "\",\"2\":\"" + Q2 + "\"}";

    @Test
    public void settingsShowsAgreementsAndVersionThenLogsOut() throws Exception {
        User user = signIn("13840000001", true);
        // An empty UserInfo, so the check after logout shows that it was cleared.
        Global.getInstance().setmUserInfo(new UserInfo());
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // Sets the alias that logout should remove; the removal at the end observes this.
        push.addExclusiveAlias("tw" + user.phone, "bblanqiu", (ok, m) -> { });
        ContainerActivity page = open(SETTINGS);
        click(page, tv_user_license_fragment_settings);
        assertWebPage(page, "用户协议", "yonghuxieyi.html");
        back(page);
        click(page, tv_recharge_license_fragment_settings);
        assertWebPage(page, "充值协议", "chongzhi.html");
        back(page);
        click(page, tv_about_fragment_settings);
        assertEquals("1.0", text(page, tv_version_fragment_about));
        back(page);
        click(page, tv_exit_fragment_settings);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
        assertNull(Global.getInstance().getUser(true));
        assertNull(Global.getInstance().getmUserInfo());
        // After logout the backend no longer accepts the old token and answers with error_code
        // 21305.
        assertEquals("21305", get("bblq/user/info?token=" + user.token).get("error_code").getAsString());
        String[] said = new String[1];
        // Removing the alias again reports "was not set", which shows logout already removed it;
        // the array holds the callback's message.
        push.removeAlias("tw" + user.phone, "bblanqiu", (ok, m) -> said[0] = m);
        assertTrue(said[0].contains("was not set"));
    }

    @Test // Settings' password route: no device password -> SETDEVICE, password only -> SAFE (both -> CheckSafe)
    public void changePasswordGoesToSetDeviceThenSafe() throws Exception {
        User user = signIn("13840000002", true);
        ContainerActivity page = open(SETTINGS);
        click(page, tv_change_password_fragment_settings);
        // With no device password stored, the route ends at SetDevicePasswordFragment.
        waitFor(() -> shown(page) instanceof SetDevicePasswordFragment);
        back(page);
        // Stores the MD5 of 1234 as the device password, so the second click takes the SAFE
        // branch.
        update(user, "storagepass", MyBaseUtils.md5("1234"));
        click(page, tv_change_password_fragment_settings);
        waitFor(() -> shown(page) instanceof SafeFragment);
    }

    @Test // a refused info lookup shows the server's error and the page stays
    public void refusedInfoLookupsKeepThePage() throws Exception {
        signIn("13840000008", true);
        // Only /bblq/user/info gets REFUSED, whose error text the toast shows; other paths still
        // reach the backend.
        serveThrough(answering("/bblq/user/info", REFUSED));
        ContainerActivity page = open(SETTINGS);
        click(page, tv_change_password_fragment_settings);
        waitToast("服务器拒绝");
        assertTrue(shown(page) instanceof SettingsFragment);

        ContainerActivity set = open(SETDEVICE);
        EditText digits = set.findViewById(ed_content_fragment_set_device);
        // Typing the four digits, with no click, is expected to trigger the same refused info
        // lookup on SETDEVICE.
        digits.setText("1234");
        waitToast("服务器拒绝");
        assertTrue(shown(set) instanceof SetDevicePasswordFragment);
    }

    @Test
    public void safeSavesTwoQuestionsAndPopsTwoPages() throws Exception {
        User user = signIn("13840000003", true);
        ContainerActivity page = open(SETTINGS);
        // Stack is SETTINGS, SETDEVICE, SAFE, so saving pops two pages back to SettingsFragment.
        post(SETDEVICE, null);
        post(SAFE, null);
        pick(page, sp_question_0_fragment_safe, Q1);
        pick(page, sp_question_1_fragment_safe, Q2);
        type(page, ed_answer_0_fragment_safe, "北京");
        type(page, ed_answer_1_fragment_safe, "篮球");
        click(page, btn_next_fragment_safe);
        waitToast("设置成功");
        assertTrue(shown(page) instanceof SettingsFragment);
        assertEquals(QUESTIONS, info(user).get("question").getAsString());
    }

    @Test // SAFE's rules: each spinner leaves out the other's choice (never the placeholder); incomplete forms send nothing
    public void spinnersLeaveOutTheOtherChoiceAndIncompleteFormsSendNothing() throws Exception {
        signIn("13840000004", true);
        ContainerActivity page = open(SAFE);
        Spinner first = page.findViewById(sp_question_0_fragment_safe), second = page.findViewById(sp_question_1_fragment_safe);
        pick(page, sp_question_0_fragment_safe, Q1);
        pick(page, sp_question_1_fragment_safe, Q2);
        // The full list has 6 entries. With Q1 taken by the first spinner the second one drops it,
        // leaving 5.
        assertEquals(5, second.getCount());
        assertFalse(items(second).contains(Q1));
        assertFalse(items(first).contains(Q2));
        assertEquals(Q1, first.getSelectedItem());
        type(page, ed_answer_0_fragment_safe, "北京");
        // Only one answer is typed, so the empty log means the click sent no request.
        assertEquals("", requestsDuring(() -> page.findViewById(btn_next_fragment_safe).performClick()));
        // Resetting the first spinner to the placeholder gives the second spinner back all 6
        // entries and keeps its Q2.
        pick(page, sp_question_0_fragment_safe, Q0);
        assertEquals(6, second.getCount());
        assertEquals(Q2, second.getSelectedItem());
        type(page, ed_answer_1_fragment_safe, "篮球");
        // Both answers are filled in but the first question is the placeholder, so again nothing
        // is sent.
        assertEquals("", requestsDuring(() -> page.findViewById(btn_next_fragment_safe).performClick()));
    }

    @Test // SAFE with isCheck
    public void checkModeChecksTheAnswersInsteadOfSaving() throws Exception {
        User user = signIn("13840000005", true);
        // The stored answers are 北京 for question 1 and 篮球 for question 2.
        update(user, "question", QUESTIONS, "answer", "{\"1\":\"北京\",\"2\":\"篮球\"}");
        ContainerActivity page = open(SETTINGS);
        SafeFragment check = new SafeFragment();
        // isCheck must be in the arguments before showFragment, since it switches the page to
        // checking.
        check.setArguments(new Bundle());
        check.getArguments().putBoolean("isCheck", true);
        page.showFragment(check, lay_content_activity_container);
        assertEquals("验证安全问题", text(page, tv_title_fragment_safe));
        // Q2 is paired with 北京, which belongs to Q1, so the first attempt must fail. The second
        // attempt swaps the answers so both match.
        pick(page, sp_question_0_fragment_safe, Q2);
        pick(page, sp_question_1_fragment_safe, Q1);
        type(page, ed_answer_0_fragment_safe, "北京");
        type(page, ed_answer_1_fragment_safe, "篮球");
        click(page, btn_next_fragment_safe);
        waitToast("安全问题回答错误");
        type(page, ed_answer_0_fragment_safe, "篮球");
        type(page, ed_answer_1_fragment_safe, "北京");
        click(page, btn_next_fragment_safe);
        waitToast("设置成功");
        assertTrue(shown(page) instanceof SettingsFragment);
    }

    @Test // CheckSafe, then SETDEVICE's rules: a deleted digit empties its box; with questions set the page finishes
    public void checkSafeAsksAStoredQuestionThenANewPasswordIsSet() throws Exception {
        User user = signIn("13840000006", true);
        // A device password plus questions sends the password route to CheckSafeFragment.
        update(user, "storagepass", MyBaseUtils.md5("1234"), "question", QUESTIONS, "answer", "{\"1\":\"北京\",\"2\":\"篮球\"}");
        ContainerActivity page = open(SETTINGS);
        click(page, tv_change_password_fragment_settings);
        waitFor(() -> shown(page) instanceof CheckSafeFragment);
        Spinner spinner = page.findViewById(sp_question_0_fragment_check_safe);
        // The spinner fills from the server; it lists only the two stored questions, with no
        // placeholder.
        waitFor(() -> spinner.getCount() == 2);
        assertEquals(Arrays.asList(Q1, Q2), items(spinner));
        pick(page, sp_question_0_fragment_check_safe, Q2);
        type(page, ed_answer_0_fragment_check_safe, "北京");
        click(page, btn_next_fragment_check_safe);
        waitToast("安全问题回答错误");
        type(page, ed_answer_0_fragment_check_safe, "篮球");
        click(page, btn_next_fragment_check_safe);
        waitToast("验证成功");
        assertTrue(shown(page) instanceof SetDevicePasswordFragment);

        EditText digits = page.findViewById(ed_content_fragment_set_device);
        digits.append("1");
        digits.append("2");
        // "12" becomes "1" after this delete, so the second box must empty.
        digits.getText().delete(1, 2);
        assertEquals("", text(page, tv_password_1_fragment_set_device));
        // "1" plus 3, 4 and 5 makes "1345", four digits, which triggers the save. Because
        // questions are set, the page then finishes.
        for (String d : new String[]{"3", "4", "5"}) digits.append(d);
        waitToast("设置成功");
        waitFor(page::isFinishing);
    }

    @Test
    public void setDeviceMasksThePhoneAndSavesFourDigits() throws Exception {
        User user = signIn("13840000007", true);
        ContainerActivity page = open(SETDEVICE);
        // Only the first three and last four digits of the phone stay visible.
        assertEquals("138****0007", text(page, tv_phone_fragment_set_device_password));
        EditText digits = page.findViewById(ed_content_fragment_set_device);
        for (String d : new String[]{"4", "3", "2", "1"}) digits.append(d);
        // Each typed digit lands in its own box, in typing order.
        assertEquals("4321", text(page, tv_password_0_fragment_set_device) + text(page, tv_password_1_fragment_set_device)
                + text(page, tv_password_2_fragment_set_device) + text(page, tv_password_3_fragment_set_device));
        waitToast("设置成功");
        // No questions are stored yet, so after saving the page moves on to SAFE.
        waitFor(() -> shown(page) instanceof SafeFragment);
        assertTrue(info(user).get("hasDevicePwd").getAsBoolean());
    }

    static void pick(ContainerActivity page, int spinnerId, String question) {
        Spinner spinner = page.findViewById(spinnerId);
        // Selects by entry text via its index in items, then idles so the selection listeners run.
        spinner.setSelection(items(spinner).indexOf(question));
        idle();
    }

    static List<Object> items(Spinner spinner) {
        List<Object> list = new ArrayList<>();
        // Copies the adapter's entries in display order.
        for (int i = 0; i < spinner.getCount(); i++) list.add(spinner.getItemAtPosition(i));
        return list;
    }
}
