/*
 * Robolectric tests of the Mine page, the profile page, nickname editing and the head icon upload,
 * each checked against the user info the backend reports. Mine is first opened signed out; the
 * test then signs in and comes back to it. Links are checked by the screen tag or intent each tap
 * produces. The head icon test grants storage only after the refusal dialog, returns a generated
 * picture as the picker result, and compares the uploaded file with the compressed copy in the
 * cache.
 */
package com.alnovan.bblq4android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.activity.MainActivity;
import com.alnovan.bblq4android.view.fragment.ChangeInfoFragment;
import com.alnovan.bblq4android.view.fragment.EditNickNameFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineAndProfileTest extends TestSupport {
    /**
     * JUnit gives each test a new folder and deletes it afterwards; it holds the generated photo.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void mineOffersLoginSignedOutThenShowsServerInfoAndLinks() throws Exception {
        click(open(MainActivity.class, null), R.id.iv_mine_activity_main);
        final ContainerActivity mine = follow();
        // Signed out, Mine shows the layout that offers sign-in.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lay_no_sign_fragment_mine).getVisibility());
        click(mine, R.id.tv_sign_fragment_mine);
        assertEquals(ContainerActivity.LOGIN, nextScreen());

        User user = signIn("13830000001", true);
        giveMoney(user, 20);
        comeBack(mine); // back from LOGIN
        waitFor(visible(mine, R.id.lay_sign_fragment_mine));
        // Lets the info answer fill the labels after the signed-in layout appears.
        idle();
        String nickname = info(user).get("nickname").getAsString();
        assertEquals(nickname, Global.getInstance().getmUserInfo().nickname);
        assertEquals(nickname, text(mine, R.id.tv_account_fragment_mine));
        assertEquals("信用值：" + info(user).get("score").getAsInt(), text(mine, R.id.tv_score_fragment_mine));
        // The 20 given to the wallet shows as the float's text, 20.0, with the currency sign.
        assertEquals("20.0元", text(mine, R.id.tv_money_fragment_mine));

        click(mine, R.id.tv_title_money_fragment_mine);
        Intent wallet = nextIntent();
        assertEquals(ContainerActivity.WALLET, wallet.getStringExtra(ContainerActivity.CONTAINER_TAG));
        // The wallet link carries the balance as a float extra, not only the screen tag.
        assertEquals(20f, wallet.getFloatExtra("money", 0), 0);
        // Links and expected screen tags are paired by index; the account name leads to
        // CHANGEINFO.
        int[] links = {R.id.tv_title_cost_fragment_mine, R.id.tv_title_score_fragment_mine,
                R.id.tv_title_settings_fragment_mine, R.id.tv_account_fragment_mine};
        String[] screens = {"COSTHISTORY", "SCORE", "SETTINGS", "CHANGEINFO"};
        for (int i = 0; i < links.length; i++) {
            click(mine, links[i]);
            assertEquals(screens[i], nextScreen());
        }
    }

    @Test // the nickname row waits for the user's info
    public void nicknameTapBeforeTheInfoStays() throws Exception {
        signIn("13830000004", true);
        serveThrough(answering("/bblq/user/info", REFUSED));
        ContainerActivity page = open(ContainerActivity.CHANGEINFO);
        answered();
        // With the info refused, the tap must not push the nickname editor.
        click(page, R.id.tv_title_nickname_fragment_change_info);
        assertTrue(shown(page) instanceof ChangeInfoFragment);
    }

    @Test
    public void profileShowsInfoAndEditsNickname() throws Exception {
        User user = signIn("13830000002", true);
        click(mine(), R.id.tv_account_fragment_mine);
        final ContainerActivity page = follow();
        // The auth label is filled from the info answer, so it is polled.
        waitFor(() -> "已认证".equals(text(page, R.id.tv_auth_fragment_change_info)));
        // Nickname, name and phone are joined to compare all three in one assertion.
        assertEquals("用户0002|test|13830000002", text(page, R.id.tv_nickname_fragment_change_info) + "|"
                + text(page, R.id.tv_name_fragment_change_info) + "|" + text(page, R.id.tv_phone_fragment_change_info));

        click(page, R.id.tv_title_nickname_fragment_change_info);
        assertTrue(shown(page) instanceof EditNickNameFragment);
        EditText name = page.findViewById(R.id.ed_content_fragment_edit_nickname);
        assertEquals("用户0002", name.getText().toString());
        // An empty nickname is refused on the page with a toast, and the editor stays open.
        name.setText("");
        click(page, R.id.btn_done_fragment_edit_nickname);
        assertEquals("昵称不能为空", toast());
        name.setText("球友");
        click(page, R.id.btn_done_fragment_edit_nickname);
        // Success shows a toast and pops back to the profile page. The backend info must hold the
        // new name before the label is checked.
        waitFor(() -> "修改成功".equals(toast()) && shown(page) instanceof ChangeInfoFragment);
        assertEquals("球友", info(user).get("nickname").getAsString());
        waitFor(() -> "球友".equals(text(page, R.id.tv_nickname_fragment_change_info)));

        user.type = User.IDCARD_PASS; // the label follows the signed-in user's type
        Global.getInstance().setUser(user);
        // Coming back reloads the page, and the auth label must now read as unverified for the
        // IDCARD_PASS user.
        comeBack(page);
        waitFor(() -> "未认证".equals(text(page, R.id.tv_auth_fragment_change_info)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
    public void headIconAsksForStorageThenUploadsCompressedPick() throws Exception {
        final User user = signIn("13830000003", true);
        click(mine(), R.id.lay_head_fragment_mine);
        final ContainerActivity page = follow();
        waitFor(() -> text(page, R.id.tv_nickname_fragment_change_info).length() > 0);

        // Without storage permission, the tap shows a dialog and starts no picker.
        click(page, R.id.tv_title_head_icon_fragment_change_info);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing() && texts(settings.getWindow().getDecorView()).contains("缺少访问相册及本地文件权限"));
        assertNull(nextIntent());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(page, R.id.tv_title_head_icon_fragment_change_info);
        Intent pick = nextIntent();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File photo = temp.newFile("photo.png");
        // A 400x300 PNG is written to stand as the photo the user picked.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivers the file's path list as the picker's result to the page that asked.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(photo.getPath()))));

        waitFor(() -> info(user).has("icon"));
        // The app must leave exactly one cropTemp_*.jpg copy in its cache.
        File[] copies = page.getCacheDir().listFiles((dir, n) -> n.startsWith("cropTemp_") && n.endsWith(".jpg"));
        assertEquals(1, copies.length);
        try (InputStream uploaded = new URL(info(user).get("icon").getAsString()).openStream()) {
            // Byte equality shows the upload is that cached JPEG copy, not the original PNG.
            assertArrayEquals(Files.readAllBytes(copies[0].toPath()), uploaded.readAllBytes());
        }
        // the reloaded info shows the 4:3 picture in place of the square default head
        final ImageView head = page.findViewById(R.id.iv_head_fragment_change_info);
        // Integer form of the 4:3 check: 400x300 gives 400*3 = 1200 and 300*4 = 1200, while any
        // square bitmap fails.
        waitFor(() -> {
            Bitmap shown = head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap() : null;
            return shown != null && shown.getWidth() * 3 == shown.getHeight() * 4;
        });
    }
}
