/*
 * Drives the car screens through the running app and the backend, then checks what the backend
 * stored by reading the cars back through the app's own list call. Each test starts from a freshly
 * signed-up user with two cars, because JUnit runs the harness's @Before (which empties the
 * backend) before the one here. The tests cover listing, editing, deleting, creating, choosing the
 * commonly used car, and the picker mode that hands a car back to the at-door order form. Car
 * lists load asynchronously on the main looper, so rows are read only after idleUntil sees the
 * expected number of them.
 */
package com.sydefen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.Car;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.ui.AtDoorServiceActivity;
import com.sydefen.custom.ui.MyCarsActivity;
import com.sydefen.custom.ui.NewCarActivity;
import com.sydefen.custom.ui.SelectBrandActivity;
import com.sydefen.custom.ui.SelectModelActivity;
import com.sydefen.custom.ui.SetCommonlyUsedActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarsTest extends AppHarness {
    /**
     * Id of the user signed up before each test; every car call and backendCars are made for this
     * user.
     */
    private int uid;

    @Before
    public void signUpWithTwoCars() {
        // signUp also saves the session, so the screens launched later act as this user.
        uid = signUp("13900000001", "secret").getId();
        // The first car is not flagged and the second is, so the second starts as the commonly
        // used one; the expected lists below assume the cars come back in the order they were
        // added.
        addCar(1, 101, "白色", "京A11111", false);
        addCar(2, 201, "黑色", "京B22222", true);
    }

    /**
     * Passes 0 as the first argument, an empty string as the fifth, and fails setup unless the
     * answer is a Car, so an error string or WebApiError stops the test here.
     */
    private void addCar(int brand, int model, String color, String number, boolean flag) {
        assertTrue(answer(l -> WebApiUtils.getInstance().postAddOrModifyMyCar(0, uid, brand, model, "",
                color, number, flag, l)) instanceof Car);
    }

    /** The backend's cars of the user, as "model number color" with "*" for the flagged one. */
    private List<String> backendCars() {
        List<String> cars = new ArrayList<>();
        for (CoreObject object : myCars(uid)) {
            // The list call yields CoreObject, so each entry is cast to read its car fields.
            Car car = (Car) object;
            cars.add(car.getCarModel() + " " + car.getCarNumber() + " " + car.getColor()
                    + (car.isFlag() ? " *" : ""));
        }
        return cars;
    }

    /**
     * Waits until layout_cars holds exactly count rows and fails after 10 s if that never happens;
     * after a delete it also waits for the list to shrink.
     */
    private static ViewGroup rows(Activity activity, int count) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layout_cars);
        idleUntil(count + " cars", () -> rows.getChildCount() == count);
        return rows;
    }

    private static void clickInDialog(int id) {
        // Acts on the latest dialog shown, so once a second dialog opens (the delete confirmation)
        // the click lands in that one.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** My cars: rows show model, number and the commonly used mark; edit saves on the backend. */
    @Test
    public void listShowsTheCarsAndEditSavesTheChange() {
        MyCarsActivity cars = launch(MyCarsActivity.class);
        ViewGroup rows = rows(cars, 2);
        assertEquals("A4L", text(rows.getChildAt(0), R.id.tv_brand));
        assertEquals("(京A11111)", text(rows.getChildAt(0), R.id.tv_number));
        assertFalse(rows.getChildAt(0).findViewById(R.id.tv_commonly).isShown());
        assertTrue(rows.getChildAt(1).findViewById(R.id.tv_commonly).isShown());

        // Tapping a row opens a dialog that offers edit and delete.
        rows.getChildAt(0).performClick();
        clickInDialog(R.id.tv_edit);
        // The edit screen is not launched automatically; its intent is checked for the brand name
        // and model id, then launched by hand.
        Intent edit = nextStarted(cars, NewCarActivity.class);
        assertEquals("奥迪", edit.getStringExtra("brand"));
        assertEquals(101, edit.getIntExtra("modelId", 0));
        NewCarActivity form = launch(NewCarActivity.class, edit);
        assertEquals("修改车辆信息", text(form, R.id.title));
        assertEquals("A4L", text(form, R.id.tv_model));
        assertEquals("白色", text(form, R.id.et_color));
        // Only the number changes, so the expected list keeps the colour and leaves the flag on
        // the second car.
        type(form, R.id.et_number, "京A99999");
        form.findViewById(R.id.btn_submit).performClick();
        // Saving an edit answers with the same toast text as creating a car.
        awaitToast("新建成功");
        assertTrue(form.isFinishing());
        assertEquals(List.of("A4L 京A99999 白色", "3系 京B22222 黑色 *"), backendCars());
    }

    /** My cars: delete asks to confirm with the car's name, then removes it. */
    @Test
    public void deleteAsksForConfirmationThenRemovesTheCar() {
        MyCarsActivity cars = launch(MyCarsActivity.class);
        rows(cars, 2).getChildAt(0).performClick();
        clickInDialog(R.id.tv_delete);
        // Kept before the OK click so the test can later check that confirming closed it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除【A4L(京A11111)】的车辆？", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        clickInDialog(R.id.tv_delete_ok);
        awaitToast("删除成功");
        assertFalse(confirm.isShowing());
        // The list reloads after the delete; rows(cars, 1) waits for it to drop to one row.
        assertEquals("3系", text(rows(cars, 1).getChildAt(0), R.id.tv_brand));
        assertEquals(List.of("3系 京B22222 黑色 *"), backendCars());
    }

    /** New car: submit only when brand, model, colour and number are set; saved as commonly used. */
    @Test
    public void newCarNeedsEveryFieldAndBecomesCommonlyUsed() {
        MyCarsActivity cars = launch(MyCarsActivity.class);
        cars.findViewById(R.id.tv_new).performClick();
        NewCarActivity form = launchNext(cars, NewCarActivity.class);
        View submit = form.findViewById(R.id.btn_submit);
        // Submit stays disabled until brand, model, colour and number are all filled.
        assertFalse(submit.isEnabled());

        form.findViewById(R.id.layout_brand).performClick();
        // The brand is picked through a startActivityForResult call; receiveResult hands the form
        // a result with name 丰田 and id 7 as if the picker had answered.
        Intent brand = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SelectBrandActivity.class.getName(), brand.getComponent().getClassName());
        shadowOf(form).receiveResult(brand, Activity.RESULT_OK,
                new Intent().putExtra("name", "丰田").putExtra("id", 7));
        // A brand result makes the form start the model picker at once, with the brand id in the
        // "id" extra.
        Intent model = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SelectModelActivity.class.getName(), model.getComponent().getClassName());
        assertEquals(7, model.getIntExtra("id", 0));
        shadowOf(form).receiveResult(model, Activity.RESULT_OK,
                new Intent().putExtra("name", "卡罗拉").putExtra("id", 702));
        assertEquals("丰田", text(form, R.id.tv_brand));
        assertEquals("卡罗拉", text(form, R.id.tv_model));
        type(form, R.id.et_color, "银色");
        // With the colour set but the number still empty, submit is still disabled.
        assertFalse(submit.isEnabled());
        type(form, R.id.et_number, "京C33333");
        assertTrue(submit.isEnabled());

        // Marks the new car as commonly used; the expected list shows the backend then clears the
        // flag of the car that had it.
        form.findViewById(R.id.layout_check).performClick();
        online(false);
        // Offline, submit only shows the network toast, stays enabled and shows no progress bar,
        // so the user can retry.
        submit.performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        assertFalse(progressShown(form));
        online(true);
        submit.performClick();
        awaitToast("新建成功");
        assertTrue(form.isFinishing());
        assertEquals(List.of("A4L 京A11111 白色", "3系 京B22222 黑色", "卡罗拉 京C33333 银色 *"),
                backendCars());
    }

    /** Set commonly used car: saving untouched keeps the default; the tapped car becomes the default. */
    @Test
    public void setCommonlyUsedChangesTheDefaultCar() {
        MyCarsActivity cars = launch(MyCarsActivity.class);
        rows(cars, 2);
        cars.findViewById(R.id.tv_set_commonly).performClick();
        SetCommonlyUsedActivity keep = launchNext(cars, SetCommonlyUsedActivity.class);
        // Saving without tapping a row keeps the second car as the default.
        keep.findViewById(R.id.tv_set_commonly).performClick();
        awaitToast("设置成功");
        assertTrue(keep.isFinishing());
        assertEquals(List.of("A4L 京A11111 白色", "3系 京B22222 黑色 *"), backendCars());

        cars.findViewById(R.id.tv_set_commonly).performClick();
        SetCommonlyUsedActivity set = launchNext(cars, SetCommonlyUsedActivity.class);
        // Tapping the first row moves the mark to it; the rows are fetched again to check both
        // marks.
        rows(set, 2).getChildAt(0).performClick();
        ViewGroup rows = rows(set, 2);
        assertTrue(rows.getChildAt(0).findViewById(R.id.tv_commonly).isShown());
        assertFalse(rows.getChildAt(1).findViewById(R.id.tv_commonly).isShown());
        // Offline, the save shows the network toast and no progress bar, and nothing changes on
        // the backend until the retry.
        online(false);
        set.findViewById(R.id.tv_set_commonly).performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown(set));
        online(true);
        set.findViewById(R.id.tv_set_commonly).performClick();
        awaitToast("设置成功");
        assertTrue(set.isFinishing());
        assertEquals(List.of("A4L 京A11111 白色 *", "3系 京B22222 黑色"), backendCars());
    }

    /** Car picker (type 2) from the at-door screen returns the tapped car into the order form. */
    @Test
    public void pickerModeReturnsTheTappedCar() {
        // The at-door screen gets the "city" extra it is opened with from the home tab.
        AtDoorServiceActivity door = launch(AtDoorServiceActivity.class,
                new Intent(app, AtDoorServiceActivity.class).putExtra("city", "北京市"));
        // The select-car button is shown only after the user's cars load.
        idleUntil("the cars", () -> door.findViewById(R.id.btn_select_car).isShown());
        door.findViewById(R.id.btn_select_car).performClick();
        Intent request = shadowOf(door).getNextStartedActivityForResult().intent;
        // Type 2 opens the list as a picker; the Me tab opens it with type 1.
        assertEquals(2, request.getIntExtra("type", 0));
        MyCarsActivity picker = launch(MyCarsActivity.class, request);
        assertEquals("选择车辆", text(picker, R.id.title));
        // The new-car button is hidden in picker mode.
        assertFalse(picker.findViewById(R.id.tv_new).isShown());
        rows(picker, 2).getChildAt(0).performClick();
        // Tapping a row finishes the picker with a result instead of opening the edit dialog.
        assertTrue(picker.isFinishing());
        // The picker's result intent is passed back to the at-door screen by hand, filling in
        // brand, model and number.
        shadowOf(door).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("奥迪", text(door, R.id.tv_brand));
        assertEquals("A4L", text(door, R.id.tv_model));
        assertEquals("京A11111", text(door, R.id.et_number));
    }
}
