/*
 * Shows the cart kept in the package's private SharedPreferences, where each key is a product name
 * and each value is a quantity, and lets the user remove items, clear the cart or go on to
 * checkout. onCreate first builds one map per stored name, then reads the whole catalog once from
 * the database and copies each matching product's description, image path and price into those
 * maps. Names that get no price are dropped from both the list and the preferences before the
 * adapter is attached, so every row the adapter draws has all its fields. calculateCartTotal runs
 * after each change to redraw the total or switch to the empty-cart view.
 */
package com.bellevio.deliveryapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CartActivity extends AppCompatActivity {

    DatabaseReference databaseReference;
    FirebaseStorage firebaseStorage;
    StorageReference storageReference;
    /**
     * Bitmaps keyed by image path; LruCache counts each entry as one by default, so the capacity
     * of 20 set in onCreate holds up to 20 images.
     */
    LruCache<String, Bitmap> lruCache;

    ListView listViewCart;
    BaseAdapter cartBaseAdapter;
    ProgressBar progressBar;
    Button checkoutButton;
    TextView emptyCartTextView;
    /**
     * Sum shown on the checkout button; calculateCartTotal rebuilds it from zero on each call.
     */
    Double total;

    /**
     * One map per cart line: "name" and "quantity" from preferences, plus "description", "image"
     * and "price" strings once the catalog read fills them in.
     */
    ArrayList<HashMap<String, Object>> productsInCart;
    SharedPreferences sharedPreferences;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_clear_cart:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.clear_cart));
                builder.setMessage(getString(R.string.are_you_sure));

                builder.setNegativeButton(getString(R.string.cancel), null);

                builder.setPositiveButton(getString(R.string.clear_cart), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear() empties the whole preferences file, and the in-memory list and
                        // adapter are cleared alongside so the screen matches what is stored.
                        sharedPreferences.edit().clear().apply();
                        productsInCart.clear();
                        cartBaseAdapter.notifyDataSetChanged();

                        // The list is now empty, so this switches to the empty-cart view.
                        calculateCartTotal();
                    }
                });

                AlertDialog dialog = builder.create();
                // The dialog does not block: the clear runs later from the positive button, and
                // this method returns straight away.
                dialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        setTitle(getString(R.string.cart));

        total = 0.0;

        lruCache = new LruCache<>(20);
        // Points at the catalog root, because preferences keep only product names and not the
        // group each product came from.
        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name)).child("catalog");
        storageReference = FirebaseStorage.getInstance().getReference(getString(R.string.app_name));
        firebaseStorage = storageReference.getStorage();
        // Opened with the package name, the same file CategoryActivity writes cart entries into,
        // so both screens share one cart.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        productsInCart = new ArrayList<>();

        emptyCartTextView = findViewById(R.id.text_view_empty_cart);
        // Stays hidden until the cart is known to be empty.
        emptyCartTextView.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.progress_bar_cart);

        checkoutButton = findViewById(R.id.button_checkout);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CartActivity.this, SubmitOrderActivity.class));
            }
        });

        listViewCart = findViewById(R.id.list_view_cart);

        // The adapter is built here but attached only after the catalog details arrive, since
        // getView reads image, name, description and price, which stored entries lack until then.
        cartBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return productsInCart.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated for every position; convertView is not reused.
                View productListView = getLayoutInflater().inflate(R.layout.product_list_card, parent, false);

                final HashMap<String, Object> product = productsInCart.get(position);

                final ImageView productImageView = productListView.findViewById(R.id.image_view_product);
                // A cache hit shows the image at once. Otherwise it is downloaded from Storage
                // under the app-name folder, then cached and shown if the download succeeds. A
                // failed download leaves the view without an image.
                if (lruCache.get(product.get("image").toString()) != null){
                    productImageView.setImageBitmap(lruCache.get(product.get("image").toString()));
                }
                else{
                    StorageReference imageRef = firebaseStorage.getReference(getString(R.string.app_name) + "/" + product.get("image").toString());
                    // Long.MAX_VALUE puts no size cap on the download.
                    imageRef.getBytes(Long.MAX_VALUE).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                        @Override
                        public void onComplete(@NonNull Task<byte[]> task) {
                            if (task.isSuccessful()){
                                lruCache.put(product.get("image").toString(), BitmapFactory.decodeByteArray(task.getResult(), 0, task.getResult().length));
                                productImageView.setImageBitmap(BitmapFactory.decodeByteArray(task.getResult(), 0, task.getResult().length));
                            }
                        }
                    });

                }


                TextView productTitleTextView = productListView.findViewById(R.id.text_view_product_title);
                productTitleTextView.setText(product.get("name").toString());

                TextView productDescriptionTextView = productListView.findViewById(R.id.text_view_product_description);
                productDescriptionTextView.setText(product.get("description").toString());

                TextView productPriceTextView = productListView.findViewById(R.id.text_view_product_price);
                // The price is shown as stored, e.g. "$4,50" when the catalog holds "4,50".
                productPriceTextView.setText("$" + product.get("price").toString());

                Button removeButton = productListView.findViewById(R.id.button_cart_operations);
                removeButton.setText(getString(R.string.remove_from_cart));
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list entry and the preference key are removed together, so the item
                        // stays gone after a restart. HashMap equality finds the entry, and names
                        // are unique because they come from preference keys.
                        productsInCart.remove(product);
                        sharedPreferences.edit().remove(product.get("name").toString()).apply();
                        cartBaseAdapter.notifyDataSetChanged();

                        // Refreshes the total; removing the last item switches to the empty-cart
                        // view.
                        calculateCartTotal();
                    }
                });

                return productListView;
            }
        };

        listViewCart.setDividerHeight(0);

        if (sharedPreferences.getAll() != null){

            // Each stored key becomes one cart line. Example: key "Pizza" with value 1 gives
            // {name=Pizza, quantity=1}.
            HashMap<String, Object> sharedCart = (HashMap<String, Object>) sharedPreferences.getAll();

            for (String key : sharedCart.keySet()){
                // toString followed by parseInt reads back the Integer values that putInt stores.
                Integer quantity = Integer.parseInt(sharedCart.get(key).toString());
                HashMap<String, Object> product = new HashMap<>();
                product.put("name", key);
                product.put("quantity", quantity);

                productsInCart.add(product);

            }
        }
        // Only a non-empty cart needs the catalog; an empty one shows the empty-cart view straight
        // away.
        if (!productsInCart.isEmpty()){
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null){
                        HashMap<String, Object> catalog = (HashMap<String, Object>) dataSnapshot.getValue();

                        // Every group is scanned because the cart does not know which group a name
                        // belongs to. If a name appears in several groups, the group the HashMap
                        // iteration visits last supplies the details.
                        for (String groupName : catalog.keySet()){

                            if (((HashMap<String, Object>) catalog.get(groupName)).get("products") != null){
                                HashMap<String, Object> products = (HashMap<String, Object>) ((HashMap<String, Object>) catalog.get(groupName)).get("products");

                                Log.d("Products", products.toString());

                                for (HashMap<String, Object> product : productsInCart) {

                                    // A cart name matches when it is a key under this group's
                                    // products map.
                                    if (products.containsKey(product.get("name").toString())){
                                        HashMap<String, Object> productInfo = (HashMap<String, Object>) products.get(product.get("name").toString());

                                        product.put("description", productInfo.get("description").toString());
                                        product.put("image", productInfo.get("image").toString());
                                        product.put("price", productInfo.get("price").toString());
                                    }
                                }
                            }
                        }

                        // A name no longer in the catalog has no details or price, so it leaves
                        // the cart.
                        Iterator<HashMap<String, Object>> iterator = productsInCart.iterator();
                        while (iterator.hasNext()){
                            HashMap<String, Object> product = iterator.next();
                            if (product.get("price") == null){
                                iterator.remove();
                                sharedPreferences.edit().remove(product.get("name").toString()).apply();
                            }
                        }

                        // The entries are complete now, so the adapter can be attached safely for
                        // drawing.
                        progressBar.setVisibility(View.INVISIBLE);
                        listViewCart.setAdapter(cartBaseAdapter);
                        cartBaseAdapter.notifyDataSetChanged();

                        // Shows the first total, or the empty-cart view if every name was dropped.
                        calculateCartTotal();
                    }
                }

                // A cancelled read hides the progress bar and says so.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(CartActivity.this, getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            // An empty cart hides the list, spinner and checkout button and shows only the
            // empty-cart text.
            listViewCart.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            checkoutButton.setVisibility(View.INVISIBLE);
            emptyCartTextView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Adds up each entry's "price", reading a comma as the decimal point, and writes the sum with
     * two decimals after the total label on the checkout button. An empty list instead hides the
     * list, progress bar and button and shows the empty-cart text. Example: prices "4,50" and "3"
     * give 7.5, shown as "7.50" (formatting follows the device's default locale).
     */
    void calculateCartTotal(){
        total = 0.0;
        if (!productsInCart.isEmpty()){
            for (HashMap map : productsInCart){
                // Every entry has a price here, because each call either follows the catalog pass
                // that dropped entries without one or runs on an emptied list.
                Double price = Double.parseDouble(map.get("price").toString().replace(",","."));

                total += price;
            }

            checkoutButton.setText(getString(R.string.total) + " " + String.format("%.2f", total));
        }
        else{
            listViewCart.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            checkoutButton.setVisibility(View.INVISIBLE);
            emptyCartTextView.setVisibility(View.VISIBLE);


        }
    }
}
