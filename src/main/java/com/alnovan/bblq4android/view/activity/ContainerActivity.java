/*
 * Hosts pages as fragments in one content area, opening the first page from the CONTAINER_TAG
 * intent extra and later ones from EventOrder messages on EventBus. Several containers can be open
 * at once; the static countContainer and each instance's indexContainer make only the newest one
 * act on bus events, and PAGE_POP, PAGE_FINISH and TOKEN_ERROR close it. Every page goes onto the
 * fragment back stack. The back key, when the current fragment is not a MyFragment, posts
 * PAGE_POP, which pops pages or finishes the container once a single page is left.
 */
package com.alnovan.bblq4android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.fragment.AboutFragment;
import com.alnovan.bblq4android.view.fragment.BadScoreFragment;
import com.alnovan.bblq4android.view.fragment.ChangeInfoFragment;
import com.alnovan.bblq4android.view.fragment.CostHistoryFragment;
import com.alnovan.bblq4android.view.fragment.LoginFragment;
import com.alnovan.bblq4android.view.fragment.MineFragment;
import com.alnovan.bblq4android.view.fragment.PlaceFragment;
import com.alnovan.bblq4android.view.fragment.PutMoneyFragment;
import com.alnovan.bblq4android.view.fragment.ResultFragment;
import com.alnovan.bblq4android.view.fragment.SafeFragment;
import com.alnovan.bblq4android.view.fragment.ScanCodeFragment;
import com.alnovan.bblq4android.view.fragment.ScoreFragment;
import com.alnovan.bblq4android.view.fragment.ServiceFragment;
import com.alnovan.bblq4android.view.fragment.SetDevicePasswordFragment;
import com.alnovan.bblq4android.view.fragment.SettingsFragment;
import com.alnovan.bblq4android.view.fragment.UseBallFragment;
import com.alnovan.bblq4android.view.fragment.UseBoxFragment;
import com.alnovan.bblq4android.view.fragment.WalletFragment;
import com.alnovan.bblq4android.view.fragment.ZhiMaFragment;
import com.alnovan.bblq4android.view.fragment.ZhiMaScoreFragment;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 承载各页面Fragment的Activity,根据CONTAINER_TAG显示对应页面,并通过EventBus处理页面跳转和错误提示
 */

