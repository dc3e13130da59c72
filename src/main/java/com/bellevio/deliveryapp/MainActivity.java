/*
 * Shows the catalog's top-level group names in a list and turns a tap into a CategoryActivity
 * launch that carries the tapped name as "category_name". The names come from one read of the
 * database node at app_name/catalog. That read starts in onCreate after the adapter is attached,
 * so the list fills in whenever the read delivers. The options menu's contacts item starts
 * ContactsActivity.
 */
package com.bellevio.deliveryapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * The launcher. Lists the catalog's groups; a tapped group opens CategoryActivity, and the menu
 * opens ContactsActivity.
 */
public class MainActivity extends AppCompatActivity {

    ListView categoriesListView;

    /**
     * Holds the group names, so a row's position maps straight to the name sent on a tap.
     */
    ArrayAdapter<String> categoriesArrayAdapter;

    DatabaseReference databaseReference;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the contacts item is handled; any other item passes to the superclass unchanged.
        switch (item.getItemId()){
            case R.id.item_contacts:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        categoriesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        categoriesListView = findViewById(R.id.list_view_categories);
        categoriesListView.setAdapter(categoriesArrayAdapter);
        categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                // The extra is the group's own key under catalog, for example "Fruit", so the next
                // screen gets exactly the key to look up.
                intent.putExtra("category_name", categoriesArrayAdapter.getItem(position));
                startActivity(intent);
            }
        });

        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name)).child("catalog");

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing catalog node gives a null value, and the list then stays empty.
                if (dataSnapshot != null && dataSnapshot.getValue() != null){
                    // Each child key of catalog becomes one row and the groups' contents are
                    // ignored here; a HashMap's key order is not fixed, so the rows' order can
                    // differ between runs.
                    categoriesArrayAdapter.addAll(((HashMap<String, Object>) dataSnapshot.getValue()).keySet());
                }
            }

            // A cancelled read leaves the list empty and shows nothing to the user.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
