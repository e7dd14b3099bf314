/*
 * Tests the main screen: tab switching, opening an order named in the launch or a later intent,
 * and the at-door button, which waits for a located city and diverts to an unpaid order when one
 * exists. BeijingGeocoder replaces Geocoder lookups for every test here, so the simulated fix
 * always resolves to one fixed Beijing address. MainFragment's static hasUnpayedOrder and
 * orderNumber are shared between screens and tests; the harness resets them before each test, and
 * the open-order test waits for the orders tab to set them.
 */
package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.Car;
import com.sydefen.custom.data.OrderNumber;
import com.sydefen.custom.ui.AtDoorServiceActivity;
import com.sydefen.custom.ui.MainActivity;
import com.sydefen.custom.ui.MainFragment;
import com.sydefen.custom.ui.OrderDetailActivity;
import com.sydefen.server.Backend;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs the geocoder shadow for all tests in this class.
 */
@Config(shadows = HomeTest.BeijingGeocoder.class)
public class HomeTest extends AppHarness {

    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            address.setAddressLine(0, "北京市朝阳区建国路1号");
            return List.of(address);
        }
    }

    /**
     * Looks the fragment up by its container id; an id without a fragment would throw here instead
     * of returning false.
     */
    private static boolean shown(MainActivity main, int id) {
        Fragment fragment = main.getFragmentManager().findFragmentById(id);
        return fragment.isVisible();
    }

    /** Main screen tabs: each tab button shows its fragment only and is the one selected. */
    @Test
    public void tabButtonsSwitchFragments() {
        signUp("13900000001", "secret");
        MainActivity main = launch(MainActivity.class);
        int[] buttons = {R.id.btn_main, R.id.btn_order, R.id.btn_me};
        int[] fragments = {R.id.fragment_main, R.id.fragment_order, R.id.fragment_me};
        // Clicks orders, then me, then home, so the first click leaves the starting tab and the
        // last returns to it; after each click all three fragments and buttons are checked.
        for (int i : new int[] {1, 2, 0}) {
            main.findViewById(buttons[i]).performClick();
            idle();
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j, shown(main, fragments[j]));
                assertEquals(i == j, main.findViewById(buttons[j]).isSelected());
            }
        }
    }

    /** Main screen: an orderNumber extra at launch or in a new intent opens that order. */
    @Test
    public void orderNumberExtraOpensTheOrder() {
        signUp("13900000001", "secret");
        // The controller is kept so a second intent can be delivered to the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("orderNumber", "N1")).setup();
        assertEquals("N1", nextStarted(controller.get(), OrderDetailActivity.class)
                .getStringExtra("orderNumber"));
        // A new intent delivered to the running activity opens its order too, not only the launch
        // intent.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("orderNumber", "N2"));
        assertEquals("N2", nextStarted(controller.get(), OrderDetailActivity.class)
                .getStringExtra("orderNumber"));
    }

    /** Home tab: waits for a city, then opens the at-door service with the located address. */
    @Test
    public void atDoorServiceOpensWithTheLocatedAddress() {
        signUp("13900000001", "secret");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider so the app can listen for a fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.btn_at_door).performClick();
        // Without a fix the button only shows the locating toast and starts nothing.
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        // The simulated fix goes to the app's listener; the geocoder shadow turns it into the
        // address shown in tv_address.
        shadowOf(manager).simulateLocation(location);
        idleUntil("the address", () -> text(main, R.id.tv_address).equals("北京市朝阳区建国路1号"));
        main.findViewById(R.id.btn_at_door).performClick();
        Intent intent = nextStarted(main, AtDoorServiceActivity.class);
        assertEquals("北京市", intent.getStringExtra("city"));
        assertEquals("北京市朝阳区建国路1号", intent.getStringExtra("address"));
        // The coordinates are passed on unchanged from the fix; a 1e-9 tolerance is used because
        // they are doubles.
        assertEquals(116.4, intent.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(39.9, intent.getDoubleExtra("latitude", 0), 1e-9);
    }

    /** Home tab: an open order loaded by the orders tab is opened instead of a new booking. */
    @Test
    public void openOrderIsShownInsteadOfBooking() {
        int uid = signUp("13900000001", "secret").getId();
        // Creates a car and then an order for it, so the backend holds an open order for this
        // user.
        Car car = (Car) answer(l -> WebApiUtils.getInstance()
                .postAddOrModifyMyCar(0, uid, 1, 101, "", "白色", "京A12345", true, l));
        String number = ((OrderNumber) answer(l -> WebApiUtils.getInstance().postCreateOrder(
                uid, car.getId(), List.of("1"), 116.4, 39.9, "北京市朝阳区", "13900000001", l))).number;
        MainActivity main = launch(MainActivity.class);
        // The flag is set only once the orders tab has loaded the list from the backend.
        idleUntil("the orders", () -> MainFragment.hasUnpayedOrder);
        assertEquals(number, MainFragment.orderNumber);

        main.findViewById(R.id.btn_at_door).performClick();
        assertEquals("您有未完成的订单", ShadowToast.getTextOfLatestToast());
        assertEquals(number, nextStarted(main, OrderDetailActivity.class).getStringExtra("orderNumber"));

        // After the backend cancels the order, the refresh button reloads the orders and the flag
        // is cleared.
        Backend.cancel(number);
        main.findViewById(R.id.fragment_order).findViewById(R.id.btn_refresh).performClick();
        idleUntil("the refresh", () -> !MainFragment.hasUnpayedOrder);
        main.findViewById(R.id.btn_at_door).performClick();
        // With no open order and no fix, the button falls back to the locating toast.
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
    }
}
