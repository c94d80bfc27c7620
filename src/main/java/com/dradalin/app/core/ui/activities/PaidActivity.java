/*
 * Shows the purchase screen for one category. Two price texts, one for the category and one for
 * all categories, start a purchase through PurchaseManager when tapped, and there are also rate,
 * contact and more-apps links. The category and lesson count come from the launch intent. Every
 * view is set up once in setupViews, after onCreate binds it.
 */
package com.dradalin.app.core.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dradalin.app.core.R;
import com.dradalin.app.core.helpers.PurchaseManager;
import com.dradalin.app.core.util.AppLinks;

public class PaidActivity extends AppCompatActivity
{
    Toolbar toolbar;
    TextView seasonPriceView;
    TextView allSeasonPriceView;
    TextView rateButton;
    TextView contactDeveloperButton;
    TextView moreAppsButton;

    private final String tag = getClass().getSimpleName();

    /**
     * These extra keys match the ones setupViews reads.
     */
    public static void start(Activity activity, int category, int lessonsCount)
    {
        Intent intent = new Intent(activity, PaidActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("lessonsCount", lessonsCount);

        activity.startActivity(intent);
    }

    private void setupViews()
    {
        // Missing extras become "-1". category is final because the purchase listener captures it.
        // With category 3, the price lookup uses "3" and the product id is the purchase_item
        // string followed by "3".
        final String category = String.valueOf(this.getIntent().getIntExtra("category", -1));
        String count = String.valueOf(this.getIntent().getIntExtra("lessonsCount", -1));
        String priceCategory = PurchaseManager.getPrice(category, this);
        String priceAll = PurchaseManager.getPrice("all", this);
        // The arguments are passed in this order: category name, category number, lesson count,
        // then price.
        seasonPriceView.setText(String.format(getString(R.string.season_price),
                getString(R.string.category_name), category,
                count, priceCategory));
        // all_season_price gets the categories_count integer, the plural category name and the
        // "all" price.
        allSeasonPriceView.setText(String.format(getString(R.string.all_season_price),
                getResources().getInteger(R.integer.categories_count),
                getString(R.string.category_name_multiple), priceAll));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.rateApp(PaidActivity.this);
            }
        });
        contactDeveloperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.contactDeveloper(PaidActivity.this);
            }
        });
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.moreApps(PaidActivity.this);
            }
        });
        seasonPriceView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Both purchases use request code 10001; only the product id tells them apart.
                PurchaseManager.purchase(PaidActivity.this, getString(R.string.purchase_item) + category, 10001);
            }
        });
        allSeasonPriceView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                PurchaseManager.purchase(PaidActivity.this, getString(R.string.purchase_item) + "all", 10001);
            }
        });
    }

    /**
     * Only logs the result code; data is not read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "resultCode="+resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid);
        toolbar = findViewById(R.id.toolbar);
        seasonPriceView = findViewById(R.id.season_price);
        allSeasonPriceView = findViewById(R.id.all_season_price);
        rateButton = findViewById(R.id.btn_rate);
        contactDeveloperButton = findViewById(R.id.btn_contact_developer);
        moreAppsButton = findViewById(R.id.btn_more_apps);
        // Runs after every view is bound, since setupViews uses each one without a null check.
        setupViews();
    }

    /**
     * Only calls super; nothing is released here.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
