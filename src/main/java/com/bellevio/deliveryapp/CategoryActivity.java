/*
 * Lists the products of one catalog group, named by the "category_name" intent extra and read once
 * from the database, and lets the user sort them and add them to the shared cart. The loaded map
 * is kept in products, and each child map, tagged with its own key as "name", is also added to
 * productsArrayList, so the rows and the map lookups in getView see the same objects. Sorting
 * reorders only the list. Adding to the cart writes a quantity of 1 into the package's private
 * preferences, which CartActivity reads.
 */
package com.bellevio.deliveryapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CategoryActivity extends AppCompatActivity {

    ListView productsListView;

    String categoryName;

    /**
     * Maps each product name to that product's map from the database; it is empty until the read
     * completes.
     */
    HashMap<String, Object> products;

    BaseAdapter productsBaseAdapter;

    /**
     * Display order of the products; it holds the same maps as the values in products, so sorting
     * changes only the row order.
     */
    ArrayList<HashMap> productsArrayList;

    /**
     * Same package-named file CartActivity reads, keyed by product name.
     */
    SharedPreferences sharedPreferences;

    ProgressBar categoryProgressBar;

    FirebaseDatabase firebaseDatabase;
    FirebaseStorage firebaseStorage;
    DatabaseReference databaseReference;

    FloatingActionButton cartFloatingActionButton;

    LruCache<String, Bitmap> lruCache;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.item_order_by_price:
                // Prices sort numerically: "9,99" becomes 9.99 and goes before "10", where a
                // string sort would put "10" first. Before the load finishes the list is empty and
                // sorting does nothing.
                Collections.sort(productsArrayList, new Comparator<HashMap>() {
                    @Override
                    public int compare(HashMap o1, HashMap o2) {
                        // Compares prices as numbers, with a comma read as the decimal separator.
                        return (Double.valueOf(o1.get("price").toString().replace(",", ".")).compareTo(Double.valueOf(o2.get("price").toString().replace(",", "."))));
                    }
                });
                productsBaseAdapter.notifyDataSetChanged();
                break;
            case R.id.item_order_by_name:
                Collections.sort(productsArrayList, new Comparator<HashMap>() {
                    @Override
                    public int compare(HashMap o1, HashMap o2) {
                        // Case is ignored, so "apple" sorts before "Banana".
                        return (o1.get("name").toString().compareToIgnoreCase(o2.get("name").toString()));
                    }
                });
                productsBaseAdapter.notifyDataSetChanged();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The extra names the catalog child this screen reads and is also used as the title.
        categoryName = getIntent().getStringExtra("category_name");

        setTitle(categoryName);

        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // Up to 20 bitmaps keyed by image path, since LruCache counts each entry as one by
        // default.
        lruCache = new LruCache<>(20);

        cartFloatingActionButton = findViewById(R.id.floating_action_button_cart);
        cartFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CategoryActivity.this, CartActivity.class));
            }
        });

        products = new HashMap<>();

        productsArrayList = new ArrayList<>();

        productsBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return productsArrayList.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated on every call; the recycled view is not reused.
                View productListItemView = getLayoutInflater().inflate(R.layout.product_list_card, viewGroup, false);

                TextView productTitleTextView;
                TextView productDescriptionTextView;
                TextView productPriceTextView;
                Button productAddToCartButton;

                // The name is the key for both the products map lookup and the cart preference.
                final String productName = productsArrayList.get(i).get("name").toString();

                final ImageView productImageView = productListItemView.findViewById(R.id.image_view_product);

                // Shows a cached image, or downloads it from Storage under the app-name folder and
                // caches and shows it on success; a failed download leaves no image.
                if (lruCache.get(((HashMap) products.get(productName)).get("image").toString()) != null){
                    productImageView.setImageBitmap(lruCache.get(((HashMap) products.get(productName)).get("image").toString()));
                }
                else{
                    StorageReference imageRef = firebaseStorage.getReference(getString(R.string.app_name) + "/" + ((HashMap) products.get(productName)).get("image"));
                    imageRef.getBytes(Long.MAX_VALUE).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                        @Override
                        public void onComplete(@NonNull Task<byte[]> task) {
                            if (task.isSuccessful()){
                                lruCache.put(((HashMap) products.get(productName)).get("image").toString(), BitmapFactory.decodeByteArray(task.getResult(), 0, task.getResult().length));
                                productImageView.setImageBitmap(BitmapFactory.decodeByteArray(task.getResult(), 0, task.getResult().length));
                            }
                        }
                    });

                }


                productTitleTextView = productListItemView.findViewById(R.id.text_view_product_title);
                productTitleTextView.setText(productName);

                productDescriptionTextView = productListItemView.findViewById(R.id.text_view_product_description);
                // The description is optional; without one the layout's default text stays.
                if (products.get(productName) != null && ((HashMap) products.get(productName)).get("description") != null){
                    productDescriptionTextView.setText(((HashMap) products.get(productName)).get("description").toString());
                }
                productPriceTextView = productListItemView.findViewById(R.id.text_view_product_price);
                productPriceTextView.setText("$" + ((HashMap) products.get(productName)).get("price").toString());

                productAddToCartButton = productListItemView.findViewById(R.id.button_cart_operations);
                productAddToCartButton.setText(getString(R.string.add_to_cart));
                productAddToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getInt returns 0 for an absent key, so only a product not yet in the
                        // cart gets quantity 1; tapping again leaves the stored value unchanged.
                        if (sharedPreferences.getInt(productName, 0) == 0){
                            sharedPreferences.edit().putInt(productName, 1).apply();
                        }
                        // The toast shows on every tap, whether or not a key was written.
                        showToast(productName);
                    }
                });


                return productListItemView;
            }
        };

        productsListView = findViewById(R.id.list_view_products);
        productsListView.setDividerHeight(0);
        productsListView.setAdapter(productsBaseAdapter);

        categoryProgressBar = findViewById(R.id.progress_bar_category);

        firebaseStorage = FirebaseStorage.getInstance();

        firebaseDatabase = FirebaseDatabase.getInstance();
        // Reads app_name/catalog/<category>/products, the same subtree CartActivity scans across
        // all groups.
        databaseReference = firebaseDatabase.getReference(getString(R.string.app_name)).child("catalog").child(categoryName).child("products");


        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null){
                    // The whole map is replaced by the snapshot, so getView lookups see the new
                    // data.
                    products = (HashMap<String, Object>) dataSnapshot.getValue();

                    // The list is cleared before it is refilled, so a repeated delivery does not
                    // duplicate rows.
                    productsArrayList.clear();

                    for (String productName : products.keySet()){
                        HashMap<String, Object> product = (HashMap<String, Object>) products.get(productName);
                        // The key is stored inside the map so each row keeps its name after
                        // sorting, which works on list entries alone.
                        product.put("name", productName);

                        productsArrayList.add(product);
                    }

                    categoryProgressBar.setVisibility(View.INVISIBLE);
                    productsBaseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read hides the spinner and shows a short message, leaving the list
                // empty.
                categoryProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(CategoryActivity.this, getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Confirms the tap with the product name; the text is fixed English, not a string resource.
     */
    void showToast(String productName){
        Toast.makeText(this, productName + " added to cart", Toast.LENGTH_SHORT).show();
    }
}
