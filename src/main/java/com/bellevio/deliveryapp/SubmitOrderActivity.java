/*
 * Collects a phone number and an address and checks that neither is blank. It then writes one
 * order map under a new unique key below app_name/orders, holding the phone, the address and a
 * copy of the cart's product-to-quantity entries. Only after that write is issued does it empty
 * the cart preferences, show a toast, return to the MainActivity already running and finish
 * itself.
 */
package com.bellevio.deliveryapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Takes the buyer's phone and address and sends them with the cart under "orders", then empties
 * the cart and goes back to MainActivity.
 */
public class SubmitOrderActivity extends AppCompatActivity {

    EditText phoneEditText;
    EditText addressEditText;
    Button submitOrderButton;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);

        setTitle(getString(R.string.submit_order));

        // The cart that CategoryActivity and CartActivity keep: product name to quantity.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        phoneEditText = findViewById(R.id.edit_text_phone);
        addressEditText = findViewById(R.id.edit_text_address);

        submitOrderButton = findViewById(R.id.button_submit_order);
        submitOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean filled = true;
                // Every field is checked, not just up to the first blank one, so both can show the
                // "required" error at once.
                for (EditText field : new EditText[]{phoneEditText, addressEditText}){
                    // Whitespace-only input counts as empty, but the text stored in the order is
                    // the untrimmed original.
                    if (field.getText().toString().trim().isEmpty()){
                        field.setError(getString(R.string.required));
                        filled = false;
                    }
                }
                if (!filled){
                    return;
                }

                HashMap<String, Object> order = new HashMap<>();
                order.put("phone", phoneEditText.getText().toString());
                order.put("address", addressEditText.getText().toString());
                // Copied into a new map before the cart is cleared below, so the order keeps its
                // products, for example {"Banana"=1}.
                order.put("products", new HashMap<>(sharedPreferences.getAll()));

                FirebaseDatabase.getInstance().getReference(getString(R.string.app_name)).child("orders").push().setValue(order);

                sharedPreferences.edit().clear().apply();
                Toast.makeText(SubmitOrderActivity.this, getString(R.string.order_sent), Toast.LENGTH_SHORT).show();

                // CLEAR_TOP returns to the MainActivity already in the back stack and removes the
                // screens above it, rather than stacking a new one.
                startActivity(new Intent(SubmitOrderActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }
}
