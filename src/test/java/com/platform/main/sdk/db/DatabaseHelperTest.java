/*
 * Runs DatabaseHelper's order store through one sequence on Robolectric's application context: a
 * duplicate insert, lookups by order id, a full listing, an update read back through a second
 * helper on the same file, and a delete.
 */
package com.platform.main.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.platform.main.sdk.bean.OrderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * The product id follows the count, so count 2 gives gem_2, and the pay type is fixed for
     * every order.
     */
    private static OrderBean order(String id, int count, String price) {
        OrderBean bean = new OrderBean();
        bean.setOrderId(id);
        bean.setCount(count);
        bean.setPayType("alipay");
        bean.setProductId("gem_" + count);
        bean.setProductPrice(price);
        return bean;
    }

    @Test
    public void ordersAreStoredUpdatedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.insertData(order("A-1", 1, "6.00"));
        helper.insertData(order("A-1", 9, "99.00"));   // existing id: left unchanged
        helper.insertData(order("B-2", 2, "30.00"));

        OrderBean a = helper.queryDataByOrderId("A-1");
        assertEquals(1, a.getCount());
        assertEquals("6.00", a.getProductPrice());
        assertEquals("alipay", a.getPayType());
        // An unknown id gives null, not an empty bean.
        assertNull(helper.queryDataByOrderId("unknown"));
        // The count is two because the duplicate A-1 added no row.
        assertEquals(2, helper.queryAllData().size());

        // As the checks below show, the row is found by the bean's order id, and its count and
        // price are replaced.
        helper.updateData(order("A-1", 3, "18.00"));
        // a second helper on the same file sees the same rows
        DatabaseHelper again = new DatabaseHelper(context);
        assertEquals("18.00", again.queryDataByOrderId("A-1").getProductPrice());
        assertEquals(3, again.queryDataByOrderId("A-1").getCount());

        // A delete through one helper is seen by the other, which leaves B-2 as the only row.
        again.deleteData("A-1");
        assertNull(helper.queryDataByOrderId("A-1"));
        assertEquals("B-2", helper.queryAllData().get(0).getOrderId());
        assertEquals(1, helper.queryAllData().size());
    }
}