public class ContainerActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value picks the first page in onCreate; many of the constants below
     * double as EventOrder order strings in onEvent.
     */
    public static final String CONTAINER_TAG = "CONTAINER_TAG";
    public static final String LOGIN = "LOGIN";
    public static final String SAFE = "SAFE";
    public static final String SCAN = "SCAN";
    public static final String WALLET = "WALLET";
    public static final String USE_BOX = "USE_BOX";
    public static final String USE_BALL = "USE_BALL";
    public static final String RESULT = "RESULT";
    public static final String PLACE = "PLACE";
    public static final String ZHIMA = "ZHIMA";
    public static final String ZHIMASCORE = "ZHIMASCORE";
    public static final String MINE = "MINE";
    public static final String ABOUT = "ABOUT";
    public static final String SETDEVICE = "SETDEVICE";
    public static final String SETTINGS = "SETTINGS";
    public static final String PUTMONEY = "PUTMONEY";
    public static final String COSTHISTORY = "COSTHISTORY";
    public static final String SERVICE = "SERVICE";
    public static final String CHANGEINFO = "CHANGEINFO";
    public static final String SCORE = "SCORE";
    public static final String BAD_SCORE = "BAD_SCORE";
    /**
     * These two are handled only as bus orders: PAGE_FINISH closes the container outright,
     * PAGE_POP goes back one or more pages.
     */
    public static final String PAGE_FINISH = "PAGE_FINISH";
    public static final String PAGE_POP = "PAGE_POP";
    /**
     * Static count of containers. Each instance keeps its own index, and only the one whose index
     * equals the count handles bus events. Closing through PAGE_FINISH, PAGE_POP or TOKEN_ERROR
     * decrements it, so the container beneath becomes the handler again.
     */
    public static int countContainer=0;
    /**
     * Position of this container among the open ones, fixed at creation and starting from 1.
     */
    int indexContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Pre-increment makes the first container 1; with two open, a third gets index 3 and the
        // count becomes 3, so the other two stop reacting to events.
        indexContainer= ++countContainer;
        // Every container stays registered until onDestroy, so all of them receive each order; the
        // index check in onEvent filters them.
        EventBus.getDefault().register(this);
        // A missing, empty or unknown tag leaves the container with no fragment. A recreated
        // container gets its pages back from the saved state.
        String Fragment_tag = getIntent().getStringExtra(CONTAINER_TAG);
        if (savedInstanceState == null && !TextUtils.isEmpty(Fragment_tag))
            switch (Fragment_tag) {
                case LOGIN:
                    showFragment(new LoginFragment(), R.id.lay_content_activity_container);
                    break;
                case SCAN:
                    showFragment(new ScanCodeFragment(), R.id.lay_content_activity_container);
                    break;
                // The payload arrives as the string extra "data" and is passed on unchanged as the
                // fragment argument of the same name; USE_BALL and RESULT do the same.
                case USE_BOX: {
                    UseBoxFragment useBoxFragment = new UseBoxFragment();
                    Bundle args = new Bundle();
                    args.putString("data", getIntent().getStringExtra("data"));
                    useBoxFragment.setArguments(args);
                    showFragment(useBoxFragment, R.id.lay_content_activity_container);
                    break;
                }
                case USE_BALL: {
                    UseBallFragment useBallFragment = new UseBallFragment();
                    Bundle args = new Bundle();
                    args.putString("data", getIntent().getStringExtra("data"));
                    useBallFragment.setArguments(args);
                    showFragment(useBallFragment, R.id.lay_content_activity_container);
                    break;
                }
                case RESULT: {
                    ResultFragment resultFragment = new ResultFragment();
                    Bundle args = new Bundle();
                    args.putString("data", getIntent().getStringExtra("data"));
                    resultFragment.setArguments(args);
                    showFragment(resultFragment, R.id.lay_content_activity_container);
                    break;
                }
                case PLACE:
                    showFragment(new PlaceFragment(), R.id.lay_content_activity_container);
                    break;
                case ZHIMA:
                    showFragment(new ZhiMaFragment(), R.id.lay_content_activity_container);
                    break;
                case ZHIMASCORE:
                    showFragment(new ZhiMaScoreFragment(), R.id.lay_content_activity_container);
                    break;
                case MINE:
                    showFragment(new MineFragment(), R.id.lay_content_activity_container);
                    break;
                case SETDEVICE:
                    showFragment(new SetDevicePasswordFragment(), R.id.lay_content_activity_container);
                    break;
                case SETTINGS:
                    showFragment(new SettingsFragment(), R.id.lay_content_activity_container);
                    break;
                case PUTMONEY:
                    showFragment(new PutMoneyFragment(), R.id.lay_content_activity_container);
                    break;
                case COSTHISTORY:
                    showFragment(new CostHistoryFragment(), R.id.lay_content_activity_container);
                    break;
                case WALLET: {
                    WalletFragment walletFragment = new WalletFragment();
                    Bundle args = new Bundle();
                    // A missing money extra becomes 0.
                    args.putFloat("money", getIntent().getFloatExtra("money", 0));
                    walletFragment.setArguments(args);
                    showFragment(walletFragment, R.id.lay_content_activity_container);
                    break;
                }
                case SERVICE:
                    showFragment(new ServiceFragment(), R.id.lay_content_activity_container);
                    break;
                case CHANGEINFO:
                    showFragment(new ChangeInfoFragment(), R.id.lay_content_activity_container);
                    break;
                case SAFE:
                    showFragment(new SafeFragment(), R.id.lay_content_activity_container);
                    break;
                case SCORE:
                    showFragment(new ScoreFragment(), R.id.lay_content_activity_container);
                    break;
                case BAD_SCORE:
                    showFragment(new BadScoreFragment(), R.id.lay_content_activity_container);
                    break;
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reaching the activity are forwarded to CreditApp, whose instance
        // getOrCreateInstance ensures exists before the static onActivityResult call.
        CreditApp.getOrCreateInstance(getApplicationContext());
        CreditApp.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the fragment in resId, putting it on the back stack under tag unless it is already
     * known to the manager.
     */
    public void showFragment(Fragment fragment, int resId, String tag) {
        // A freshly built fragment has no tag yet, so this branch runs only for a fragment added
        // earlier under a tag that the manager still finds; it is then shown without a new back
        // stack entry.
        if (!TextUtils.isEmpty(fragment.getTag()) && getSupportFragmentManager().findFragmentByTag(fragment.getTag()) != null) {
            getSupportFragmentManager().beginTransaction().replace(resId, fragment).commitAllowingStateLoss();
        } else
            getSupportFragmentManager().beginTransaction().replace(resId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Used for every page in this file: each call replaces the current fragment and pushes an
     * unnamed back stack entry, so even the first page is an entry, which is why PAGE_POP needs
     * more than one entry before it pops.
     */
    public void showFragment(Fragment fragment, int resId) {
        // commitAllowingStateLoss lets navigation run after the state is saved, such as from a bus
        // event while the activity is stopped, without throwing; such a transaction can be lost if
        // the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(resId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Fragment fargment = getSupportFragmentManager().findFragmentById(R.id.lay_content_activity_container);
                // A MyFragment page gets the back key and decides what happens; its return value
                // is ignored. Any other page posts PAGE_POP, which the newest container handles.
                if (fargment != null && fargment instanceof MyFragment)
                    ((MyFragment) fargment).onKeyDown(keyCode, event);
                else {
                    EventBus.getDefault().post(new EventOrder(PAGE_POP, null));
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Returning true marks the back key as handled here, instead of passing it to the default
        // activity handling.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newest container destroyed without finishing (recreated on rotation, or by the
        // system) gives its index back, so its new instance takes the same one.
        if (!isFinishing() && indexContainer == countContainer) countContainer--;
        // Pairs with the register call in onCreate; without it the bus would keep delivering to,
        // and holding, the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventOrder order) {
        // Each registered container receives every order on the main thread; only the one whose
        // index equals the count acts, so an order opens a page in the newest container only.
        if (indexContainer==countContainer)
        switch (order.getOrder()) {
            case SETDEVICE:
                showFragment(new SetDevicePasswordFragment(), R.id.lay_content_activity_container);
                break;
            case SETTINGS:
                showFragment(new SettingsFragment(), R.id.lay_content_activity_container);
                break;
            case PUTMONEY:
                showFragment(new PutMoneyFragment(), R.id.lay_content_activity_container);
                break;
            case COSTHISTORY:
                showFragment(new CostHistoryFragment(), R.id.lay_content_activity_container);
                break;
            case LOGIN:
                showFragment(new LoginFragment(), R.id.lay_content_activity_container);
                break;
            case USE_BOX: {
                UseBoxFragment useBoxFragment = new UseBoxFragment();
                Bundle args = new Bundle();
                // The order's data object becomes a JSON string through MyBaseUtils.toJsonData and
                // goes into the same "data" argument that onCreate copies from the intent.
                args.putString("data", MyBaseUtils.toJsonData(order.getData()));
                useBoxFragment.setArguments(args);
                showFragment(useBoxFragment, R.id.lay_content_activity_container);
                break;
            }
            case USE_BALL: {
                UseBallFragment useBallFragment = new UseBallFragment();
                Bundle args = new Bundle();
                args.putString("data", MyBaseUtils.toJsonData(order.getData()));
                useBallFragment.setArguments(args);
                showFragment(useBallFragment, R.id.lay_content_activity_container);
                break;
            }
            case PAGE_FINISH:
                // onDestroy does not decrement for a finishing activity, so each path that calls
                // finish must decrement first; otherwise the count would stay on the closed
                // container and no open container would react to events.
                countContainer--;
                finish();
                break;
            case PAGE_POP://多于一层时出栈,否则关闭页面
                MyBaseUtils.hideSoftInputPan(this);
                // More than one entry is required because popping the first page would leave an
                // empty container; with one entry the container closes instead. Non-null data must
                // be an Integer pop count, which stops at the first page: with 3 entries and data
                // 2, one page remains, as it does with 2 entries. Null data pops one.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    // popBackStack only queues the pop, so the entry count read in the loop
                    // condition stays the same while looping. Data of 0 or less pops nothing and
                    // the container stays open.
                    if (order.getData() != null)
                        for (int i = 0; i < Math.min((int) order.getData(), getSupportFragmentManager().getBackStackEntryCount() - 1); i++)
                            getSupportFragmentManager().popBackStack();
                    else getSupportFragmentManager().popBackStack();
                } else {
                    countContainer--;
                    finish();
                }
                break;
            case "body"://显示传过来的信息
                // The data must be the String to show; the application context keeps the toast
                // independent of this activity.
                Toast.makeText(getApplicationContext(), (String) order.getData(), Toast.LENGTH_LONG).show();

                break;
            case ABOUT:
                showFragment(new AboutFragment(), R.id.lay_content_activity_container);
                break;
            case SAFE:
                showFragment(new SafeFragment(), R.id.lay_content_activity_container);
                break;
            // Posted by MyCallBack for that server error code; the page for setting the device
            // password opens in the newest container.
            case "UNSETDEVICEPASSWORD_ERROR"://未设置密码错误
                showFragment(new SetDevicePasswordFragment(), R.id.lay_content_activity_container);
                break;
            case "DEVICE_ERROR"://设备相关错误
                // Posted by MyCallBack with the server's error text as data, shown briefly.
                Toast.makeText(getApplicationContext(), (String) order.getData(), Toast.LENGTH_SHORT).show();
                break;
            case "TOKEN_ERROR"://需要重新登录错误
                // Only the top container receives this, so only it is finished; as with
                // PAGE_FINISH the count drops first, so the container beneath reacts again.
                countContainer--;
                finish();
                break;
        }
    }
}
