package com.lorvara.spotter.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.controller.MainTabActivity;
import com.lorvara.spotter.controller.PartyVIPUserSheetActivity;
import com.lorvara.spotter.controller.PartyVIPUserSheetFragment;
import com.lorvara.spotter.controller.PhotoSelectorActivity;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.dialog.VipAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F1-F6: an organizer's jobs, from the app's start. */
public class ClubJobsTest extends ServerTestBase {

    /** Signs in, has the operator approve the user's verification, starts the app and opens "create party". */
    CreatePartyActivity openCreate(String name, int level) throws Exception {
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        User u = signIn(name);
        if (level > 0) server.verify(u.getUrid(), level);
        MainTabActivity main = startMain();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_create).performClick();
        main.findViewById(R.id.tv_create_party).performClick();
        return next(main, CreatePartyActivity.class);
    }

    /** Lays out the sheet's list once its items came and clicks the item at the position. */
    static void clickItem(Activity a, final int pos) throws Exception {
        clickItem(a.getWindow().getDecorView(), pos);
    }

    static void clickItem(View root, final int pos) throws Exception {
        Thread.sleep(500); // lists drop a second tap within half a second (FastClickUtil)
        row(root, pos).performClick();
    }

    /** The list's row at the position, laid out once the items came. */
    static View row(View root, final int pos) throws Exception {
        final RecyclerView rv = root.findViewById(R.id.recyclerview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
                rv.layout(0, 0, 480, 2000);
                return rv.findViewHolderForAdapterPosition(pos) != null;
            }
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Hands the result that the screen set to the screen that started it. */
    static void back(Activity from, Activity to) {
        Intent started = shadowOf(to).peekNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A photo that the user picked in PhotoSelectorActivity. */
    void pickPhoto(CreatePartyActivity create, String name) throws Exception {
        clickItem(create, ((RecyclerView) create.findViewById(R.id.recyclerview)).getAdapter().getItemCount() - 1);
        next(create, PhotoSelectorActivity.class);
        File f = new File(context.getCacheDir(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        PhotoItem photo = new PhotoItem();
        photo.setPath(f.getPath());
        ((LocoApplication) context).setSelectedPhotos(Arrays.asList(photo));
        Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, null);
    }

    @Test
    public void unverifiedOrganizerIsAskedToVerify() throws Exception {
        CreatePartyActivity create = openCreate("newbie", 0);
        create.findViewById(R.id.layout_cate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipAlertDialog);
        assertEquals(null, shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void theTimePickerStaysOpenWhenTheScreenIsRecreated() throws Exception {
        CreatePartyActivity create = openCreate("org", 1);
        create.findViewById(R.id.layout_party_time).findViewById(R.id.tv_starttime).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        CreatePartyActivity again = (CreatePartyActivity) controllers.get(create).recreate().get(); // as on a rotation
        Dialog picker = ((com.lorvara.spotter.dialog.TimePickerDialog) again.getSupportFragmentManager().findFragmentByTag("timeholder")).getDialog();
        assertTrue(picker.isShowing());
        assertTrue(picker.findViewById(R.id.year) != null);
    }

    @Test
    public void createPartyWithCategoryAndPhotoPublishesIt() throws Exception {
        server.category("Hiking");
        server.category("Music");
        CreatePartyActivity create = openCreate("org", 1);
        create.findViewById(R.id.tv_preview).performClick();
        assertEquals(create.getString(R.string.party_fail_name), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.et_party_name)).setText("Lake walk");
        create.findViewById(R.id.layout_party_time).findViewById(R.id.tv_starttime).performClick(); // the start, through the time picker
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Dialog picker = ((com.lorvara.spotter.dialog.TimePickerDialog) create.getSupportFragmentManager().findFragmentByTag("timeholder")).getDialog();
        com.lorvara.spotter.commonview.wheel.WheelView year = picker.findViewById(R.id.year);
        year.setCurrentItem(year.getCurrentItem() + 1); // next year, at 9:30
        ((com.lorvara.spotter.commonview.wheel.WheelView) picker.findViewById(R.id.hour)).setCurrentItem(9);
        ((com.lorvara.spotter.commonview.wheel.WheelView) picker.findViewById(R.id.minute)).setCurrentItem(30);
        picker.findViewById(R.id.tv_confirm).performClick();
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.set(start.get(java.util.Calendar.YEAR) + 1, start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH), 9, 30, 0);
        assertEquals(com.lorvara.util.DateUtils.formatDateDotted(start.getTime()) + " " + com.lorvara.util.DateUtils.formatTimeAmPm(start.getTime()),
                ((TextView) create.findViewById(R.id.layout_party_time).findViewById(R.id.tv_starttime)).getText().toString());
        create.findViewById(R.id.layout_cate).performClick();
        CateSheetActivity cates = next(create, CateSheetActivity.class);
        clickItem(cates, 1);
        cates.findViewById(R.id.tv_right).performClick();
        back(cates, create);
        assertEquals("Music", ((TextView) create.findViewById(R.id.tv_cates)).getText().toString().replace("#", "").trim());
        pickPhoto(create, "lake");

        create.findViewById(R.id.tv_preview).performClick();
        PartyActivity preview = next(create, PartyActivity.class);
        preview.findViewById(R.id.tv_right).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PartySuccessDialog;
            }
        });
        PartyDetail p = myParty();
        assertEquals("Lake walk", p.getTitle());
        assertEquals("Music", p.getPartyTags().get(0).getTagName());
        assertTrue(p.getImgs().get(0).getContentText().startsWith("/file/"));
        long picked = start.getTimeInMillis() / 1000; // the picked start, and the end a day after it that the screen set
        assertEquals(picked, Long.parseLong(p.getStartTime()));
        assertEquals(picked + 86400, Long.parseLong(p.getEndTime()));
    }

    @Test
    public void aDraftReopenedLaterLetsTheOrganizerPickTheTime() throws Exception {
        CreatePartyActivity create = openCreate("org", 1);
        try {
            ((EditText) create.findViewById(R.id.et_party_name)).setText("Lake walk");
            create.findViewById(R.id.tv_save).performClick(); // the draft keeps the start the screen set: now
            assertEquals(create.getString(R.string.as_draft_success), ShadowToast.getTextOfLatestToast());
            create.finish();
            Thread.sleep(1100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            MainTabActivity main = startMain();
            main.findViewById(R.id.iv_create).performClick();
            main.findViewById(R.id.tv_create_party).performClick();
            CreatePartyActivity again = next(main, CreatePartyActivity.class);
            assertEquals("Lake walk", ((EditText) again.findViewById(R.id.et_party_name)).getText().toString());
            again.findViewById(R.id.layout_party_time).findViewById(R.id.tv_starttime).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertTrue(again.getSupportFragmentManager().findFragmentByTag("timeholder") != null); // the picker, not "活动开始后不可修改"
        } finally {
            new File(com.lorvara.util.FileUtils.getTmpDir() + "party").delete(); // the other tests start with no draft
        }
    }

    /** The newest of my parties, as the app's own list request reads it. */
    PartyDetail myParty() throws Exception {
        PartyListRequest r = new PartyListRequest(context);
        r.setListType(2);
        return (PartyDetail) ((PartyList) send(124, r, false)).get(0);
    }

    MainTabActivity main;
    ClubVIPActivity club;

    /** A verified organizer's club page, as the drawer's party row opens it. */
    ClubVIPActivity openClub(String name) throws Exception {
        final User u = signIn(name);
        server.verify(u.getUrid(), 1);
        main = startMain();
        final com.lorvara.spotter.controller.UserFragment user = (com.lorvara.spotter.controller.UserFragment)
                main.getSupportFragmentManager().findFragmentByTag(com.lorvara.spotter.controller.UserFragment.class.getName());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(com.lorvara.spotter.datacenter.AppPreferences.getUvType(context));
            }
        });
        main.findViewById(R.id.titlebar).findViewById(R.id.img_user).performClick(); // the avatar opens the drawer, which reloads the user's stats with it
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return user.getView().findViewById(R.id.tv_vip_tip).getVisibility() == View.GONE;
            }
        });
        user.getView().findViewById(R.id.layout_party).performClick();
        return next(main, ClubVIPActivity.class);
    }

    static void waitText(final View v, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) v).getText().toString().equals(text);
            }
        });
        assertEquals(text, ((TextView) v).getText().toString());
    }

    @Test
    public void organizerCashesOutTheBill() throws Exception {
        User fan = signIn("fan");
        server.paid(signIn("host").getUrid(), fan.getUrid(), 5000, "Lake walk");
        ClubVIPActivity club = openClub("host");
        club.findViewById(R.id.itv_bill).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitText(club.findViewById(R.id.tv_amount), "50.0元");
        assertEquals("活动：Lake walk", ((TextView) club.findViewById(R.id.tv_description)).getText().toString()); // a payment for a party
        club.findViewById(R.id.tv_cash).performClick();
        CashActivity cash = next(club, CashActivity.class);
        ((EditText) cash.findViewById(R.id.et_amount)).setText("80");
        cash.findViewById(R.id.tv_commit).performClick();
        assertEquals("单次最多申请提现50.0元", ShadowToast.getTextOfLatestToast());
        ((EditText) cash.findViewById(R.id.et_amount)).setText("20");
        cash.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择账户类型", ShadowToast.getTextOfLatestToast());
        cash.findViewById(R.id.itv_bank).performClick();
        View list = shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView();
        RecyclerView banks = list instanceof RecyclerView ? (RecyclerView) list : (RecyclerView) list.findViewById(R.id.recyclerview);
        banks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        banks.layout(0, 0, 480, 2000);
        banks.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((EditText) cash.findViewById(R.id.et_card)).setText("6222001");
        ((EditText) cash.findViewById(R.id.et_name)).setText("Host");
        cash.findViewById(R.id.tv_commit).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "待审核".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(cash.isFinishing());
        assertTrue(com.lorvara.spotter.datacenter.AppPreferences.getValue(cash, "bank@" + com.lorvara.spotter.datacenter.AppPreferences.getUrid(cash)).contains("6222001"));
        FundListRequest bill = new FundListRequest();
        assertEquals("3000", ((TotalAmountList) send(202, bill, false)).getTotalAmount());
    }

    /** The club's members as the app's own member request lists them. */
    String members(String host) throws Exception {
        com.lorvara.spotter.datacenter.UserListRequest r = new com.lorvara.spotter.datacenter.UserListRequest();
        r.setMode(12);
        r.setAuroraId(host);
        String out = "";
        for (Object m : ((com.lorvara.spotter.datacenter.ModeListResponse) send(53, r, false)).getItems())
            out += ((com.lorvara.spotter.datacenter.GroupInfo) m).getUsername() + ((com.lorvara.spotter.datacenter.GroupInfo) m).getRole() + ";";
        return out;
    }

    @Test
    public void organizerManagesClubMembers() throws Exception {
        User host = signIn("club");
        server.verify(host.getUrid(), 1);
        for (String n : new String[] {"amy", "ben", "cy"}) {
            signIn(n);
            MemberOpRequest join = new MemberOpRequest();
            join.setHostUri(host.getUrid());
            join.setOp("1");
            send(210, join, true);
        }
        ClubVIPActivity club = openClub("club");
        club.findViewById(R.id.itv_member).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final PartyVIPUserSheetFragment list = (PartyVIPUserSheetFragment) club.getSupportFragmentManager().findFragmentByTag("vip_member");
        final View cy = row(list.getView(), 2);
        cy.performLongClick();
        java.util.ArrayList<View> op = new java.util.ArrayList<>();
        shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView().findViewsWithText(op, "设置管理员", View.FIND_VIEWS_WITH_TEXT);
        op.get(0).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception { // the row is bound anew with the role
                return row(list.getView(), 2).findViewById(R.id.tv_role).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("amy0;ben0;cy1;", members(host.getUrid()));

        list.getView().findViewById(R.id.tv_batch).performClick();
        final PartyVIPUserSheetActivity batch = next(club, PartyVIPUserSheetActivity.class);
        batch.findViewById(R.id.tv_delete).performClick(); // nobody picked: nothing is sent
        for (int i = 0; i < 2; i++) row(batch.getWindow().getDecorView(), i).findViewById(R.id.iv_check).performClick();
        batch.findViewById(R.id.tv_delete).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "操作成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("cy1;", members(host.getUrid()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A party that the organizer published through the app's own request (a day ahead), with partners who signed up with a form. */
    PartyDetail hostParty(String host, String title, String... partners) throws Exception {
        signIn(host);
        long t = System.currentTimeMillis() / 1000 + 86400;
        PartyDetail p = new PartyDetail();
        p.parseJson(new org.json.JSONObject("{title:'" + title + "',needconfirm:1,route:[{starttime:" + t + ",endtime:" + (t + 7200) + ",landmark:'Lake'}]}"));
        PartyCreateRequest create = new PartyCreateRequest();
        create.setParty(p);
        PartyDetail made = (PartyDetail) send(130, create, true);
        for (String n : partners) {
            signIn(n);
            PartyOrderRequest join = new PartyOrderRequest();
            join.setStatus(3);
            join.setPartyId("" + made.getPartyId());
            join.setHostUrid(made.getHostInfo().getUid());
            join.setFormData("{\"name\":\"" + n + "\"}");
            send(133, join, true);
        }
        return made;
    }

    /** The organizer's party opened from the club's party list, then its manage button. */
    PartyManageActivity openManage(String host) throws Exception {
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        club = openClub(host);
        club.findViewById(R.id.itv_party).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickItem(club, 0);
        final PartyActivity party = next(club, PartyActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return party.party != null && party.party.getAttendState() == 10;
            }
        });
        party.findViewById(R.id.tv_attend).performClick();
        return next(party, PartyManageActivity.class);
    }

    @Test
    public void organizerEditsTheParty() throws Exception {
        hostParty("editor", "Lake walk");
        PartyManageActivity manage = openManage("editor");
        manage.findViewById(R.id.layout_editparty).performClick();
        CreatePartyActivity edit = next(manage, CreatePartyActivity.class);
        EditText name = edit.findViewById(R.id.et_party_name);
        assertEquals("Lake walk", name.getText().toString());
        edit.findViewById(R.id.tv_preview).performClick();
        assertEquals("请至少添加一张活动图片", ShadowToast.getTextOfLatestToast());
        name.setText("River walk");
        pickPhoto(edit, "river");
        edit.findViewById(R.id.tv_preview).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "修改成功!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        PartyDetail p = myParty();
        assertEquals("River walk", p.getTitle());
        assertTrue(p.getImgs().get(0).getContentText().startsWith("/file/"));
    }

    /** The ticket code that a partner's party screen shows him. */
    String ticket(PartyDetail made, String partner) throws Exception {
        signIn(partner);
        PartyDetailRequest r = new PartyDetailRequest(context);
        r.setPartyId("" + made.getPartyId());
        return ((PartyDetail) send(134, r, false)).getCheckinCode().getMyCode();
    }

    /** Shows the scanner a QR code of the text, as the camera would. */
    void scan(PartyManageActivity manage, String text) throws Exception {
        manage.findViewById(R.id.tv_scan).performClick();
        com.lorvara.spotter.controller.LocoScanActivity scan = next(main, com.lorvara.spotter.controller.LocoScanActivity.class);
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        byte[] gray = new byte[200 * 200];
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) gray[y * 200 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        scan.getCameraManager().onPreviewFrame(gray, 200, 200);
    }

    @Test
    public void organizerConfirmsPartnersChecksTicketsAndCancels() throws Exception {
        PartyDetail made = hostParty("boss", "Night run", "amy", "ben");
        String code = ticket(made, "ben");
        final PartyManageActivity manage = openManage("boss");
        manage.findViewById(R.id.tv_partner_confirm).performClick();
        final PartnerConfirmActivity confirm = next(manage, PartnerConfirmActivity.class);
        clickItem(confirm, 1);
        confirm.findViewById(R.id.tv_right).performClick();
        assertEquals(confirm.getString(R.string.party_partner_select_tip), ShadowToast.getTextOfLatestToast());
        RecyclerView rows = confirm.findViewById(R.id.recyclerview);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_forms).performClick();
        assertEquals("ben", ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_form)).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_right).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        back(confirm, manage);
        assertEquals(manage.getString(R.string.party_manage_partner_num, 2) + manage.getString(R.string.party_manage_partner_confirm_num, "1"),
                ((TextView) manage.findViewById(R.id.tv_partner_num)).getText().toString());

        scan(manage, "no ticket");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "not a ticket code".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("not a ticket code", ShadowToast.getTextOfLatestToast());
        final int shown = ShadowDialog.getShownDialogs().size();
        scan(manage, code);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() > shown;
            }
        });
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("ben", ((TextView) form.findViewById(R.id.tv_name)).getText().toString().replaceAll("\\(.*", ""));

        manage.findViewById(R.id.tv_party_cancel).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return manage.isFinishing();
            }
        });
        assertEquals(manage.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
        assertEquals(4, myParty().getState());
    }

    /** Writes the notice's text and sends it; an empty text is refused first. */
    static void sendNotice(final CreatePartyNoticeActivity create, String text) throws Exception {
        create.findViewById(R.id.tv_commit).performClick();
        assertEquals("请填写通知内容", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_content)).setText(text);
        create.findViewById(R.id.tv_commit).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        });
    }

    /** The notice rows that the list shows, as their text. */
    static String rows(View list, final int n) throws Exception {
        final RecyclerView rv = list.findViewById(R.id.recyclerview);
        final StringBuilder out = new StringBuilder();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
                rv.layout(0, 0, 480, 2000);
                out.setLength(0);
                for (int i = 0; rv.findViewHolderForAdapterPosition(i) != null; i++)
                    out.append(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_at)).getText())
                            .append(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content)).getText()).append(";");
                return rv.getAdapter().getItemCount() == n;
            }
        });
        return out.toString();
    }

    @Test
    public void organizerSendsNoticesToPartnersAndMembers() throws Exception {
        String chief = hostParty("chief", "Picnic", "amy").getHostInfo().getUid();
        server.verify(chief, 1);
        signIn("ben"); // a member of the club, not a partner
        MemberOpRequest join = new MemberOpRequest();
        join.setHostUri(chief);
        join.setOp("1");
        send(210, join, true);
        PartyManageActivity manage = openManage("chief");
        java.util.ArrayList<View> entry = new java.util.ArrayList<>();
        manage.getWindow().getDecorView().findViewsWithText(entry, "活动通知", View.FIND_VIEWS_WITH_TEXT);
        entry.get(0).performClick();
        PartyNoticesActivity notices = next(manage, PartyNoticesActivity.class);
        sendNotice(next(notices, CreatePartyNoticeActivity.class), "Bring water");
        assertEquals("@参加了[Picnic]的人Bring water;", rows(notices.getWindow().getDecorView(), 1));

        club.findViewById(R.id.itv_message).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        club.findViewById(R.id.tv_add).performClick();
        CreatePartyNoticeActivity create = next(club, CreatePartyNoticeActivity.class);
        create.findViewById(R.id.layout_title).performClick();
        FilterPartySheetActivity filter = next(create, FilterPartySheetActivity.class);
        clickItem(filter, 0);
        back(filter, create);
        assertEquals("参加了[Picnic]的人", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
        sendNotice(create, "Meet at nine");
        club.findViewById(R.id.tv_add).performClick();
        sendNotice(next(club, CreatePartyNoticeActivity.class), "All welcome");
        View list = club.getSupportFragmentManager().findFragmentByTag("vip_message").getView();
        assertEquals("@所有成员All welcome;@参加了[Picnic]的人Meet at nine;@参加了[Picnic]的人Bring water;", rows(list, 3));
        ((RecyclerView) list.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete).performClick();
        assertEquals("@所有成员All welcome;@参加了[Picnic]的人Bring water;", rows(list, 2));
        assertEquals(2, ((PartyNoticeList) send(129, new PartyNoticeListRequest(), false)).size());
        assertEquals("Bring water;Meet at nine;", partyMessages("amy"));
        assertEquals("All welcome;", partyMessages("ben"));
    }

    @Test
    public void partnerSeesTheNewestPartyNoticeAtTheStart() throws Exception {
        int[] pids = {hostParty("chief", "Picnic", "amy").getPartyId(), hostParty("chief", "Hike", "amy").getPartyId()};
        signIn("chief");
        for (int pid : pids) {
            PartyNoticeRequest notice = new PartyNoticeRequest();
            notice.setPartyId("" + pid);
            notice.setContent("Bring a hat");
            send(126, notice, true);
        }
        signIn("amy");
        for (final String title : new String[] {"Hike", "Picnic"}) { // the newest first; each is acknowledged as it shows
            startMain();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.lorvara.spotter.dialog.PartyNotifyDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(title, ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
            shown.dismiss();
            waitUntil(() -> !com.lorvara.spotter.datacenter.RemoteServer.getInstance().getMessageStateUrl(context).contains(title));
        }
    }

    /** The party messages that the user finds from the app's start: the message centre's party row. */
    String partyMessages(String user) throws Exception {
        signIn(user);
        MainTabActivity main = startMain();
        main.findViewById(R.id.iv_message).performClick();
        com.lorvara.spotter.controller.WrapFragmentActvitity centre = next(main, com.lorvara.spotter.controller.WrapFragmentActvitity.class);
        row(centre.getWindow().getDecorView(), 1); // the rows came, laid out
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        centre.getWindow().getDecorView().findViewsWithText(found, centre.getString(R.string.party_msg), View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        final com.lorvara.spotter.controller.ChatActivity chat = next(centre, com.lorvara.spotter.controller.ChatActivity.class);
        final RecyclerView list = chat.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        String out = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object m = ((com.lorvara.callback.ItemAdapter) list.getAdapter()).getItem(i);
            if (m instanceof com.lorvara.spotter.datacenter.ChatMessage) out += ((com.lorvara.spotter.datacenter.ChatMessage) m).getContentText() + ";";
        }
        return out;
    }

    /** Opens the club page from the user centre that the view leads to, and picks the club menu's entry. */
    void clubMenu(Activity from, View opener, String entry) throws Exception {
        opener.performClick();
        Activity center = next(from, com.lorvara.spotter.controller.UserCenterActivity.class);
        final com.lorvara.spotter.controller.PublicUserVIPActivity page = next(center, com.lorvara.spotter.controller.PublicUserVIPActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.util.ReflectionHelpers.getField(page, "partyInfo") != null;
            }
        });
        page.findViewById(R.id.iv_more).performClick();
        View menu = shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, 2000);
        java.util.ArrayList<View> op = new java.util.ArrayList<>();
        menu.findViewsWithText(op, entry, View.FIND_VIEWS_WITH_TEXT);
        View item = op.get(0);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
    }

    @Test
    public void fanJoinsAClubFromItsPartyAndLeavesFromMyClubs() throws Exception {
        final User guide = signIn("guide");
        server.verify(guide.getUrid(), 1);
        hostParty("guide", "Hike");
        signIn("amy");
        main = startMain();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        clickItem(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView(), 1);
        final PartyActivity party = next(main, PartyActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return party.party != null;
            }
        });
        clubMenu(party, party.findViewById(R.id.layout_party_organizer), "加入社团");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return members(guide.getUrid()).equals("amy0;");
            }
        });
        assertEquals("amy0;", members(guide.getUrid()));

        com.lorvara.spotter.controller.UserFragment user = (com.lorvara.spotter.controller.UserFragment)
                main.getSupportFragmentManager().findFragmentByTag(com.lorvara.spotter.controller.UserFragment.class.getName());
        user.getView().findViewById(R.id.layout_viplist).performClick();
        Activity clubs = next(main, com.lorvara.spotter.controller.WrapFragmentActvitity.class);
        assertEquals("举办了1次活动", ((TextView) row(clubs.getWindow().getDecorView(), 0).findViewById(R.id.tv_num)).getText().toString());
        clubMenu(clubs, row(clubs.getWindow().getDecorView(), 0), "退出社团");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return members(guide.getUrid()).isEmpty();
            }
        });
        assertEquals("", members(guide.getUrid()));
    }

    /** The organizer may cancel until an hour before the start; a running party shows why it can't be cancelled. */
    @Test
    public void cancelIsOfferedUntilAnHourBeforeTheStart() throws Exception {
        signIn("host");
        long now = System.currentTimeMillis() / 1000;
        for (long start : new long[] {now + 7200, now + 1800, now - 600}) {
            PartyDetail p = new PartyDetail();
            p.parseJson(new org.json.JSONObject("{PID:7,title:'Walk',hosturid:'1',starttime:'" + start + "',endtime:'" + (now + 9000) + "'}"));
            PartyManageActivity manage = org.robolectric.Robolectric.buildActivity(PartyManageActivity.class,
                    new Intent(context, PartyManageActivity.class).putExtra("party", p)).setup().get();
            assertEquals(start == now + 7200, manage.findViewById(R.id.layout_schedule_op).getVisibility() == View.VISIBLE);
            assertEquals(start < now ? "活动开始后不可以取消" : "", ((TextView) manage.findViewById(R.id.tv_party_tip)).getText().toString());
        }
    }
}
