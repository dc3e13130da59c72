/*
 * Drives each screen through Robolectric against the database file and image folder that the
 * Firebase classes read from system properties. It checks lists, menus, the cart preferences, the
 * orders written and image caching. The helpers build activities through setup(), seed the cart
 * preferences the app keeps under the package name, and read row titles by asking each ListView
 * adapter for its row views. Tests that point "firebase.storage" at an empty folder restore it in
 * a finally block, so later tests see the usual images.
 */
package com.bellevio.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAppTest {

    /**
     * An empty folder: pointing "firebase.storage" at it makes every image fetch fail.
     */
    @Rule
    public TemporaryFolder emptyStorage = new TemporaryFolder();

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * The same preferences file the activities use as the cart, so tests can seed and inspect it
     * directly.
     */
    SharedPreferences cart() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Runs whatever is queued on the main looper, so work posted by a click or a load has finished
     * before the asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and adapters exist
     * when it returns.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    CategoryActivity category(String name) {
        return start(CategoryActivity.class, new Intent(context, CategoryActivity.class).putExtra("category_name", name));
    }

    /**
     * Each named product is put in the cart with quantity 1 before the screen starts, so the
     * screen is built with them.
     */
    CartActivity cartScreen(String... products) {
        for (String product : products) {
            cart().edit().putInt(product, 1).apply();
        }
        return start(CartActivity.class, new Intent(context, CartActivity.class));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row view from the adapter and reads its title, so the returned order is the
     * adapter's order.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.text_view_product_title));
        }
        return titles;
    }

    /**
     * Uses the first row whose title matches.
     */
    static View row(ListView list, String title) {
        return list.getAdapter().getView(titles(list).indexOf(title), null, list);
    }

    /**
     * Works only because the listener runs before addListenerForSingleValueEvent returns, as
     * DatabaseReference does here; the one-slot array lets the anonymous listener hand its value
     * back.
     */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return value[0];
    }

    @Test
    public void launcherListsGroupsAndOpensACategoryAndContacts() {
        // The launch intent comes from the manifest, so this checks that MainActivity is the
        // screen Android starts.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, launch);

        ListView groups = main.findViewById(R.id.list_view_categories);
        assertEquals(2, groups.getCount());
        shadowOf(groups).performItemClick(1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(groups.getItemAtPosition(1), opened.getStringExtra("category_name"));
        // Compared as sets because the groups come from a HashMap key set, which has no fixed
        // order.
        assertEquals(new HashSet<>(Arrays.asList("Fruit", "Drinks")),
                new HashSet<>(Arrays.asList(groups.getItemAtPosition(0), groups.getItemAtPosition(1))));

        shadowOf(main).clickMenuItem(R.id.item_contacts);
        assertEquals(ContactsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryListsItsProductsWithDetails() {
        CategoryActivity fruit = category("Fruit");

        assertEquals("Fruit", fruit.getTitle().toString());
        // Again a set, because before any menu sort the row order follows the data.
        assertEquals(new HashSet<>(Arrays.asList("apple", "Banana", "Cherry")), new HashSet<>(titles(fruit.productsListView)));
        View apple = row(fruit.productsListView, "apple");
        assertEquals("Green apples, 1 kg", text(apple, R.id.text_view_product_description));
        assertEquals("$12,50", text(apple, R.id.text_view_product_price));
        assertEquals("Add to cart", text(apple, R.id.button_cart_operations));
        assertEquals("$9", text(row(fruit.productsListView, "Banana"), R.id.text_view_product_price));
    }

    @Test
    public void menuOrdersByPriceAsNumbersAndByNameIgnoringCase() {
        CategoryActivity fruit = category("Fruit");

        shadowOf(fruit).clickMenuItem(R.id.item_order_by_price);
        // Sorting by price as numbers puts Banana at $9 ahead of apple at $12,50; comparing the
        // text would put "$12,50" first.
        assertEquals(Arrays.asList("Banana", "Cherry", "apple"), titles(fruit.productsListView));

        shadowOf(fruit).clickMenuItem(R.id.item_order_by_name);
        // Ignoring case puts "apple" first; a case-sensitive sort would place it after "Banana"
        // and "Cherry".
        assertEquals(Arrays.asList("apple", "Banana", "Cherry"), titles(fruit.productsListView));
    }

    @Test
    public void addToCartPutsQuantityOneAndSaysSo() {
        CategoryActivity drinks = category("Drinks");

        View add = row(drinks.productsListView, "Juice").findViewById(R.id.button_cart_operations);
        // A second click still leaves quantity 1 and a single entry, so adding sets the quantity
        // rather than incrementing it.
        add.performClick();
        add.performClick();

        assertEquals(1, cart().getInt("Juice", 0));
        assertEquals(1, cart().getAll().size());
        assertEquals("Juice added to cart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartButtonsOpenTheCart() {
        CategoryActivity fruit = category("Fruit");
        fruit.findViewById(R.id.floating_action_button_cart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(fruit).getNextStartedActivity().getComponent().getClassName());

        ContactsActivity contacts = start(ContactsActivity.class, new Intent(context, ContactsActivity.class));
        contacts.findViewById(R.id.floating_action_button_cart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartListsItsProductsAndTheTotalToTheCent() {
        CartActivity cart = cartScreen("apple", "Juice");

        assertEquals(new HashSet<>(Arrays.asList("apple", "Juice")), new HashSet<>(titles(cart.listViewCart)));
        View juice = row(cart.listViewCart, "Juice");
        assertEquals("Orange juice, 1 l", text(juice, R.id.text_view_product_description));
        assertEquals("$3.4", text(juice, R.id.text_view_product_price));
        assertEquals("Remove from cart", text(juice, R.id.button_cart_operations));
        // 12.50 for apple plus 3.40 for juice gives 15.90, printed with two decimals even though
        // the row shows "$3.4".
        assertEquals("Total 15.90", cart.checkoutButton.getText().toString());
        assertEquals(View.INVISIBLE, cart.emptyCartTextView.getVisibility());

        // The preferences still hold apple and Juice from above, so this screen starts with three
        // products. "Gone" is not in the catalog, so it is left out of both the list and the total
        // and is removed from the preferences.
        CartActivity withAProductNoLongerSold = cartScreen("Gone");
        assertEquals(new HashSet<>(Arrays.asList("apple", "Juice")), new HashSet<>(titles(withAProductNoLongerSold.listViewCart)));
        assertEquals("Total 15.90", withAProductNoLongerSold.checkoutButton.getText().toString());
        assertFalse(cart().contains("Gone"));
    }

    @Test
    public void emptyCartShowsTheEmptyText() {
        CartActivity cart = cartScreen();

        assertEquals(View.VISIBLE, cart.emptyCartTextView.getVisibility());
        assertEquals("Your cart is empty", cart.emptyCartTextView.getText().toString());
        // With nothing in the cart, the checkout button and the list are hidden.
        assertEquals(View.INVISIBLE, cart.checkoutButton.getVisibility());
        assertEquals(View.INVISIBLE, cart.listViewCart.getVisibility());
    }

    @Test
    public void removeTakesTheProductOutAndTheTotalFollows() {
        CartActivity cart = cartScreen("apple", "Juice");

        row(cart.listViewCart, "apple").findViewById(R.id.button_cart_operations).performClick();
        assertEquals(Arrays.asList("Juice"), titles(cart.listViewCart));
        assertFalse(cart().contains("apple"));
        // Removing apple takes 12.50 off 15.90, which leaves 3.40.
        assertEquals("Total 3.40", cart.checkoutButton.getText().toString());

        row(cart.listViewCart, "Juice").findViewById(R.id.button_cart_operations).performClick();
        // Removing the last product switches the screen to the empty text.
        assertEquals(View.VISIBLE, cart.emptyCartTextView.getVisibility());
    }

    @Test
    public void clearCartAsksFirst() {
        CartActivity cart = cartScreen("apple", "Juice");

        shadowOf(cart).clickMenuItem(R.id.item_clear_cart);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click handling and dismissal that the dialog posted run before checking.
        idle();
        assertEquals(2, cart.listViewCart.getAdapter().getCount());
        assertEquals(2, cart().getAll().size());

        shadowOf(cart).clickMenuItem(R.id.item_clear_cart);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, cart.listViewCart.getAdapter().getCount());
        assertEquals(0, cart().getAll().size());
        assertEquals(View.VISIBLE, cart.emptyCartTextView.getVisibility());
    }

    @Test
    public void checkoutSendsTheOrderAndEmptiesTheCart() {
        CartActivity cart = cartScreen("Banana");
        cart.checkoutButton.performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), checkout.getComponent().getClassName());

        // Started with the very intent checkout produced, as the app would start it.
        SubmitOrderActivity submit = start(SubmitOrderActivity.class, checkout);
        submit.phoneEditText.setText("+1 555 0199");
        submit.addressEditText.setText("2 Harbour Road");
        submit.submitOrderButton.performClick();

        Map<String, Object> sent = null;
        // Orders sit under random unique keys and the node may hold others, so the one just sent
        // is found by its phone number.
        for (Object order : ((Map<String, Object>) read("DeliveryApp/orders")).values()) {
            if ("+1 555 0199".equals(((Map<String, Object>) order).get("phone"))) {
                sent = (Map<String, Object>) order;
            }
        }
        assertEquals("2 Harbour Road", sent.get("address"));
        // The quantity was stored as int 1 but reads back as 1L, because DataSnapshot.copy turns
        // Integer values into Long.
        assertEquals(new HashMap<>(Map.of("Banana", 1L)), sent.get("products"));
        assertEquals(0, cart().getAll().size());
        assertEquals("Order sent", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyOrderFieldGetsAnErrorAndNothingIsSent() {
        cart().edit().putInt("Banana", 1).apply();
        SubmitOrderActivity submit = start(SubmitOrderActivity.class, new Intent(context, SubmitOrderActivity.class));
        // May be null when no order exists yet; the equality check below still holds in that case.
        Object ordersBefore = read("DeliveryApp/orders");

        submit.phoneEditText.setText("+1 555 0199");
        // Only the phone is filled in, so validation must block the order, flag the address alone
        // and keep the cart.
        submit.submitOrderButton.performClick();

        assertNull(submit.phoneEditText.getError());
        assertEquals("Required", submit.addressEditText.getError().toString());
        assertEquals(ordersBefore, read("DeliveryApp/orders"));
        assertEquals(1, cart().getInt("Banana", 0));
    }

    @Test
    public void contactsShowTheMarkerAndTheFields() {
        ContactsActivity contacts = start(ContactsActivity.class, new Intent(context, ContactsActivity.class));

        // Exact coordinates, with zero tolerance.
        assertEquals(52.52, contacts.map.markers.get(0).latitude, 0);
        assertEquals(13.405, contacts.map.markers.get(0).longitude, 0);
        // LatLng does not override equals, so this passes only if the camera was moved to the same
        // object given to the marker.
        assertEquals(contacts.map.markers.get(0), contacts.map.cameraTarget);

        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < contacts.contactsListView.getAdapter().getCount(); i++) {
            View field = contacts.contactsListView.getAdapter().getView(i, null, contacts.contactsListView);
            // Keyed by label, so the order of the rows does not matter.
            fields.put(text(field, R.id.text_view_contact_field_key), text(field, R.id.text_view_contact_field_value));
        }
        assertEquals(Map.of("Phone", "+1 555 0100", "Address", "1 Market Street", "Hours", "9:00-21:00"), fields);
    }

    @Test
    public void imagesComeFromStorageAndAreCached() {
        CategoryActivity fruit = category("Fruit");

        ImageView image = row(fruit.productsListView, "apple").findViewById(R.id.image_view_product);
        idle();
        // Expects the pixel at (5, 5) of the loaded image to be this ARGB value, and the image to
        // be cached under its file name.
        assertEquals(0xFF4CAF50, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        assertNotNull(fruit.lruCache.get("apple.png"));

        // With storage emptied, a freshly built row can only get its image from the cache.
        System.setProperty("firebase.storage", emptyStorage.getRoot().getPath());
        try {
            ImageView cached = row(fruit.productsListView, "apple").findViewById(R.id.image_view_product);
            // The row's bitmap must equal the cached one, showing it was not fetched again.
            assertEquals(fruit.lruCache.get("apple.png"), ((BitmapDrawable) cached.getDrawable()).getBitmap());
        } finally {
            // Restores the usual folder even if an assert fails, because system properties are
            // shared across the whole process.
            System.setProperty("firebase.storage", "stubs/storage");
        }
    }

    @Test
    public void aMissingImageLeavesTheRowWithoutOne() {
        // Set before the screen starts, so the very first fetch already fails.
        System.setProperty("firebase.storage", emptyStorage.getRoot().getPath());
        try {
            CartActivity cart = cartScreen("Juice");
            ImageView image = row(cart.listViewCart, "Juice").findViewById(R.id.image_view_product);
            idle();
            // A failed fetch leaves the image view empty and caches nothing.
            assertNull(image.getDrawable());
            assertNull(cart.lruCache.get("juice.png"));
        } finally {
            System.setProperty("firebase.storage", "stubs/storage");
        }
    }
}
