/*
 * Covers the shop list and shop detail screens reached from the located map screen. The list shows
 * four shops nearest first with their borrow and return counts, filters by search, refreshes, and
 * asks for a next page that comes back empty. The detail screen shows a shop's address, distance,
 * hours, phone and live stock, and leads to scanning, dialling and route guidance. Missing
 * position, missing shop data and missing login each get their own outcome.
 */
package com.zh.sdx;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.zh.sdx.activity.GuideActivity;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.activity.ShopDetailActivity;
import com.zh.sdx.activity.ShopListActivity;
import com.zh.sdx.net.bean.response.GetSellerInfoResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends StationTest {

    @Test
    public void shopListShowsTheShopsNearMeWithTheirCounts() {
        ShopListActivity list = list();
        List<View> rows = rows(list, R.id.shop_list);
        assertEquals("Civic Books", text(rows.get(1), R.id.text_shop_name));
        int gym = server.stock("CB4001");
        // Civic Books in row 1 has no stock and 6 free slots; Riverside Gym in row 3 has its live
        // stock and 12 minus it free. The counts load after the rows, so they are polled.
        until(() -> counts(rows.get(1)).equals("0 6") && counts(rows.get(3)).equals(gym + " " + (12 - gym)));
    }

    @Test
    public void shopListSearchesRefreshesAndOpensAShop() {
        ShopListActivity list = list();
        SearchView search = list.findViewById(R.id.sv_search);
        search.setQuery("books", true);
        until(() -> rows(list, R.id.shop_list).size() == 1);
        assertEquals("Civic Books", text(rows(list, R.id.shop_list).get(0), R.id.text_shop_name));
        // The query is cleared without submitting, and the refresh then brings back all four
        // shops.
        search.setQuery("", false);
        list.onRefresh();   // as SwipeRefreshLayout calls once a pull ends; its animation never ends under Robolectric
        until(() -> rows(list, R.id.shop_list).size() == 4);
        rows(list, R.id.shop_list).get(3).performClick();
        assertEquals("Riverside Gym", text(next(ShopDetailActivity.class), R.id.text_shop_name));
    }

    @Test
    public void shopListRefreshesWhileScrolledAndAsksTheNextPage() {
        ShopListActivity list = list();
        RecyclerView view = oneRowHigh(list, R.id.shop_list);
        list.onRefresh();
        // Scrolling the one-row-high list while the refresh runs must not keep the refresh from
        // restoring the four rows.
        view.scrollBy(0, 400);   // scrolled while the refresh runs
        until(() -> rows(list, R.id.shop_list).size() == 4);
        // The next-page request must leave the four rows as they are, neither dropping nor
        // duplicating them.
        list.onListLoad();   // as the list asks at its end: page 1, which the seed's four shops leave empty
        settle();
        assertEquals(4, rows(list, R.id.shop_list).size());
    }

    @Test
    public void shopDetailShowsTheShopAndItsStock() {
        ShopDetailActivity shop = riverside();
        assertEquals("Riverside Gym", text(shop, R.id.fre_area));
        assertEquals("201 River Street", text(shop, R.id.text_shop_addr));
        assertEquals("Distance: 1.62 mi", text(shop, R.id.text_shop_distance));
        assertEquals("Opening hours: 06:00-23:00", text(shop, R.id.text_shop_time));
        assertEquals("Phone: +86 755 8600 0404", text(shop, R.id.text_shop_phone));
        int gym = server.stock("CB4001");
        // Stock arrives after the screen opens, so it is polled; the return count is 12 minus that
        // stock.
        until(() -> text(shop, R.id.text_shop_borrow).equals(String.valueOf(gym)));
        assertEquals(String.valueOf(12 - gym), text(shop, R.id.text_shop_back));
    }

    @Test
    public void shopDetailScansCallsAndGuides() throws Exception {
        loggedIn();
        ShopDetailActivity shop = riverside();
        scan(shop, "https://chargebox.example/scan/CB3001");
        assertEquals("minute", text(tip().get(), R.id.tv_borrow_time_unit));
        click(shop, R.id.ll_phone);
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The phone number goes into the tel: URI exactly as shown, spaces included.
        assertEquals("tel:+86 755 8600 0404", call.getDataString());
        click(shop, R.id.ll_guide);
        GuideActivity guide = next(GuideActivity.class);
        // The guide screen places two markers: the device at LAT first, then the shop at its own
        // coordinates.
        until(() -> markers(guide).size() == 2);
        Marker me = markers(guide).get(0), gym = markers(guide).get(1);
        assertEquals(LAT, me.getPosition().latitude, 1e-9);
        assertEquals("Riverside Gym", gym.getText().toString());
        assertEquals(22.5335, gym.getPosition().latitude, 1e-9);
    }

    @Test
    public void shopsWithoutMyPositionOrAShopOrALoginOrWithAMapsApp() throws Exception {
        click(openMain(), R.id.list);
        next(ShopListActivity.class);
        waitToast("Your location is not known yet");
        // Shop details fetched straight from the server and passed in the intent let the detail
        // screen open without the list.
        GetSellerInfoResponse info = new Gson().fromJson(post("user/getseller/info", "{\"sid\":4}"), GetSellerInfoResponse.class);
        ShopDetailActivity ofOrder = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra(ShopDetailActivity.TAG_SHOP_INFO, info)).setup().get();
        assertEquals("Riverside Gym", text(ofOrder, R.id.text_shop_name));
        // With no shop in the intent, the screen finishes at once with an Invalid data toast.
        assertTrue(open(ShopDetailActivity.class).isFinishing());
        assertEquals("Invalid data", ShadowToast.getTextOfLatestToast());
        ShopDetailActivity shop = riverside();
        click(shop, R.id.sacn_code);
        assertStarted(PhoneLoginActivity.class);
        // With that maps package installed, guidance leaves the app with a walking route URI from
        // the device's coordinates to the shop's address and coordinates, spaces encoded as +.
        shadowOf(shop.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.tencent.maps"; }});
        click(shop, R.id.ll_guide);
        assertEquals("qqmap://map/routeplan?type=walk&from=My+location&fromcoord=22.5431,114.0579&to=201+River+Street"
                + "&tocoord=22.5335,114.081&referer=YOUR_TENCENT_MAP_KEY", started().getDataString());
    }

    /** The shops near the seed's position, nearest first. */
    private static ShopListActivity list() {
        click(located(openMain()), R.id.list);
        ShopListActivity list = next(ShopListActivity.class);
        until(() -> rows(list, R.id.shop_list).size() == 4);
        return list;
    }

    private static ShopDetailActivity riverside() {
        // Row 3 is the fourth and farthest shop, Riverside Gym.
        rows(list(), R.id.shop_list).get(3).performClick();
        return next(ShopDetailActivity.class);
    }

    private static String counts(View row) {
        // Joins the borrow and return counts with a space, e.g. "0 6".
        return text(row, R.id.text_shop_borrow) + " " + text(row, R.id.text_shop_back);
    }
}
