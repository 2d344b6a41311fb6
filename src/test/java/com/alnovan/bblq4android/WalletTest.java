/*
 * Robolectric tests for the wallet, recharge and WeChat pay-result screens, driven through
 * TestSupport helpers such as signIn, click and waitFor, with server state read back through get.
 * JUnit builds a new instance for each test, registers it on the default EventBus before the test
 * and unregisters it after, so onOrder collects into orders only the EventOrder strings posted
 * during that test. recharge() walks from MINE to the wallet to the recharge form. payResult()
 * sends a PayResp through the WeChat SDK channel as if WeChat had sent it, then opens the
 * WXPayEntryActivity that the resulting intent names.
 */
package com.alnovan.bblq4android;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.fragment.PutMoneyFragment;
import com.alnovan.bblq4android.view.fragment.RechargeHistoryFragment;
import com.alnovan.bblq4android.view.fragment.WalletFragment;
import com.alnovan.bblq4android.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends TestSupport {
    /**
     * Filled only by onOrder, and empty at the start of every test because each test method gets a
     * new instance.
     */
    private final List<String> orders = new ArrayList<>();

    @Before
    public void listen() {
        // Without this registration onOrder is never called, and the success case in the
        // pay-result test would see an empty list.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // The default bus is shared by the whole process, so unregistering keeps a finished test's
        // instance from receiving the next test's events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onOrder(EventOrder order) {
        orders.add(order.getOrder());
    }

    static JsonArray rechargeOrders(User user) throws Exception {
        // Asks the server for the user's recharge orders; the tests read each entry's chargeQuota
        // and state and treat index 0 as the newest.
        return get("bblq/user/chargeinfo?token=" + user.token).getAsJsonArray("result");
    }

    /** PUTMONEY as WALLET (opened from MINE) opens it. */
    ContainerActivity recharge() {
        // Callers rely on the returned page already showing PutMoneyFragment, which the assertion
        // below checks before they click tiles or pay buttons.
        click(mine(), R.id.tv_title_money_fragment_mine);
        ContainerActivity page = follow();
        click(page, R.id.btn_recharge_fragment_wallet);
        assertTrue(shown(page) instanceof PutMoneyFragment);
        return page;
    }

    /** WeChat hands a pay result to the app through the SDK's message channel. */
    WXPayEntryActivity payResult(int errCode) {
        // The tests use three error codes, each mapped to a toast: 0 gives 支付成功, -1 gives 支付异常 and
        // -2 gives 支付取消.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + Global.APPID;
        args.bundle = extras;
        args.launchMode = 1;
        // Reports WeChat's package name as the sender's, so the message goes out as if WeChat had
        // sent it.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send returns true once it has started the target activity; nextIntent() then takes the
        // intent it started, and open() opens it.
        assertTrue(MMessageActV2.send(weChat, args));
        return open(WXPayEntryActivity.class, nextIntent());
    }

    @Test
    public void walletShowsServerBalanceAndRechargeListAndOpensRecharge() throws Exception {
        User user = signIn("13830000011", true);
        giveMoney(user, 20);
        ContainerActivity mine = mine();
        giveMoney(user, 50); // MINE still says 20: the wallet must ask the server
        click(mine, R.id.tv_title_money_fragment_mine);
        final ContainerActivity page = follow();
        // 70.00 is 20 + 50 with two decimals; the view shows the amount, then a newline, then the
        // label.
        waitFor(() -> text(page, R.id.tv_money_fragment_wallet).equals("70.00\n余额(元)"));

        Toolbar bar = page.findViewById(R.id.toolbar_fragment_wallet);
        // The toolbar's detail action swaps the recharge history in for the wallet.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_detail_menu_wallet, 0));
        assertTrue(shown(page) instanceof RechargeHistoryFragment);
        final RecyclerView list = page.findViewById(R.id.rv_content_fragment_recharge_history);
        // Two rows, one for each giveMoney call; the newest row is the 50 top-up, starting with
        // the success status and ending with the amount and payment method.
        waitFor(() -> list.getChildCount() == 2);
        String newest = texts(list.getChildAt(0));
        assertTrue(newest, newest.startsWith("充值成功|") && newest.endsWith("|50.00元|支付宝支付|"));

        // Going back returns to the wallet, so its recharge button can be clicked again.
        back(page);
        click(page, R.id.btn_recharge_fragment_wallet);
        assertTrue(shown(page) instanceof PutMoneyFragment);
    }

    @Test
    public void rechargeByAlipayStaysUnpaidWeChatNeedsTheAppAndAgreementOpens() throws Exception {
        User user = signIn("13830000012", true);
        final ContainerActivity page = recharge();
        // The second tile sets 20, the quota the server records below.
        click(page, R.id.tv_recharge_2_fragment_put_money);
        click(page, R.id.btn_alipay_fragment_put_money);
        click(page, R.id.btn_done_fragment_put_money);
        // The Alipay payment cannot finish in the test, so the toast reports failure while the
        // order stays on the server with state 0.
        waitToast("支付失败");
        JsonArray list = rechargeOrders(user);
        assertEquals(1, list.size());
        assertEquals(20f, list.get(0).getAsJsonObject().get("chargeQuota").getAsFloat(), 0);
        assertEquals(0, list.get(0).getAsJsonObject().get("state").getAsInt());

        // WeChat is not installed on the test device, so choosing it ends in the 没安装微信 toast.
        click(page, R.id.btn_wxpay_fragment_put_money);
        click(page, R.id.btn_done_fragment_put_money);
        assertEquals("没安装微信", toast());

        click(page, R.id.tv_user_license_fragment_put_money);
        assertWebPage(page, "充值协议", "chongzhi.html");
    }

    @Test // refusals show no balance and start no payment; a balance after the user left lands on the old page
    public void refusedAndLateAnswersKeepTheWalletWhole() throws Exception {
        signIn("13830000014", true);
        // With the info request refused, the balance is shown as 0.00.
        serveThrough(answering("/bblq/user/info", REFUSED));
        ContainerActivity wallet = open(ContainerActivity.WALLET);
        answered();
        assertEquals("0.00\n余额(元)", text(wallet, R.id.tv_money_fragment_wallet));

        serveThrough(answering("/bblq/alipay/charge/init", REFUSED));
        ContainerActivity page = open(ContainerActivity.PUTMONEY);
        click(page, R.id.btn_alipay_fragment_put_money);
        click(page, R.id.btn_done_fragment_put_money);
        waitToast("服务器拒绝");

        // With a slow server, the balance request is still pending when the page is left;
        // answered() waits for it, and the test passes if delivering it to the left page raises
        // nothing.
        serveThrough(slow());
        leave(open(ContainerActivity.WALLET));
        answered();
    }

    @Test
    public void tilesSetTheAmountAndHighlightTheChoice() throws Exception {
        final User user = signIn("13830000013", true);
        ContainerActivity page = recharge();
        click(page, R.id.btn_alipay_fragment_put_money);
        // 0 means no tile is clicked, so the first order uses the amount the form starts with.
        int[] tiles = {0, R.id.tv_recharge_1_fragment_put_money, R.id.tv_recharge_3_fragment_put_money};
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != 0) click(page, tiles[i]);
            click(page, R.id.btn_done_fragment_put_money);
            final int count = i + 1;
            // Waiting for each order to reach the server before the next click keeps the server's
            // list in click order.
            waitFor(() -> rechargeOrders(user).size() == count);
        }
        // Newest first: index 0 is the tile_3 order (10), index 1 the tile_1 order (50), and index
        // 2 the order made with no tile clicked (100).
        JsonArray list = rechargeOrders(user); // newest first
        for (int i = 0; i < 3; i++) {
            assertEquals(new float[]{10, 50, 100}[i], list.get(i).getAsJsonObject().get("chargeQuota").getAsFloat(), 0);
        }
        // White text marks the chosen tile: the last one clicked is white and tile_0 is not.
        int white = page.getResources().getColor(R.color.WHITE);
        assertEquals(white, ((TextView) page.findViewById(R.id.tv_recharge_3_fragment_put_money)).getCurrentTextColor());
        assertTrue(white != ((TextView) page.findViewById(R.id.tv_recharge_0_fragment_put_money)).getCurrentTextColor());
    }

    @Test
    public void weChatPayResultToastsEachOutcomeAndOnlySuccessTellsTheApp() {
        // Each outcome finishes the entry activity, and orders stays empty until the success code
        // arrives.
        assertTrue(payResult(-2).isFinishing());
        assertEquals("支付取消", toast());
        assertTrue(payResult(-1).isFinishing());
        assertEquals("支付异常", toast());
        assertTrue(orders.isEmpty());
        assertTrue(payResult(0).isFinishing());
        assertEquals("支付成功", toast());
        // Success posts PAY_SUCCESS_WX exactly once.
        assertEquals(Collections.singletonList(WXPayEntryActivity.PAY_SUCCESS_WX), orders);
    }

    @Test
    public void weChatSuccessClosesTheRechargePageOnReturn() throws Exception {
        signIn("13830000019", true);
        ContainerActivity page = recharge();
        // The success result arrives while the recharge page is away; when the user comes back,
        // the page returns to the wallet.
        payResult(0);
        comeBack(page);
        assertTrue(shown(page) instanceof WalletFragment);
    }
}
