/*
 * Shows contact details: a map with one marker placed from app_name/contacts/coordinates, and a
 * list of key-value rows from app_name/contacts/fields, each read once. The MapView gets the
 * activity's lifecycle calls forwarded to it. The coordinate read starts only inside onMapReady,
 * so the GoogleMap exists when the marker is added. A floating button opens the cart.
 */
package com.bellevio.deliveryapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class ContactsActivity extends AppCompatActivity {

    MapView mapView;

    /**
     * Set only in onMapReady; used by the coordinate callback that starts there.
     */
    GoogleMap map;

    DatabaseReference databaseReference;

    ListView contactsListView;
    BaseAdapter contactsBaseAdapter;

    /**
     * Field name to value, empty until the read completes; the adapter reads it directly for count
     * and rows.
     */
    HashMap<String, Object> contacts;

    FloatingActionButton cartActionButton;

    @Override
    protected void onResume() {
        // MapView must receive the host activity's lifecycle calls; this and the methods below
        // forward them.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        setTitle(getString(R.string.contacts));

        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.app_name)).child("contacts");

        contacts = new HashMap<>();

        mapView = findViewById(R.id.map_view);
        // The MapView needs onCreate forwarded before the map is requested; getMapAsync then calls
        // back once the map is ready.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                databaseReference.child("coordinates").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null && dataSnapshot.getValue() != null){

                            HashMap<String, Object> coordinates = (HashMap<String, Object>) dataSnapshot.getValue();

                            if (coordinates.get("lat") != null && coordinates.get("lon") != null){

                                // Parsing via toString accepts coordinates stored as numbers or as
                                // strings; for example, 48.85 and "48.85" both give 48.85.
                                double lat = Double.parseDouble(coordinates.get("lat").toString());
                                double lon = Double.parseDouble(coordinates.get("lon").toString());

                                LatLng latLng = new LatLng(lat, lon);

                                map.addMarker(new MarkerOptions().position(latLng));

                                // Centres the view on the marker without changing the zoom.
                                map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            }

                        }
                    }

                    // A failed read leaves the map without a marker.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        contactsListView = findViewById(R.id.list_view_contacts);

        contactsBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One row per field name.
                return contacts.keySet().size();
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
                View contactFieldView = getLayoutInflater().inflate(R.layout.contacts_list_field, parent, false);

                TextView keyView;
                TextView valueView;

                // Row order follows the HashMap's key order, rebuilt into an array for each row,
                // and stays consistent while the map is unchanged.
                String key = contacts.keySet().toArray()[position].toString();

                keyView = contactFieldView.findViewById(R.id.text_view_contact_field_key);
                keyView.setText(key);

                valueView = contactFieldView.findViewById(R.id.text_view_contact_field_value);
                // The value is shown through toString, so numbers and strings both display.
                valueView.setText(contacts.get(key).toString());

                return contactFieldView;
            }
        };

        contactsListView.setAdapter(contactsBaseAdapter);

        databaseReference.child("fields").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null){
                    // The map is replaced rather than merged, then the rows are redrawn.
                    contacts = (HashMap<String, Object>) dataSnapshot.getValue();

                    contactsBaseAdapter.notifyDataSetChanged();
                }
            }

            // A failed read leaves the list empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        cartActionButton = findViewById(R.id.floating_action_button_cart);
        cartActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactsActivity.this, CartActivity.class));
            }
        });
    }
}
