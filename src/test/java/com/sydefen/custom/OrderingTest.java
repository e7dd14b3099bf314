/*
 * Robolectric tests for the car-wash ordering flow: the at-door order form and its submit path,
 * the service, brand and model pickers, the orders tab, the order detail screen, payment and push
 * messages. Most tests sign up a user and add cars through WebApiUtils, move orders forward with
 * Backend's static calls, then launch screens and wait with idleUntil for asynchronous answers
 * before asserting on views. Pickers are tested by taking the request intent the caller started,
 * launching the picker with it, and handing the picker's result intent back to the caller through
 * receiveResult. The uid and car fields are shared between order() and the tests that set uid
 * themselves.
 */
package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.core.YJPushIntentService;
import com.sydefen.custom.data.Car;
import com.sydefen.custom.data.Order;
import com.sydefen.custom.data.OrderNumber;
import com.sydefen.custom.data.Service;
import com.sydefen.custom.ui.AtDoorServiceActivity;
import com.sydefen.custom.ui.MainActivity;
import com.sydefen.custom.ui.OrderDetailActivity;
import com.sydefen.custom.ui.OrdersFragment;
import com.sydefen.custom.ui.PaymentActivity;
import com.sydefen.custom.ui.SelectBrandActivity;
import com.sydefen.custom.ui.SelectModelActivity;
import com.sydefen.custom.ui.SelectServiceActivity;
import com.sydefen.custom.ui.view.SlideBar;
import com.sydefen.custom.wxapi.WXPayEntryActivity;
import com.sydefen.server.Backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderingTest extends AppHarness {
    /**
     * Phone number that every test here signs up with.
     */
    private static final String PHONE = "13900000001";
    /**
     * Text color of the current step in the detail timeline; the other steps use BLUE, as the
     * detail and refresh tests check.
     */
    private static final int ORANGE = Color.parseColor("#FA6A24");
    private static final int BLUE = Color.parseColor("#23A2E4");
    /**
     * Zero until a sign-up; order() takes zero to mean no user exists yet, and addCar needs it set
     * first.
     */
    private int uid;
    /**
     * Id of the flagged car that order() adds on its first call and reuses afterwards.
     */
    private int car;

    /**
     * Waits through answer() for the listener's result and casts it to Car. A true flag marks the
     * car the order form prefills: the first test adds an unflagged and a flagged car and expects
     * the flagged one on the form.
     */
    private Car addCar(int brand, int model, String color, String number, boolean flag) {
        return (Car) answer(l -> WebApiUtils.getInstance()
                .postAddOrModifyMyCar(0, uid, brand, model, "", color, number, flag, l));
    }

    /** Signs up, adds a car and creates an order with the service ids; returns its number. */
    private String order(String... items) {
        // Only the first call signs up and adds a flagged white car with brand 1 and model 101;
        // later calls in the same test order for that user and car.
        if (uid == 0) {
            uid = signUp(PHONE, "secret").getId();
            car = addCar(1, 101, "白色", "京A11111", true).getId();
        }
        // Service ids go in as strings, with fixed coordinates, address and phone; only the order
        // number from the OrderNumber answer is returned.
        return ((OrderNumber) answer(l -> WebApiUtils.getInstance().postCreateOrder(uid, car,
                List.of(items), 116.4, 39.9, "北京市朝阳区", PHONE, l))).number;
    }

    /**
     * Runs the three Backend steps in this order. The detail test then expects the fourth timeline
     * step to be current and the pay button shown. The number is returned so calls chain, as in
     * finished(order("2")).
     */
    private static String finished(String number) {
        Backend.accept(number);
        Backend.startService(number);
        Backend.finish(number);
        return number;
    }

    /**
     * City, address and coordinates come as extras; waiting for the select-car button to be shown
     * is taken as the form having loaded the user's car.
     */
    private AtDoorServiceActivity atDoor() {
        AtDoorServiceActivity door = launch(AtDoorServiceActivity.class,
                new Intent(app, AtDoorServiceActivity.class).putExtra("city", "北京市")
                        .putExtra("address", "北京市朝阳区建国路1号")
                        .putExtra("longitude", 116.4).putExtra("latitude", 39.9));
        idleUntil("the car", () -> door.findViewById(R.id.btn_select_car).isShown());
        return door;
    }

    /**
     * The returned intent serves both to launch the picker and as the request later passed to
     * receiveResult, so one intent links the two ends.
     */
    private static Intent forResult(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Fails unless the picker is finishing with RESULT_OK, then hands back its result intent.
     */
    private static Intent result(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /**
     * Idles first so the adapter has bound and laid out the row; a row not laid out gives no view
     * holder and this throws.
     */
    private static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * One entry per direct child of the group, in child order, read from the view with the given
     * id inside that child.
     */
    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(text(group.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Reads the message view of the most recent dialog, which the payment test uses for its
     * success, failure or cancel text.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview)).getText().toString();
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** Order a service: flagged car and first service prefilled; submit saves, orders, opens it. */
    @Test
    public void submitSavesTheCarCreatesTheOrderAndOpensIt() {
        // Two cars, the second flagged: the form should prefill 宝马, 3系, 黑色 and 京B22222 from it,
        // with the first service priced at 30.
        uid = signUp(PHONE, "secret").getId();
        addCar(1, 101, "白色", "京A11111", false);
        int flagged = addCar(2, 201, "黑色", "京B22222", true).getId();
        // A one-element array so the anonymous receiver can count refresh broadcasts.
        int[] refreshes = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter(OrdersFragment.ACTION_REFRESH_ORDER_LIST));

        AtDoorServiceActivity door = atDoor();
        assertEquals("合计金额：￥30", text(door, R.id.tv_price));
        assertEquals("宝马", text(door, R.id.tv_brand));
        assertEquals("3系", text(door, R.id.tv_model));
        assertEquals("黑色", text(door, R.id.et_color));
        assertEquals("京B22222", text(door, R.id.et_number));
        ((EditText) door.findViewById(R.id.et_color)).setText("红色");
        door.findViewById(R.id.btn_submit).performClick();
        idleUntil("the order", door::isFinishing);
        // Lets queued work such as the refresh broadcast run before the count is checked.
        idle();
        assertEquals(1, refreshes[0]);

        String number = nextStarted(door, OrderDetailActivity.class).getStringExtra("orderNumber");
        Order order = (Order) answer(l -> WebApiUtils.getInstance().getOrder(number, l));
        assertEquals(30, order.getPrice());
        assertEquals("普通洗车", order.getServices().get(0).getName());
        assertEquals(1, order.getServices().size());
        assertEquals("北京市朝阳区建国路1号", order.getAddress());
        // Index 1 is the second car added; it should be the flagged one, now red and still
        // flagged.
        Car saved = (Car) myCars(uid).get(1);
        assertEquals(flagged, saved.getId());
        assertEquals("红色", saved.getColor());
        assertTrue(saved.isFlag());
    }

    /** Order a service: offline, a refused car and a refused order each leave submit on and no spinner. */
    @Test
    public void submitFailuresLeaveTheFormUsable() {
        uid = signUp(PHONE, "secret").getId();
        addCar(1, 101, "白色", "京A11111", true);
        AtDoorServiceActivity door = atDoor();
        View submit = door.findViewById(R.id.btn_submit);
        // Offline, the toast appears at once without a request, so it is read straight after the
        // click.
        online(false);
        submit.performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        assertFalse(progressShown(door));

        online(true);
        // A color of a single space counts as missing.
        type(door, R.id.et_color, " ");
        submit.performClick();
        awaitToast("请填写车辆颜色和车牌号");
        assertTrue(submit.isEnabled());
        assertFalse(progressShown(door));

        type(door, R.id.et_color, "白色");
        // An empty address gives its own toast once the car fields are valid.
        type(door, R.id.tv_location, "");
        submit.performClick();
        awaitToast("请填写服务地址");
        assertTrue(submit.isEnabled());
        assertFalse(progressShown(door));
    }

    /** Order a service: a screen restored from saved state keeps the car, can submit, shows no spinner. */
    @Test
    public void restoredFormStaysReadyToSubmit() {
        uid = signUp(PHONE, "secret").getId();
        addCar(1, 101, "白色", "京A11111", true);
        // No coordinates are given here, only city and address.
        ActivityController<AtDoorServiceActivity> controller = Robolectric.buildActivity(
                AtDoorServiceActivity.class, new Intent(app, AtDoorServiceActivity.class)
                        .putExtra("city", "北京市").putExtra("address", "北京市朝阳区建国路1号")).setup();
        idleUntil("the car", () -> controller.get().findViewById(R.id.btn_select_car).isShown());
        // Recreation saves and restores the form; the car from that state (brand 1, model 101)
        // should read 奥迪 A4L.
        AtDoorServiceActivity door = controller.recreate().get();
        idle();
        assertEquals("奥迪", text(door, R.id.tv_brand));
        assertEquals("A4L", text(door, R.id.tv_model));
        assertFalse(progressShown(door));
        assertTrue(door.findViewById(R.id.btn_submit).isEnabled());
        door.findViewById(R.id.btn_submit).performClick();
        idleUntil("the order", door::isFinishing);
    }

    /** Pick services: one wash at most, any decorations, none refused; the order shows the choice. */
    @Test
    public void servicePickerChoicesReplaceTheOrderedServices() {
        uid = signUp(PHONE, "secret").getId();
        addCar(1, 101, "白色", "京A11111", true);
        AtDoorServiceActivity door = atDoor();
        ((ViewGroup) door.findViewById(R.id.layout_services)).getChildAt(0).performClick();
        Intent request = forResult(door, SelectServiceActivity.class);
        SelectServiceActivity select = launch(SelectServiceActivity.class, request);
        RecyclerView clear = (RecyclerView) select.findViewById(R.id.recyclerview_clear);
        RecyclerView decorate = (RecyclerView) select.findViewById(R.id.recyclerview_decorate);
        idleUntil("the services", () -> decorate.getAdapter().getItemCount() == 3);
        // The first wash row starts selected, matching the service the form prefilled.
        assertTrue(row(clear, 0).findViewById(R.id.check).isSelected());

        // Deselecting the only chosen wash leaves nothing selected, so save is refused and the
        // picker stays open.
        row(clear, 0).performClick();
        select.findViewById(R.id.tv_save).performClick();
        assertEquals("请至少选择一个服务项目", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        // Selecting wash 2 and then wash 1 leaves only wash 1, since at most one wash is allowed.
        // Decoration 0 goes on, 2 goes on and 0 comes off, leaving decoration 2.
        row(clear, 2).performClick();
        row(clear, 1).performClick();
        row(decorate, 0).performClick();
        row(decorate, 2).performClick();
        row(decorate, 0).performClick();
        assertFalse(row(clear, 2).findViewById(R.id.check).isSelected());
        select.findViewById(R.id.tv_save).performClick();
        Intent data = result(select);
        List<Integer> ids = new ArrayList<>();
        for (Object service : (List<?>) data.getSerializableExtra("services")) {
            ids.add(((Service) service).getId());
        }
        // Wash row 1 has id 2 and decoration row 2 has id 6.
        assertEquals(List.of(2, 6), ids);

        shadowOf(door).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals(List.of("精致洗车", "座套安装"),
                texts((ViewGroup) door.findViewById(R.id.layout_services), R.id.tv_name));
        // Those two services total 250.
        assertEquals("合计金额：￥250", text(door, R.id.tv_price));
    }

    /** Pick brand and model: sections, letters and hot brands; brand then model fill the car. */
    @Test
    public void brandThenModelPickersFillTheCar() {
        uid = signUp(PHONE, "secret").getId();
        addCar(1, 101, "白色", "京A11111", true);
        AtDoorServiceActivity door = atDoor();
        door.findViewById(R.id.layout_brand).performClick();
        Intent brandRequest = forResult(door, SelectBrandActivity.class);
        SelectBrandActivity brands = launch(SelectBrandActivity.class, brandRequest);
        SlideBar bar = (SlideBar) brands.findViewById(R.id.slide_bar);
        idleUntil("the brands", () -> !bar.letters.isEmpty());
        // The leading empty letter stands for the hot-brand header row, followed by the brand
        // initials.
        assertEquals(List.of("", "A", "B", "D", "F", "R", "T"), bar.letters);
        RecyclerView list = (RecyclerView) brands.findViewById(R.id.recyclerview);
        assertEquals(List.of("奥迪", "宝马", "奔驰", "大众", "丰田"),
                texts(row(list, 0).findViewById(R.id.layout_hot), R.id.tv_name));
        // Rows 1 to 6 mix letter headers with brands: A, 奥迪, B, 宝马, 奔驰, 本田.
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            rows.add(text(row(list, i), R.id.tv_name));
        }
        assertEquals(List.of("A", "奥迪", "B", "宝马", "奔驰", "本田"), rows);

        // Row 6 is 本田; its id 4 is passed on to the model picker.
        row(list, 6).performClick();
        Intent brand = result(brands);
        shadowOf(door).receiveResult(brandRequest, Activity.RESULT_OK, brand);
        Intent modelRequest = forResult(door, SelectModelActivity.class);
        assertEquals(4, modelRequest.getIntExtra("id", 0));
        SelectModelActivity models = launch(SelectModelActivity.class, modelRequest);
        RecyclerView modelList = (RecyclerView) models.findViewById(R.id.recyclerview);
        // Brand 4 has two models; the second, id 402, is 思域.
        idleUntil("the models", () -> modelList.getAdapter().getItemCount() == 2);
        assertEquals("雅阁", text(row(modelList, 0), R.id.tv_name));
        row(modelList, 1).performClick();
        Intent model = result(models);
        assertEquals(402, model.getIntExtra("id", 0));
        shadowOf(door).receiveResult(modelRequest, Activity.RESULT_OK, model);
        assertEquals("本田", text(door, R.id.tv_brand));
        assertEquals("思域", text(door, R.id.tv_model));

        // Launched with no caller this time, to test the hot-brand shortcut on its own.
        SelectBrandActivity again = launch(SelectBrandActivity.class);
        RecyclerView hotList = (RecyclerView) again.findViewById(R.id.recyclerview);
        idleUntil("the brands", () -> hotList.getAdapter().getItemCount() > 1);
        ((ViewGroup) row(hotList, 0).findViewById(R.id.layout_hot)).getChildAt(3).performClick();
        assertEquals("大众", result(again).getStringExtra("name"));
        assertEquals(6, result(again).getIntExtra("id", 0));
    }

    /**
     * Finds the pager child whose left edge equals position times (width plus page margin): with a
     * width of 480 and no margin, page 2 starts at 960. Only pages the pager keeps as children can
     * be found; any other position throws.
     */
    private static ViewGroup page(ViewPager pager, int position) {
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == position * (pager.getWidth() + pager.getPageMargin())) {
                return child.findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static List<String> numbers(ViewPager pager, int position) {
        List<String> numbers = texts(page(pager, position), R.id.order_number);
        // Strips the "订单编号：" label so only the number remains.
        numbers.replaceAll(s -> s.substring("订单编号：".length()));
        return numbers;
    }

    /** Orders tab: pages by status under the tabs, refresh, card tap, pay button, restore on a later page. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void ordersTabSortsOrdersIntoPages() {
        // Four orders in four states: waiting, finished and unpaid, finished and paid, and
        // cancelled.
        String waiting = order("1");
        String toPay = finished(order("2"));
        String paid = finished(order("1"));
        Backend.paid(paid);
        String cancelled = order("1");
        Backend.cancel(cancelled);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_order).performClick();
        View tab = main.findViewById(R.id.fragment_order);
        ViewPager pager = tab.findViewById(R.id.viewpager);
        ViewGroup indicator = tab.findViewById(R.id.indicator);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            titles.add(((TextView) indicator.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("进行中", "已完成", "已取消"), titles);
        // The in-progress page should hold the waiting and the unpaid orders, listed unpaid first.
        idleUntil("the orders", () -> numbers(pager, 0).size() == 2);
        assertEquals(List.of(toPay, waiting), numbers(pager, 0));
        // Only the unpaid finished order shows a pay button.
        assertEquals(View.VISIBLE, page(pager, 0).getChildAt(0).findViewById(R.id.tv_pay).getVisibility());
        assertFalse(page(pager, 0).getChildAt(1).findViewById(R.id.tv_pay).isShown());

        page(pager, 0).getChildAt(0).performClick();
        assertEquals(toPay, nextStarted(main, OrderDetailActivity.class).getStringExtra("orderNumber"));
        page(pager, 0).getChildAt(0).findViewById(R.id.tv_pay).performClick();
        Intent pay = nextStarted(main, PaymentActivity.class);
        assertEquals(toPay, pay.getStringExtra("orderNumber"));
        // Service 2 alone totals 50.
        assertEquals(50, pay.getIntExtra("total", 0));

        assertEquals(List.of(paid), numbers(pager, 1));
        // After the pay step, refresh should move toPay from page 0 to page 1 after paid.
        Backend.paid(toPay);
        tab.findViewById(R.id.btn_refresh).performClick();
        idleUntil("the refresh", () -> numbers(pager, 0).size() == 1);
        assertEquals(List.of(paid, toPay), numbers(pager, 1));

        // Tapping the third tab title switches the pager to page 2.
        indicator.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(cancelled), numbers(pager, 2));

        // After recreation the orders tab should reopen on page 2.
        MainActivity again = controller.recreate().get();
        again.findViewById(R.id.btn_order).performClick();
        ViewPager restored = again.findViewById(R.id.fragment_order).findViewById(R.id.viewpager);
        assertEquals(2, restored.getCurrentItem());
        idle();
        List<List<String>> pages = new ArrayList<>();
        // Every kept page is searched rather than one found by position, so the check does not
        // depend on the restored pager's layout.
        for (int i = 0; i < restored.getChildCount(); i++) {
            pages.add(texts(restored.getChildAt(i).findViewById(R.id.recyclerview), R.id.order_number));
        }
        assertTrue(pages.contains(List.of("订单编号：" + cancelled)));
    }

    /** Order detail: timeline at status 3, merchant, fold/unfold of 3 services, pay button. */
    @Test
    public void detailShowsTheTimelineAndFoldsServices() {
        // Services 1, 4 and 5 total 980; the order goes through all three steps in finished().
        String number = finished(order("1", "4", "5"));
        OrderDetailActivity detail = launch(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderNumber", number));
        idleUntil("the order", () -> text(detail, R.id.tv_number).equals(number));
        assertEquals("合计金额：￥980", text(detail, R.id.tv_total));
        assertEquals("蓝天上门洗车队", text(detail.findViewById(R.id.layout_merchant), R.id.tv_name));
        assertTrue(detail.findViewById(R.id.layout_merchant).isShown());
        int[] statuses = {R.id.tv_status1, R.id.tv_status2, R.id.tv_status3, R.id.tv_status4};
        int[] times = {R.id.tv_time1, R.id.tv_time2, R.id.tv_time3, R.id.tv_time4};
        // The first three steps are blue and step 4 is orange; each of the four has a time.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3 ? ORANGE : BLUE, color(detail, statuses[i]));
            assertFalse(text(detail, times[i]).isEmpty());
        }
        assertEquals("", text(detail, R.id.tv_time5));

        ViewGroup services = (ViewGroup) detail.findViewById(R.id.layout_services);
        // Folded, only the first two of the three services show.
        assertEquals(List.of("普通洗车", "打蜡"), texts(services, R.id.tv_name));
        assertTrue(detail.findViewById(R.id.btn_hide_show).isShown());
        detail.findViewById(R.id.btn_hide_show).performClick();
        assertEquals(List.of("普通洗车", "打蜡", "镀晶"), texts(services, R.id.tv_name));
        idle();
        // After unfolding and a layout pass, the detail block must sit below the fold button and
        // not overlap it.
        assertTrue(detail.findViewById(R.id.layout_order_detail).getTop()
                >= detail.findViewById(R.id.btn_hide_show).getBottom());
        detail.findViewById(R.id.btn_hide_show).performClick();
        // Folding again drops back to two rows.
        assertEquals(2, services.getChildCount());

        assertTrue(detail.findViewById(R.id.tv_pay).isShown());
        detail.findViewById(R.id.tv_pay).performClick();
        Intent pay = nextStarted(detail, PaymentActivity.class);
        assertEquals(number, pay.getStringExtra("orderNumber"));
        assertEquals(980, pay.getIntExtra("total", 0));
    }

    /** Order detail: a new order hides merchant and pay; refresh and push broadcast reload it. */
    @Test
    public void detailReloadsOnRefreshAndPushBroadcast() {
        String number = order("1");
        OrderDetailActivity detail = launch(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderNumber", number));
        idleUntil("the order", () -> text(detail, R.id.tv_number).equals(number));
        // A new order has step 1 current, and shows no merchant, pay button or fold button.
        assertEquals(ORANGE, color(detail, R.id.tv_status1));
        assertFalse(detail.findViewById(R.id.layout_merchant).isShown());
        assertFalse(detail.findViewById(R.id.tv_pay).isShown());
        assertFalse(detail.findViewById(R.id.btn_hide_show).isShown());

        // After the accept step, refresh should make step 2 current and show the merchant.
        Backend.accept(number);
        detail.findViewById(R.id.btn_refresh).performClick();
        idleUntil("the refresh", () -> color(detail, R.id.tv_status2) == ORANGE);
        assertTrue(detail.findViewById(R.id.layout_merchant).isShown());

        Backend.startService(number);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // A broadcast for another order number must not reload this screen, so step 2 stays
        // current.
        broadcasts.sendBroadcast(new Intent(OrderDetailActivity.ACTION_REFRESH_ORDER)
                .putExtra("orderNumber", "other"));
        idle();
        assertEquals(ORANGE, color(detail, R.id.tv_status2));
        // The matching number reloads the screen, making step 3 current and turning step 2 blue.
        broadcasts.sendBroadcast(new Intent(OrderDetailActivity.ACTION_REFRESH_ORDER)
                .putExtra("orderNumber", number));
        idleUntil("the push refresh", () -> color(detail, R.id.tv_status3) == ORANGE);
        assertEquals(BLUE, color(detail, R.id.tv_status2));
    }

    /** Pay: Alipay answers unpaid (failure dialog); WeChat's cancel comes back as a cancel dialog. */
    @Test
    public void paymentShowsAlipayFailureAndWechatCancel() {
        String number = finished(order("1"));
        OrderDetailActivity detail = launch(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderNumber", number));
        idleUntil("the order", () -> detail.findViewById(R.id.tv_pay).isShown());

        detail.findViewById(R.id.tv_pay).performClick();
        // Opens the payment screen this click started; its total is the order's 30.
        PaymentActivity alipay = launchNext(detail, PaymentActivity.class);
        assertEquals("合计金额：￥30", text(alipay, R.id.textview));
        alipay.findViewById(R.id.pay).performClick();
        // With no payment method chosen, the Alipay answer is expected to arrive as the failure
        // dialog.
        idleUntil("the Alipay answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("支付失败", dialogText());

        detail.findViewById(R.id.tv_pay).performClick();
        PaymentActivity wechat = launchNext(detail, PaymentActivity.class);
        // Choosing WeChat first makes pay start another activity, the WeChat entry screen.
        wechat.findViewById(R.id.layout_pay_wechat).performClick();
        wechat.findViewById(R.id.pay).performClick();
        idleUntil("WeChat", () -> shadowOf(wechat).peekNextStartedActivity() != null);
        // The entry screen finishes at once, and the cancel should surface as a dialog on the
        // payment screen.
        WXPayEntryActivity entry = launchNext(wechat, WXPayEntryActivity.class);
        assertTrue(entry.isFinishing());
        idleUntil("the WeChat answer", () -> "支付取消".equals(dialogText()));
    }

    /** Push: each message posts its own notification opening its order, and reloads the open detail. */
    @Test
    public void pushNotifiesAndRefreshesTheOpenOrder() throws Exception {
        String number = order("1");
        OrderDetailActivity detail = launch(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderNumber", number));
        idleUntil("the order", () -> text(detail, R.id.tv_number).equals(number));
        // The accept step happens before any push, so the detail reload later shows step 2.
        Backend.accept(number);

        // One payload is reused for both pushes, with only its dependent order number changed each
        // time.
        JSONObject payload = new JSONObject().put("msgId", "1").put("msgType", 1)
                .put("msgContent", new JSONObject().put("dependent", number)
                        .put("title", "订单已接单").put("text", "商户已接单"));
        String other = order("1");
        for (String pushed : List.of(number, other)) {
            payload.getJSONObject("msgContent").put("dependent", pushed);
            Intent push = new Intent(app, YJPushIntentService.class)
                    .putExtra("body", new JSONObject().put("custom", payload.toString()).toString());
            // Runs the push service's handler directly, one intent per message.
            Robolectric.buildIntentService(YJPushIntentService.class, push).create().handleIntent();
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // One notification per message, not one replaced by the next.
        assertEquals(2, notifications.size());
        List<String> opened = new ArrayList<>();
        for (Notification notification : notifications) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            opened.add(open.getStringExtra("orderNumber"));
        }
        // Compared as sets since notification order is not asserted; each must open MainActivity
        // with its own order number.
        assertEquals(Set.of(number, other), new HashSet<>(opened));
        idleUntil("the push refresh", () -> color(detail, R.id.tv_status2) == ORANGE);
    }
}
